package com.syverio.client.api.callback;

/**
 * Result of a generic channel method: code 200 success, 9999 fail.
 */
public interface XGGenericCallBack {
	/**
	 * SYVERIO.callMethod passes this callback and the game's uniqueId to the channel method.
	 */
	public void onXGGenericCallBack(int code, String uniqueId, String msg);
}
