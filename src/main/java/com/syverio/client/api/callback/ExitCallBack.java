package com.syverio.client.api.callback;

/**
 * Called when the login channel has no exit dialog of its own, so the game shows its own.
 */
public interface ExitCallBack {
	/**
	 * XGChannel.exit skips this call when the game passes a null exitCallBack.
	 */
	public void onNoChannelExiter();
}
