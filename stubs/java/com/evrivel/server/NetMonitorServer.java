// Stand-in for the network monitor's backend on the game server stand-in: token login and refresh,
// and the record upload. Tokens and every upload received are kept in memory for runs and tests.
package com.evrivel.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NetMonitorServer {
	/** Access tokens accepted for uploads, and those that have expired (a refresh replaces them). */
	public static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	public static final Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
	/** Refresh token to the app id it was issued for. */
	private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
	/** Every upload received, in order. */
	public static final List<Upload> uploads = new CopyOnWriteArrayList<>();
	public static final List<String> logins = new CopyOnWriteArrayList<>();
	public static final List<String> refreshes = new CopyOnWriteArrayList<>();
	/** How many of the next login and upload requests answer 500, as the server does on an internal error. */
	public static final AtomicInteger serverErrors = new AtomicInteger();

	/** One upload: the token it came with, its body, and the error code answered (null when stored). */
	public static class Upload {
		public final String token;
		public final String body;
		public final String error;

		Upload(String token, String body, String error) {
			this.token = token;
			this.body = body;
			this.error = error;
		}
	}

	static void register(GameServer server) {
		server.handle("/api/v1/login", ex -> {
			if (serverError(ex)) {
				return;
			}
			JSONObject request = json(GameServer.body(ex));
			String appId = request == null ? "" : request.optString("app_id");
			logins.add(appId);
			if (appId.isEmpty()) {
				error(ex, "MissingParamsError", "app_id is required");
			} else {
				issueTokens(ex, appId);
			}
		});
		server.handle("/api/v1/refresh/token", ex -> {
			String appId = refreshTokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-PARAMS-TOKEN")));
			refreshes.add(String.valueOf(appId));
			if (appId == null) {
				error(ex, "InvalidTokenError", "unknown refresh token");
			} else {
				issueTokens(ex, appId);
			}
		});
		server.handle("/api/v1/net/monitor", ex -> {
			if (serverError(ex)) {
				return;
			}
			String token = ex.getRequestHeaders().getFirst("X-PARAMS-TOKEN");
			String body = GameServer.body(ex);
			JSONObject record = json(body);
			String code = null;
			if (expiredTokens.contains(token)) {
				code = "ExpiredTokenError";
			} else if (!accessTokens.contains(token)) {
				code = "InvalidTokenError";
			} else if (record == null || (record.has("timestamp") && !(record.opt("timestamp") instanceof Number))) {
				code = "ParamsTypeError";
			} else if (!record.has("device_id") || !record.has("log_type")) {
				code = "MissingParamsError";
			}
			uploads.add(new Upload(token, body, code));
			if (code == null) {
				GameServer.send(ex, 200, "application/json", "{}");
			} else {
				error(ex, code, code + " in " + ex.getRequestURI().getPath());
			}
		});
	}

	private static void issueTokens(HttpExchange ex, String appId) throws IOException {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.add(access);
		refreshTokens.put(refresh, appId);
		GameServer.send(ex, 200, "application/json",
				"{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh + "\"}");
	}

	private static boolean serverError(HttpExchange ex) throws IOException {
		if (serverErrors.getAndUpdate(n -> Math.max(0, n - 1)) == 0) {
			return false;
		}
		GameServer.send(ex, 500, "text/plain", "internal error");
		return true;
	}

	private static void error(HttpExchange ex, String code, String message) throws IOException {
		GameServer.send(ex, 400, "application/json",
				"{\"Error\":{\"Code\":\"" + code + "\",\"Message\":" + JSONObject.quote(message) + "}}");
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
