// Stand-in for the game's login backend (the login SDK's endpoints): check-open, own-account login
// and registration, guest and social login, the banner list, banner clicks and images, and the
// policy, notice, forgot-password and Twitter sign-in pages. Accounts live in memory; every login
// reply is signed with SKey = MD5(MD5(secret|userid|timeline)), the rule the client checks.
package com.evrivel.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginServer {
	/** The game's secret, the same as the settings' KEY_SECRET_KEY. */
	public static volatile String secretKey = "game-secret-key";
	/** The banner key, the same as the settings' KEY_BANNER_AUTHEN. */
	public static final String BANNER_AUTHEN_KEY = "banner-authen-key";
	/** Login types that check-open reports as open. */
	private static final String OPEN_SYSTEMS = "w3,fb,gp,tw,gu";
	/** Whether replies carry a timeline (the newer SKey form) or not (the older one). */
	public static volatile boolean withTimeline = true;

	/** Accounts by account type and lowercase name. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** The banner ids of the clicks reported. */
	public static final List<String> bannerClicks = new CopyOnWriteArrayList<>();
	private static final AtomicInteger nextUserId = new AtomicInteger(100001);

	public static class Account {
		public final String userId, name, type, password, email;

		public Account(String name, String type, String password, String email) {
			this(String.valueOf(nextUserId.getAndIncrement()), name, type, password, email);
		}

		public Account(String userId, String name, String type, String password, String email) {
			this.userId = userId;
			this.name = name;
			this.type = type;
			this.password = password;
			this.email = email;
		}
	}

	static void register(GameServer server) {
		server.handle("/login/checkopen", ex -> json(ex, new JSONObject().put("code", "101").put("message", OPEN_SYSTEMS)
				.put("enable_notice", true).put("notice_url", GameServer.BASE_URL + "/login/notice")));
		server.handle("/login/login", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			Account account = accounts.get(in.getString("account_type") + "/" + in.getString("acc_name"));
			if (account == null) {
				json(ex, GameServer.reply("1102", "This ID is not registered."));
			} else if (!account.password.equals(in.getString("password"))) {
				json(ex, GameServer.reply("1103", "The password is wrong."));
			} else {
				json(ex, signed(account, "Login success."));
			}
		});
		server.handle("/login/register", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			String key = in.getString("account_type") + "/" + in.getString("acc_name");
			if (!in.getString("password").equals(in.getString("confirmpassword"))) {
				json(ex, GameServer.reply("1105", "The passwords differ."));
				return;
			}
			Account account = new Account(in.getString("acc_name"), in.getString("account_type"), in.getString("password"), in.optString("email"));
			if (accounts.putIfAbsent(key, account) != null) {
				json(ex, GameServer.reply("1104", "This ID is already registered."));
			} else {
				json(ex, signed(account, "Registration complete."));
			}
		});
		server.handle("/login/guest", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			// One guest account per device.
			String imei = in.getString("imei");
			Account account = accounts.computeIfAbsent("gu/" + imei, k -> new Account(imei, "gu", "", ""));
			json(ex, signed(account, "Login success."));
		});
		server.handle("/login/social", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			String name = in.getString("acc_name");
			if (!GameServer.md5(name + in.getString("ts")).equals(in.getString("chksum"))) {
				json(ex, GameServer.reply("1106", "The checksum is wrong."));
				return;
			}
			String type = in.getString("account_type");
			Account account = accounts.computeIfAbsent(type + "/" + name, k -> new Account(name, type, "", ""));
			json(ex, signed(account, "Login success."));
		});
		server.handle("/login/banner", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			if (!bannerKeyOk(in)) {
				json(ex, GameServer.reply("102", "Authentication failed."));
				return;
			}
			String gameId = in.getString("game_id");
			JSONArray banners = new JSONArray()
					.put(banner("1", gameId, "1", "", GameServer.BASE_URL + "/login/notice", "top", "fade in"))
					.put(banner("2", gameId, "2", "com.evrivel.fps.second", "", "top", "left"));
			json(ex, new JSONObject().put("code", "101").put("banner", banners));
		});
		server.handle("/login/banner/click", ex -> {
			JSONObject in = new JSONObject(GameServer.body(ex));
			if (bannerKeyOk(in)) {
				bannerClicks.add(in.getString("banner_id"));
			}
			json(ex, new JSONObject().put("code", bannerKeyOk(in) ? "101" : "102"));
		});
		// A plain banner, one colour per banner id.
		server.handle("/login/banner/image/", ex -> GameServer.sendImage(ex, 800, 120,
				ex.getRequestURI().getPath().replaceAll(".*/", "").equals("1") ? 0x1565C0 : 0xC62828));
		server.handle("/login/policy", ex -> page(ex, "Terms of service", "<p>By playing you accept the terms of service and the privacy policy.</p>"));
		server.handle("/login/notice", ex -> page(ex, "Notices", "<p>Welcome back! The weekend event starts on Friday.</p>"));
		server.handle("/login/forgot", ex -> {
			String name = GameServer.query(ex).get("acc_name");
			Account account = name == null ? null : accounts.get("w3/" + name.toLowerCase());
			page(ex, "Forgot password", name == null
					? "<form method=\"get\"><input name=\"acc_name\" placeholder=\"ID\"><button>Send</button></form>"
					: account == null || account.email.isEmpty() ? "<p>No e-mail is registered for this ID.</p>"
					: "<p>A link to set a new password was sent to " + account.email + ".</p>");
		});
		server.handle("/login/twitter", ex -> {
			Map<String, String> query = GameServer.query(ex);
			String callback = query.get("callback");
			String name = query.get("screen_name");
			if (name == null || name.isEmpty()) {
				page(ex, "Sign in to Twitter", "<form method=\"get\"><input type=\"hidden\" name=\"callback\" value=\"" + callback
						+ "\"><input name=\"screen_name\" placeholder=\"Username\"><button>Sign in</button></form>");
				return;
			}
			Account user = twitterUsers.computeIfAbsent(name, k -> new Account(name, "twitter", "", ""));
			// Unlike Twitter's OAuth sign-in, whose callback carries oauth_token and
			// oauth_verifier and gives user_id and screen_name only from the later access-token
			// exchange, this stub puts user_id and screen_name straight into the callback and
			// sends no oauth_verifier.
			ex.getResponseHeaders().set("Location", callback + "?user_id=" + user.userId + "&oauth_token=" + GameServer.md5(user.userId + System.nanoTime())
					+ "&screen_name=" + URLEncoder.encode(name, "UTF-8"));
			GameServer.send(ex, 302, "text/plain", "");
		});
	}

	/** The Twitter sign-in page's users by screen name. */
	private static final Map<String, Account> twitterUsers = new ConcurrentHashMap<>();

	private static JSONObject signed(Account account, String message) throws Exception {
		JSONObject out = new JSONObject().put("code", "1101").put("message", message).put("userid", account.userId);
		if (withTimeline) {
			String timeline = String.valueOf(System.currentTimeMillis() / 1000);
			return out.put("timeline", timeline).put("SKey", sKey(account.userId, timeline));
		}
		return out.put("SKey", sKey(account.userId));
	}

	/** SKey = MD5(MD5(secret|userid[|timeline])), the rule the client checks. */
	static String sKey(String... fields) {
		return GameServer.md5(GameServer.md5(secretKey + "|" + String.join("|", fields)));
	}

	private static boolean bannerKeyOk(JSONObject in) throws Exception {
		return GameServer.md5(GameServer.md5(BANNER_AUTHEN_KEY + in.getString("game_id"))).equals(in.getString("sdk_authen_key"));
	}

	private static JSONObject banner(String id, String gameId, String action, String packageName, String packageUrl, String position, String anim) throws Exception {
		return new JSONObject().put("banner_id", id).put("gid", gameId).put("action_type", action).put("check_package", "false")
				.put("package_name", packageName).put("package_url", packageUrl)
				.put("image_url", GameServer.BASE_URL + "/login/banner/image/" + id).put("position", position).put("animation", anim);
	}

	private static void json(HttpExchange ex, JSONObject out) throws IOException {
		GameServer.send(ex, 200, "application/json", out.toString());
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		GameServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
	}
}
