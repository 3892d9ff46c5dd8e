// Stand-in for the game's top-up and account servers: OTP check and OTP page, mall page, serial
// top-up channels (with their icons) and payment, account verification. In-memory state that runs
// and tests can read and fill; checksums and signatures computed with the same rules as the client.
package com.evrivel.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupServer {

	/** Accounts (acc_code) for which the OTP check asks for an OTP. */
	public static final Set<String> otpUsers = ConcurrentHashMap.newKeySet();
	/** Top-up channels: payment_id to name, and those out of service. */
	public static final Map<String, String> channels = new ConcurrentHashMap<>(Map.of("truemoney", "TrueMoney", "12call", "12Call"));
	public static final Set<String> closedChannels = ConcurrentHashMap.newKeySet();
	/** Serials not yet used, with their amount; a serial is taken out when it is credited. */
	public static final Map<String, Integer> serials = new ConcurrentHashMap<>(Map.of("1111222233334444", 100, "5555666677778888", 300));
	/** Each credited top-up: "channel|user id|serial|server|product id|amount". */
	public static final List<String> credits = new CopyOnWriteArrayList<>();

	static void register(GameServer server) {
		server.handle("/otp/check", ex -> {
			Map<String, String> q = GameServer.query(ex);
			String phone = q.get("phone_number");
			String sum = GameServer.md5("check" + q.get("version") + q.get("acc_code") + phone + q.get("platform") + "CHECKSUM_SALT_PLACEHOLDER");
			JSONObject reply = !sum.equals(q.get("chksum")) ? GameServer.reply("1001", "Invalid checksum")
					: otpUsers.contains(q.get("acc_code")) ? GameServer.reply("9999", "OTP required") : GameServer.reply("0000", "OTP not required");
			GameServer.send(ex, 200, "application/json", reply.toString());
		});
		server.handle("/otp/web", ex -> {
			Map<String, String> q = GameServer.query(ex);
			String sum = GameServer.md5(q.get("version") + q.get("acc_code") + q.get("phone_number") + q.get("platform") + "OTP_SECRET_KEY_PLACEHOLDER");
			page(ex, sum.equals(q.get("chksum")), "OTP", "Enter the one-time password sent to the phone of account " + q.get("acc_code") + ".");
		});
		server.handle("/mall/", ex -> {
			// /mall/<user id>/<game id>/<yyyyMMdd>[/<server id>]/<signature>
			String[] p = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring("/mall/".length()).split("/");
			boolean signed = p.length >= 4 && GameServer.md5("aloginWinnerconnect|" + p[0] + "|" + p[1] + "|" + p[2] + "|SECRET_KEY_PLACEHOLDER").equals(p[p.length - 1]);
			page(ex, signed, "Mall", "Mall of game " + (signed ? p[1] : "") + " for user " + p[0] + (p.length == 5 ? " on server " + p[3] : "") + ".");
		});
		server.handle("/topup/serial", ex -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> channel : channels.entrySet()) {
				list.put(new JSONObject().put("payment_id", channel.getKey()).put("payment_name", channel.getValue())
						.put("payment_icon", GameServer.BASE_URL + "/topup/icon/" + channel.getKey() + ".png")
						.put("payment_url", GameServer.BASE_URL + "/topup/pay"));
			}
			GameServer.send(ex, 200, "application/json", GameServer.reply("000", "ok").put("payment_list", list).toString());
		});
		// A solid square in a colour of its own per channel.
		server.handle("/topup/icon/", ex -> GameServer.sendImage(ex, 48, 48,
				Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.7f, 0.9f)));
		server.handle("/topup/pay", ex -> {
			Map<String, String> q = GameServer.query(ex);
			String serial = q.get("serial");
			if (closedChannels.contains(q.get("channel"))) {
				GameServer.send(ex, 503, "text/plain", "Out of service");
				return;
			}
			JSONObject reply;
			Integer amount;
			if (!GameServer.md5(q.get("id") + serial + "YOUR_TOPUP_SECRET_KEY").equals(q.get("key"))) {
				reply = GameServer.reply("103", "Invalid key");
			} else if (!channels.containsKey(q.get("channel"))) {
				reply = GameServer.reply("104", "Unknown channel");
			} else if ((amount = serials.remove(serial)) == null) {
				reply = GameServer.reply("102", "Serial unknown or already used");
			} else {
				credits.add(q.get("channel") + "|" + q.get("id") + "|" + serial + "|" + q.get("server") + "|" + q.get("product_id") + "|" + amount);
				reply = GameServer.reply("000", "Top-up complete").put("amount", amount).put("id", q.get("id"));
			}
			GameServer.send(ex, 200, "application/json", reply.toString());
		});
		server.handle("/verify", ex -> {
			JSONObject request = new JSONObject(GameServer.body(ex));
			String username = request.getString("username");
			String uid = request.getString("uid");
			JSONObject reply;
			if (!request.getString("passwd").equals(request.getString("confirm_passwd"))) {
				reply = GameServer.reply("1103", "The password and its confirmation do not match");
			} else if (uid.isEmpty()) {
				reply = GameServer.reply("1104", "Unknown user");
			} else if (LoginServer.accounts.putIfAbsent("w3/" + username.toLowerCase(), new LoginServer.Account(uid,
					username.toLowerCase(), "w3", request.getString("passwd"), request.optString("email"))) != null) {
				reply = GameServer.reply("1102", "This ID is already in use");
			} else {
				String timeline = String.valueOf(System.currentTimeMillis() / 1000);
				reply = GameServer.reply("1101", "Your account is verified").put("userid", uid).put("timeline", timeline)
						.put("SKey", LoginServer.sKey(uid, timeline));
			}
			GameServer.send(ex, 200, "application/json", reply.toString());
		});
	}

	static void page(HttpExchange ex, boolean signed, String title, String text) throws IOException {
		GameServer.send(ex, signed ? 200 : 403, "text/html", "<html><head><title>" + title + "</title></head><body><p>"
				+ (signed ? text : "Invalid signature.") + "</p></body></html>");
	}
}
