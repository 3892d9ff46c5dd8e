// Stand-in for the game's backend servers: one HTTP server (JDK com.sun.net.httpserver) on
// 127.0.0.1:18080 with in-memory state, serving every endpoint that the project's code calls.
// Each area registers its endpoints here; answers are computed from the request.
package com.evrivel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GameServer {
	public static final int PORT = 18080;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	private static GameServer sInstance;

	private final HttpServer server;
	/** Each statistics event received, decoded. */
	public final List<String> statisticsEvents = new CopyOnWriteArrayList<>();

	/** Starts the server once per process and returns it. */
	public static synchronized GameServer start() throws IOException {
		if (sInstance == null) {
			sInstance = new GameServer();
		}
		return sInstance;
	}

	private GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		handle("/statistics", ex -> {
			statisticsEvents.add(form(body(ex)).get("post1"));
			send(ex, 200, "text/plain", "ok");
		});
		QuestionnaireServer.register(this);
		ChannelServer.register(this);
		PushServer.register(this);
		NetMonitorServer.register(this);
		TopupServer.register(this);
		InviteServer.register(this);
		MiMsgServer.register(this);
		LoginServer.register(this);
		server.start();
	}

	/** An endpoint; whatever it throws (a malformed request) becomes a 500 answer. */
	public interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	/** Serves path (and every path below it) with handler. */
	public void handle(String path, Handler handler) {
		server.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			}
		});
	}

	/** Lowercase hex MD5 of the UTF-8 text, as the clients sign and check. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String body(HttpExchange ex) throws IOException {
		return new String(bytes(ex.getRequestBody()), StandardCharsets.UTF_8);
	}

	public static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Decodes an application/x-www-form-urlencoded body or query string. */
	public static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	/** The request's query string, decoded. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		return form(ex.getRequestURI().getRawQuery());
	}

	/** The JSON object of text, or an empty one when text is not one. */
	public static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** The {code, message} answer of the login, top-up and invite backends. */
	public static JSONObject reply(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	/** Answers a PNG image of width x height in one solid colour (0xRRGGBB). */
	public static void sendImage(HttpExchange ex, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	public static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
		send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
