/*
 * Helpers that fill a JSONObject from alternating key and value arguments and copy a QRoleInfo's
 * fields into one. JSON errors are rethrown as RuntimeException rather than logged.
 */
package com.fenredor.questionnaire.client.impl;

import android.text.TextUtils;

import com.fenredor.questionnaire.client.QRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/** buildJSONObject(null,key,value) **/
	public static JSONObject buildJSONObject(Object... keyvalues) {
		// Starts from a fresh object and passes the array on whole as the varargs of the
		// two-argument overload.
		return buildJSONObject(null, keyvalues);
	}

	public static JSONObject buildJSONObject(JSONObject jsonObject, Object... keyvalues) {
		// A given object is filled in place and also returned, so any existing key with the same
		// name is overwritten.
		JSONObject json = (jsonObject == null) ? new JSONObject() : jsonObject;
		if (keyvalues != null) {
			for (int i = 0; i < keyvalues.length; i += 2) {
				// Each key sits at an even index i and its value at i+1; a null value skips its
				// pair, and an odd trailing key is ignored. For example ("a", 1, "b", null, "c")
				// gives {"a":1}.
				if (((i + 1) < keyvalues.length) && (keyvalues[i + 1] != null)) {
					try {
						String key = keyvalues[i].toString();
						Object value = keyvalues[i + 1];

						// A QRoleInfo value ignores its key: putRoleInfo merges its fields at the
						// top level of json instead of nesting them under the key.
						if ((value instanceof String))
							json.put(key, value.toString());
						else if ((value instanceof Integer)) {
							json.put(key, ((Integer) value).intValue());
						} else if ((value instanceof QRoleInfo))
							putRoleInfo(json, (QRoleInfo) value);
						else if ((value instanceof JSONObject))
							json.put(key, (JSONObject) value);
						else
							json.put(key, value);

					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}

		return json;
	}

	public static void putRoleInfo(JSONObject json, QRoleInfo roleinfo) {
		if (roleinfo != null)
			try {
				// The four ints are always written and strings only when non-empty; the keys here
				// are account, zoneId and serverId, unlike those in buildEventBody.
				json.put("roleLevel", roleinfo.getRoleLevel());
				json.put("roleVipLevel", roleinfo.getRoleVipLevel());
				json.put("ageInGame", roleinfo.getAgeInGame());
				json.put("accountAgeInGame", roleinfo.getAccountAgeInGame());
				if (!TextUtils.isEmpty(roleinfo.getAccount())) {
					json.put("account", roleinfo.getAccount());
				}
				if (!TextUtils.isEmpty(roleinfo.getRoleId())) {
					json.put("roleId", roleinfo.getRoleId());
				}
				if (!TextUtils.isEmpty(roleinfo.getRoleName())) {
					json.put("roleName", roleinfo.getRoleName());
				}
				if (!TextUtils.isEmpty(roleinfo.getRoleType())) {
					json.put("roleType", roleinfo.getRoleType());
				}
				if (!TextUtils.isEmpty(roleinfo.getZoneId())) {
					json.put("zoneId", roleinfo.getZoneId());
				}
				if (!TextUtils.isEmpty(roleinfo.getZoneName())) {
					json.put("zoneName", roleinfo.getZoneName());
				}
				if (!TextUtils.isEmpty(roleinfo.getServerId())) {
					json.put("serverId", roleinfo.getServerId());
				}
				if (!TextUtils.isEmpty(roleinfo.getServerName())) {
					json.put("serverName", roleinfo.getServerName());
				}
				if (!TextUtils.isEmpty(roleinfo.getGender())) {
					json.put("gender", roleinfo.getGender());
				}
				if (!TextUtils.isEmpty(roleinfo.getMissionId())) {
					json.put("missionId", roleinfo.getMissionId());
				}
				if (!TextUtils.isEmpty(roleinfo.getMissionName())) {
					json.put("missionName", roleinfo.getMissionName());
				}
				if (!TextUtils.isEmpty(roleinfo.getPartyName())) {
					json.put("partyName", roleinfo.getPartyName());
				}
				if (!TextUtils.isEmpty(roleinfo.getRoleFigure())) {
					json.put("roleFigure", roleinfo.getRoleFigure());
				}
				if (!TextUtils.isEmpty(roleinfo.getQuestId())) {
					json.put("questId", roleinfo.getQuestId());
				}
				if (!TextUtils.isEmpty(roleinfo.getQuestName())) {
					json.put("questName", roleinfo.getQuestName());
				}
				if (!TextUtils.isEmpty(roleinfo.getExt()))
					try {
						// A valid JSON object in ext is nested as an object rather than stored as
						// a string.
						json.put("ext", new JSONObject(roleinfo.getExt()));
					} catch (JSONException e) {
						// ext that is not a JSON object goes as the text it is
						json.put("ext", roleinfo.getExt());
					}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
	}
}
