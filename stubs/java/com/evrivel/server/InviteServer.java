// Stand-in for the game's invite-friends backend (on the game server stand-in): who each player
// invited, the gifts claimed at 5, 20, 50, 100, 150 and 200 invited friends, the gift list, the
// fan page and the pictures of gifts and friends (a solid colour computed from the name).
// Only the game of res/raw/setupurl (KEY_GAME_ID) is known.
package com.evrivel.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class InviteServer {
	public static final String GAME_ID = "1001";
	public static final List<String> TIERS = Arrays.asList("5", "20", "50", "100", "150", "200");
	/** Each tier's items: tier, item id, name, quantity. */
	private static final String[][] ITEMS = {
			{ "5", "501", "Ammo Pack", "5" }, { "5", "502", "Medkit", "1" },
			{ "20", "2001", "Ammo Pack", "20" }, { "20", "2002", "Helmet", "1" },
			{ "50", "5001", "Body Armor", "1" }, { "50", "5002", "Gold", "500" },
			{ "100", "10001", "Sniper Rifle", "1" }, { "150", "15001", "Gold", "3000" },
			{ "200", "20001", "Golden Skin", "1" } };

	/** Names of the friends each player (app_id/user_id) invited. */
	public static final Map<String, List<String>> invited = new ConcurrentHashMap<>();
	/** Gifts each player claimed ("gift_5", ...). */
	public static final Map<String, List<String>> claimed = new ConcurrentHashMap<>();

	static void register(GameServer server) {
		for (String path : new String[] { "/invite/friends", "/invite/sending", "/invite/reward", "/invite/gift" }) {
			server.handle(path, ex -> {
				try {
					JSONObject answer = answer(ex.getRequestURI().getPath(), new JSONObject(GameServer.body(ex)));
					GameServer.send(ex, 200, "application/json; charset=utf-8", answer.toString());
				} catch (JSONException e) {
					GameServer.send(ex, 400, "text/plain", e.toString());
				}
			});
		}
		server.handle("/invite/fanpage", ex -> GameServer.send(ex, 200, "text/html; charset=utf-8",
				"<html><body><h1>FPS fan page</h1><p>News and events of FPS.</p></body></html>"));
		server.handle("/invite/image/", ex -> GameServer.sendImage(ex, 64, 64, 0x404040 | ex.getRequestURI().getPath().hashCode() & 0x7F7F7F));
	}

	private static JSONObject answer(String path, JSONObject request) throws JSONException {
		JSONObject error = check(request);
		if (error != null) {
			return error;
		}
		String player = request.getString("app_id") + "/" + request.getString("user_id");
		List<String> invited = InviteServer.invited.computeIfAbsent(player, k -> new CopyOnWriteArrayList<>());
		List<String> claimed = InviteServer.claimed.computeIfAbsent(player, k -> new CopyOnWriteArrayList<>());
		if (path.equals("/invite/friends")) {
			return state(invited, claimed).put("friend_list", new JSONArray(invited)).put("text", "Play FPS with me!")
					.put("facebook_link", GameServer.BASE_URL + "/invite/fanpage").put("invite_message", "Come and play FPS with me!");
		}
		if (path.equals("/invite/sending")) {
			JSONArray friends = request.getJSONArray("friend_invite");
			for (int i = 0; i < friends.length(); i++) {
				String name = friends.getJSONObject(i).getString("friend_id");
				if (!invited.contains(name)) {
					invited.add(name);
				}
			}
			return state(invited, claimed);
		}
		if (path.equals("/invite/reward")) {
			String tier = request.optString("gift_rate");
			if (!TIERS.contains(tier)) {
				return GameServer.reply("103", "Unknown gift.");
			}
			if (claimed.contains("gift_" + tier)) {
				return state(invited, claimed).put("code", "210").put("message", "Gift already claimed.");
			}
			if (invited.size() < Integer.parseInt(tier)) {
				return state(invited, claimed).put("code", "201").put("message", "Invite " + tier + " friends to get this gift.");
			}
			claimed.add("gift_" + tier);
			return state(invited, claimed).put("item_detail", items());
		}
		return new JSONObject().put("code", "000").put("item_detail", items());
	}

	/** An error answer for an unknown game or a player without id, else null. */
	private static JSONObject check(JSONObject request) throws JSONException {
		if (!GAME_ID.equals(request.optString("app_id"))) {
			return GameServer.reply("102", "Unknown game.");
		}
		if (request.optString("user_id").isEmpty()) {
			return GameServer.reply("101", "Please sign in to the game first.");
		}
		return null;
	}

	private static JSONObject state(List<String> invited, List<String> claimed) throws JSONException {
		return new JSONObject().put("code", "000").put("count", invited.size()).put("gift_list", new JSONArray(claimed));
	}

	private static JSONObject items() throws JSONException {
		JSONObject detail = new JSONObject();
		for (String tier : TIERS) {
			detail.put("gift_" + tier, new JSONArray());
		}
		for (String[] item : ITEMS) {
			detail.getJSONArray("gift_" + item[0]).put(new JSONObject().put("item_id", item[1]).put("item_name", item[2])
					.put("item_qty", item[3]).put("item_picture_path", GameServer.BASE_URL + "/invite/image/item_" + item[1] + ".png"));
		}
		return detail;
	}
}
