/*
 * Receives the outcome of a channel share as untyped objects.
 */
package com.syverio.client.api.callback;

public interface ShareCallBack {
	public void onShareSuccess(Object result);
	public void onShareFail(Object message);
}
