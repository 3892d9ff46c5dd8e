/*
 * Holds a purchase's raw data and signature and renders them as the JSON body for the payment
 * notification.
 */
package com.syverio.client.google.impl.entity;

public class ConsumeInfo {
	private String purchaseData;
	private String signature;

	public ConsumeInfo(String purchaseData, String signature) {
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	public String getPurchaseData() {
		return this.purchaseData;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * purchaseData is appended unquoted, so it must already be JSON text; the signature is wrapped
	 * in quotes as a string value.
	 */
	public String toJsonStr() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"INAPP_PURCHASE_DATA\":");
		sb.append(purchaseData);
		sb.append(",\"INAPP_DATA_SIGNATURE\":\"");
		sb.append(signature);
		sb.append("\"}");
		return sb.toString();
	}
}
