// Stand-in for the game's push notification backend: device registration, the on/off setting and
// the local-push schedule, each checked with the client's MD5 checksum; plus the image of an image
// push and the pages that the push and info screens open.
package com.evrivel.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class PushServer {
	/** The game's push secret (setupurl KEY_SECRET_KEY_PUSH). */
	static final String SECRET_KEY_PUSH = "push-secret-key";

	/** Registered devices: imei to GCM token. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Push setting per token: "1" on, "0" off. */
	public static final Map<String, String> settings = new ConcurrentHashMap<>();
	/** Local-push schedule: days between rows and the rows ({title, message}). */
	public static volatile String timeWait = "1";
	public static volatile JSONArray localRows = new JSONArray()
			.put(row("FPS", "Your daily reward is waiting."))
			.put(row("FPS", "New missions are open."));

	static void register(GameServer server) {
		server.handle("/push/regis", ex -> {
			JSONObject in = json(GameServer.body(ex));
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
			JSONObject in = json(GameServer.body(ex));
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
			JSONObject in = json(GameServer.body(ex));
			if (!GameServer.md5(in.optString("os") + in.optString("game_id") + SECRET_KEY_PUSH).equals(in.optString("chksum"))) {
				reply(ex, "102", "Invalid checksum");
				return;
			}
			try {
				JSONObject out = new JSONObject().put("code", "101").put("msg", "OK")
						.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("time_wait", timeWait).put("datarow", localRows);
				GameServer.send(ex, 200, "application/json", out.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		server.handle("/push/image", ex -> {
			BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x1E88E5));
			g.fillRect(0, 0, 320, 160);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			GameServer.send(ex, 200, "image/png", png.toByteArray());
		});
		server.handle("/push/page", ex -> GameServer.send(ex, 200, "text/html", "<html><body><h1>News</h1></body></html>"));
		server.handle("/info", ex -> GameServer.send(ex, 200, "text/html", "<html><body><h1>Game info</h1></body></html>"));
	}

	private static JSONObject row(String title, String message) {
		try {
			return new JSONObject().put("title", title).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject json(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static void reply(com.sun.net.httpserver.HttpExchange ex, String code, String msg) throws IOException {
		try {
			GameServer.send(ex, 200, "application/json", new JSONObject().put("code", code).put("msg", msg).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
