/*
 * Holds one user query record about a game session and writes it as JSON through org.json's
 * JSONObject instead of the hand-built buffer used by JsonBase subclasses. Callers set the eight
 * text fields, and toString builds a new JSONObject on every call, so there is no shared buffer.
 */
package com.melsatix.monitor.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameQueryInfo {
	public void setGameNum(String gameNum) {
		this.gameNum = gameNum;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setDurTime(String durTime) {
		this.durTime = durTime;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	private String gameNum;
	private String deviceId;
	private String userId;
	private String userName;
	private String startTime;
	private String durTime;
	private String targetIp;
	private String serverName;
	/**
	 * The only field with a preset value; no setter changes it, so every record is written with
	 * log_type user_query.
	 */
	private String logType = "user_query";

	@Override
	public String toString() {
		// org.json's put removes the key when the value is null, so fields never set are left out
		// of the output instead of appearing as null.
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", deviceId);
			json.put("game_num", gameNum);
			json.put("user_id", userId);
			json.put("user_name", userName);
			json.put("start_time", startTime);
			json.put("dur_time", durTime);
			json.put("target_ip", targetIp);
			json.put("server_name", serverName);
			json.put("log_type", logType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
