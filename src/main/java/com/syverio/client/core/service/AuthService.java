package com.syverio.client.core.service;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

	/**
	 * The auth info that a channel hands to the game on login, as JSON text; the game's server
	 * checks the token with the channel.
	 */
	public static String authInfo(String channelId, String loginPlanId, String token,
			String channelUid, String ext) {
		JSONObject auth = new JSONObject();
		try {
			auth.put("appId", XGInfo.getXGAppId());
			auth.put("channelId", channelId);
			auth.put("planId", loginPlanId);
			auth.put("token", token);
			auth.put("uid", channelUid);
			// org.json's put with a null value removes the key, so a null token, uid or ext is
			// left out of the text.
			auth.put("ext", ext);
		} catch (JSONException e) {
			XGLog.e(e.getMessage());
		}
		return auth.toString();
	}
}
