/*
 * Carries a pay outcome: the SDK code and message, the game's trade number and, when known, the XG
 * trade number plus the channel's own code and message.
 */
package com.syverio.client.api.entity;

/**
 * The result handed to the game's PayCallBack.
 */
public class PayResult {
	private int code;
	private String msg;
	private String gameTradeNo;
	private String xgTradeNo;
	private String channelCode;
	private String channelMsg;

	/**
	 * Short form for results that never reached a channel, such as a failed order creation. The XG
	 * trade number and both channel fields stay null.
	 */
	public PayResult(int code, String msg, String gameTradeNo) {
		this(code, msg, gameTradeNo, null, null, null);
	}

	public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo,
			String channelCode, String channelMsg) {
		this.code = code;
		this.msg = msg;
		this.gameTradeNo = gameTradeNo;
		this.xgTradeNo = xgTradeNo;
		this.channelCode = channelCode;
		this.channelMsg = channelMsg;
	}

	public int getCode() {
		return this.code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return this.msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getGameTradeNo() {
		return this.gameTradeNo;
	}

	/**
	 * Null when the short constructor built this result.
	 */
	public String getXgTradeNo() {
		return this.xgTradeNo;
	}

	public String getChannelCode() {
		return this.channelCode;
	}

	public String getChannelMsg() {
		return this.channelMsg;
	}

	public void setChannelMsg(String channelMsg) {
		this.channelMsg = channelMsg;
	}
}
