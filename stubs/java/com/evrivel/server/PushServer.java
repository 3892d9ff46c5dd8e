// Stand-in for the game's push notification backend: device registration, the on/off setting and
// the local-push schedule, each checked with the client's MD5 checksum; plus the image of an image
// push and the pages that the push and info screens open.
package com.evrivel.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
	/** The game's push secret (setupurl KEY_SECRET_KEY_PUSH). */
	static final String SECRET_KEY_PUSH = "push-secret-key";

	/** Registered devices: imei to GCM token. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Push setting per token: "1" on, "0" off. */
	public static final Map<String, String> settings = new ConcurrentHashMap<>();
	/** Local-push schedule: days between rows and the rows ({title, message}). */
	private static final String TIME_WAIT = "1";
	private static final String[][] LOCAL_ROWS = { { "FPS", "Your daily reward is waiting." }, { "FPS", "New missions are open." } };

	static void register(GameServer server) {
		server.handle("/push/regis", ex -> {
			JSONObject in = GameServer.json(GameServer.body(ex));
			String imei = in.optString("imei"), token = in.optString("token");
			String code = "101", msg = "Registered";
			if (!GameServer.md5(imei + token + SECRET_KEY_PUSH).equals(in.optString("chksum"))) {
				code = "102";
				msg = "Invalid checksum";
			} else if (token.equals(tokens.put(imei, token))) {
				code = "203";
				msg = "Already registered";
			} else {
				settings.putIfAbsent(token, "1");
			}
			reply(ex, code, msg);
		});
		server.handle("/push/setting", ex -> {
			JSONObject in = GameServer.json(GameServer.body(ex));
			String imei = in.optString("imei"), token = in.optString("token"), active = in.optString("active");
			if (!GameServer.md5(imei + token + active + SECRET_KEY_PUSH).equals(in.optString("chksum"))) {
				reply(ex, "102", "Invalid checksum");
			} else if (!token.equals(tokens.get(imei))) {
				reply(ex, "104", "Device not registered");
			} else if (!active.equals("1") && !active.equals("0")) {
				reply(ex, "105", "Invalid setting");
			} else {
				settings.put(token, active);
				reply(ex, "101", active.equals("1") ? "Notifications on" : "Notifications off");
			}
		});
		server.handle("/push/local", ex -> {
			JSONObject in = GameServer.json(GameServer.body(ex));
			if (!GameServer.md5(in.optString("os") + in.optString("game_id") + SECRET_KEY_PUSH).equals(in.optString("chksum"))) {
				reply(ex, "102", "Invalid checksum");
				return;
			}
			JSONArray rows = new JSONArray();
			for (String[] row : LOCAL_ROWS) {
				rows.put(new JSONObject().put("title", row[0]).put("message", row[1]));
			}
			JSONObject out = new JSONObject().put("code", "101").put("msg", "OK")
					.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("time_wait", TIME_WAIT).put("datarow", rows);
			GameServer.send(ex, 200, "application/json", out.toString());
		});
		server.handle("/push/image", ex -> GameServer.sendImage(ex, 320, 160, 0x1E88E5));
		server.handle("/push/page", ex -> GameServer.send(ex, 200, "text/html", "<html><body><h1>News</h1></body></html>"));
		server.handle("/info", ex -> GameServer.send(ex, 200, "text/html", "<html><body><h1>Game info</h1></body></html>"));
	}

	private static void reply(HttpExchange ex, String code, String msg) throws Exception {
		GameServer.send(ex, 200, "application/json", new JSONObject().put("code", code).put("msg", msg).toString());
	}
}
