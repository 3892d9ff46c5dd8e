// Stand-in for the channel SDK's XG recharge server: create and cancel orders, and Google pay
// notifies, under {xgRechargeUrl} = GameServer.BASE_URL + PATH. State in memory, for tests to read.
package com.evrivel.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelServer {
	public static final String PATH = "/recharge";
	/** The app's id and key, as in the app's xg_config.properties. */
	public static final String APP_ID = "10001";
	public static final String APP_KEY = "7f3c9a2e5b8d4f1a6c0e9b7d2a5f8c3e";

	/** Each order's status by trade number: created, cancelled or paid. */
	public static final Map<String, String> orders = new ConcurrentHashMap<>();
	/** Each pay notify's body that was accepted. */
	public static final List<String> notifies = new CopyOnWriteArrayList<>();
	/** How many of the next pay notifies are answered 500, as a server that is down. */
	public static final AtomicInteger refuseNotifies = new AtomicInteger();
	private static final AtomicInteger tradeNumbers = new AtomicInteger();

	static void register(GameServer server) {
		server.handle(PATH + "/order/create", ex -> {
			JSONObject request = GameServer.json(GameServer.body(ex));
			String sign = GameServer.md5(request.optString("appId") + request.optString("channelId")
					+ request.optString("planId") + request.optString("gameTradeNo")
					+ request.optString("productId") + APP_KEY);
			JSONObject answer = new JSONObject();
			if (!APP_ID.equals(request.optString("appId")) || !sign.equals(request.optString("sign"))) {
				answer.put("code", 401).put("msg", "bad app id or sign");
			} else {
				String tradeNo = "XG" + APP_ID + tradeNumbers.incrementAndGet();
				orders.put(tradeNo, "created");
				answer.put("code", 200).put("msg", "ok").put("tradeNo", tradeNo)
						.put("data", new JSONObject().put("prepayId", request.optString("productId")));
			}
			GameServer.send(ex, 200, "application/json", answer.toString());
		});
		server.handle(PATH + "/order/cancel", ex -> {
			String tradeNo = GameServer.json(GameServer.body(ex)).optString("tradeNo");
			boolean known = orders.replace(tradeNo, "created", "cancelled");
			GameServer.send(ex, known ? 200 : 404, "text/plain", known ? "ok" : "no open order " + tradeNo);
		});
		server.handle(PATH + "/pay-notify/google/", ex -> {
			String body = GameServer.body(ex);
			if (!ex.getRequestURI().getPath().equals(PATH + "/pay-notify/google/" + APP_ID + "/v1")) {
				GameServer.send(ex, 404, "text/plain", "unknown app");
			} else if (refuseNotifies.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				GameServer.send(ex, 500, "text/plain", "server busy");
			} else {
				JSONObject purchase = GameServer.json(body).optJSONObject("INAPP_PURCHASE_DATA");
				String tradeNo = GameServer.json(purchase.optString("developerPayload")).optString("xgTradeNo");
				orders.replace(tradeNo, "created", "paid");
				notifies.add(body);
				GameServer.send(ex, 200, "text/plain", "ok");
			}
		});
	}
}
