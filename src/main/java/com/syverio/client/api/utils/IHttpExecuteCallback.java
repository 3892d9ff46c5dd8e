package com.syverio.client.api.utils;

/**
 * HttpUtils calls this on its own worker thread, not on the UI thread.
 */
public interface IHttpExecuteCallback {
	/**
	 * httpCode is the HTTP status, or -1 when no answer came; data is the answer's body.
	 */
	public void callback(int httpCode, String data);
}
