// Stand-in for the game's questionnaire server: the refresh endpoint (answered with the client's
// cipher), the questionnaire page and its callback page, which is also the auto-close page.
// It offers one questionnaire to every role until the role's refresh reports it finished.
package com.evrivel.server;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.MD5Util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuestionnaireServer {
	public static final String FRESH_URL = GameServer.BASE_URL + "/questionnaire/fresh2.do";
	public static final String AUTO_CLOSE_URL = GameServer.BASE_URL + "/questionnaire/autoclose.html";
	public static final String QN_ID = "qn1";
	public static final String NAME = "Player survey";
	public static final String GIFT_INFO = "gold:100";
	/** "appId/roleId/qnId" of each questionnaire that a role finished. */
	public static final Set<String> finished = ConcurrentHashMap.newKeySet();

	static void register(GameServer server) {
		server.handle("/questionnaire/fresh2.do", ex -> {
			JSONObject request = new JSONObject(GameServer.body(ex));
			String appId = request.optString("appId");
			JSONObject role = new JSONObject(decode(request.optString("userInfo"), appId));
			String roleKey = appId + "/" + role.optString("roleId") + "/";
			if (role.has("finishedQnId")) {
				finished.add(roleKey + role.optString("finishedQnId"));
			}
			String reply = finished.contains(roleKey + QN_ID) ? "" : encode(questionnaire(appId), appId);
			GameServer.send(ex, 200, "text/plain", reply);
		});
		server.handle("/questionnaire/page/", ex -> {
			String appId = ex.getRequestURI().getPath().substring("/questionnaire/page/".length());
			JSONObject role = new JSONObject(decode(GameServer.query(ex).get("ext"), appId));
			GameServer.send(ex, 200, "text/html", "<html><body><h1>" + NAME + "</h1><p>" + role.optString("roleName")
					+ ", did you enjoy the last match?</p><form action=\"" + AUTO_CLOSE_URL + "\">"
					+ "<label><input type=\"radio\" name=\"answer\" value=\"yes\" checked>Yes</label>"
					+ "<label><input type=\"radio\" name=\"answer\" value=\"no\">No</label>"
					+ "<input type=\"submit\" value=\"Send\"></form></body></html>");
		});
		server.handle("/questionnaire/autoclose.html", ex ->
				GameServer.send(ex, 200, "text/html", "<html><body><p>Thank you! Your gift: " + GIFT_INFO + "</p></body></html>"));
	}

	private static String questionnaire(String appId) throws Exception {
		return new JSONObject().put("qnId", QN_ID).put("name", NAME)
				.put("url", GameServer.BASE_URL + "/questionnaire/page/" + appId)
				.put("callbackUrl", AUTO_CLOSE_URL).put("giftInfo", GIFT_INFO).toString();
	}

	/** The client's key: MD5 of the game id and the shared salt. */
	private static String key(String appId) {
		return MD5Util.md5(appId + "YOUR_QUESTIONNAIRE_KEY_SALT").toLowerCase();
	}

	private static String decode(String text, String appId) throws Exception {
		return new String(EncryptUtil.decrypt(Base64.getUrlDecoder().decode(text), key(appId)), StandardCharsets.UTF_8);
	}

	private static String encode(String text, String appId) throws Exception {
		return Base64.getUrlEncoder().encodeToString(EncryptUtil.encrypt(text.getBytes(StandardCharsets.UTF_8), key(appId)));
	}
}
