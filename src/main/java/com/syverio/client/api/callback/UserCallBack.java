package com.syverio.client.api.callback;

/**
 * The game's init and login callback: codes 200 success, 1100 fail, 1200 cancel.
 */
public interface UserCallBack {
	/**
	 * SYVERIO sets one instance on every channel, so any channel may call it.
	 */
	public void onInitSuccess(int code, String msg, String channelCode);
	public void onLoginSuccess(int code, String authInfo);
	public void onLoginFail(int code, String msg, String channelCode);
	public void onLoginCancel(int code, String msg);
}
