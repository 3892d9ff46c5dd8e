/*
 * Holds a pay request as plain mutable fields. OrderService copies every field except
 * additionalParams into the create-order body, and signs gameTradeNo and productId.
 */
package com.syverio.client.api.entity;

/**
 * A pay request that the game fills; productId is the channel's product (Google's SKU).
 */
public class PayInfo {
	/**
	 * The game's own order number. OrderService copies it into the failure PayResult so the game
	 * can match a result to its request.
	 */
	private String gameTradeNo;
	private String uid;
	private String productId;
	private String serverId;
	private String roleId;
	private String additionalParams;

	public String getGameTradeNo() {
		return this.gameTradeNo;
	}

	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getServerId() {
		return this.serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getAdditionalParams() {
		return this.additionalParams;
	}

	public void setAdditionalParams(String additionalParams) {
		this.additionalParams = additionalParams;
	}
}
