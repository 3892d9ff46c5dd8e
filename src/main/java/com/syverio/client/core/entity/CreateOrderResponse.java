/*
 * Parses the create-order reply into code, tradeNo and prepayId. OrderService passes it on only
 * when code is 200.
 */
package com.syverio.client.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XG server's answer to create order:
 * {"code":200,"msg":"..","tradeNo":"..","data":{"prepayId":".."}}; prepayId is the channel's
 * product to pay (Google's SKU).
 */
public class CreateOrderResponse {
	private int code;
	private String tradeNo;
	/**
	 * Starts non-null, so getData() never returns null even when the reply has no data object;
	 * prepayId then stays null.
	 */
	private Data data = new Data();

	public static class Data {
		private String prepayId;

		public String getPrepayId() {
			return this.prepayId;
		}
	}

	public static CreateOrderResponse parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		CreateOrderResponse response = new CreateOrderResponse();
		// getInt throws JSONException when code is missing or not a number, while optString turns
		// a missing tradeNo into an empty string.
		response.code = object.getInt("code");
		response.tradeNo = object.optString("tradeNo");
		JSONObject data = object.optJSONObject("data");
		if (data != null) {
			response.data.prepayId = data.optString("prepayId");
		}
		return response;
	}

	public int getCode() {
		return this.code;
	}

	public String getTradeNo() {
		return this.tradeNo;
	}

	public Data getData() {
		return this.data;
	}
}
