// Stand-in for the Play in-app billing helper's purchase: the purchase JSON as Google Play gives it
// (orderId, productId, developerPayload, purchaseToken ...) and its signature.
package com.syverio.client.google.impl.util.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String developerPayload;

	/**
	 * This takes no item type, unlike the public helper's three-argument constructor.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.orderId = json.optString("orderId", null);
		this.developerPayload = json.optString("developerPayload");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
