/*
 * Talks to the XG order server. createOrder signs and posts a new order, then routes the answer to
 * the order callback or the pay callback on the activity's UI thread. cancelOrder posts a cancel
 * keyed by the XG trade number and only logs the outcome. Both build a JSON body from XGInfo plus
 * the given channel and plan, and both post through HttpUtils off the main thread.
 */
package com.syverio.client.core.service;

import android.app.Activity;

import com.fenredor.data.client.utils.MD5Util;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders on the XG server, at XGInfo.getXGRechargeUrl() + "/order/create" and "/order/cancel".
 */
public class OrderService {

	/**
	 * Creates the order, signed with appKey: sign = md5(appId + channelId + payPlanId + gameTradeNo +
	 * productId + appKey). The order reaches orderCallBack on the UI thread; a failure reaches
	 * payCallBack as onPayFail (2000).
	 */
	public static void createOrder(String channelId, String payPlanId, final Activity activity,
			String appKey, final PayInfo payInfo, final OrderCallBack orderCallBack,
			final PayCallBack payCallBack) {
		JSONObject request = new JSONObject();
		try {
			request.put("appId", XGInfo.getXGAppId());
			request.put("channelId", channelId);
			request.put("planId", payPlanId);
			request.put("gameTradeNo", payInfo.getGameTradeNo());
			request.put("productId", payInfo.getProductId());
			request.put("uid", payInfo.getUid());
			request.put("serverId", payInfo.getServerId());
			request.put("roleId", payInfo.getRoleId());
			// The concatenation order must match the server's. For example, appId a1, channel c,
			// plan p, trade t, product s and key k hash the string a1cptsk; uid, serverId and
			// roleId are not part of it.
			request.put("sign", MD5Util.md5(XGInfo.getXGAppId() + channelId + payPlanId
					+ payInfo.getGameTradeNo() + payInfo.getProductId() + appKey));
		} catch (JSONException e) {
			XGLog.e(e.getMessage());
		}
		HttpUtils.executeHttpPost(XGInfo.getXGRechargeUrl() + "/order/create", request.toString(),
				true, new IHttpExecuteCallback() {
			public void callback(int code, final String data) {
				CreateOrderResponse response = null;
				try {
					// Only a 200 status is parsed. Any other status, including -1 when no answer
					// came, leaves response null and ends in onPayFail.
					if (code == 200) {
						response = CreateOrderResponse.parse(data);
					}
				} catch (JSONException e) {
					XGLog.e(e.getMessage());
				}
				// Copied into a final local so the UI Runnable can capture it.
				final CreateOrderResponse order = response;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both the HTTP status and the body's own code must be 200. A 200 reply
						// carrying another code also fails with 2000.
						if (order != null && order.getCode() == 200) {
							orderCallBack.onOrderCreated(payInfo, order);
						} else {
							XGLog.w("create order failed: " + data);
							payCallBack.onPayFail(payInfo, new PayResult(2000, "Create order failed",
									payInfo.getGameTradeNo()));
						}
					}
				});
			}
		});
	}

	public static void cancelOrder(String channelId, String payPlanId,
			final CreateOrderResponse createOrderResponse) {
		JSONObject request = new JSONObject();
		try {
			request.put("appId", XGInfo.getXGAppId());
			request.put("channelId", channelId);
			request.put("planId", payPlanId);
			// Identifies the order by the XG tradeNo from the create reply, not by the game's
			// trade number.
			request.put("tradeNo", createOrderResponse.getTradeNo());
		} catch (JSONException e) {
			XGLog.e(e.getMessage());
		}
		HttpUtils.executeHttpPost(XGInfo.getXGRechargeUrl() + "/order/cancel", request.toString(),
				true, new IHttpExecuteCallback() {
			public void callback(int code, String data) {
				XGLog.i("cancel order " + createOrderResponse.getTradeNo() + ": " + code + " " + data);
			}
		});
	}
}
