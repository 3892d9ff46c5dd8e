/*
 * Sends a POST from a new worker thread and reports the HTTP status and response body through
 * IHttpExecuteCallback, whether the request succeeds or fails.
 */
package com.syverio.client.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * Posts body to url on a new thread and hands the answer to callback on that thread.
	 */
	public static void executeHttpPost(final String url, final String body, final boolean isJson,
			final IHttpExecuteCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the connection throws before a status arrives, code stays -1 and data stays
				// null, and the callback still runs with them.
				int code = -1;
				String data = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					if (isJson) {
						conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					}
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// Statuses of 400 and above deliver their body on the error stream, because
					// getInputStream throws for them and the server's message would be lost.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Reads in 4096-byte chunks until read returns no bytes. A null stream, which
					// getErrorStream may return, leaves the body empty.
					for (int n; in != null && (n = in.read(buffer)) > 0; ) {
						bytes.write(buffer, 0, n);
					}
					data = bytes.toString("UTF-8");
					conn.disconnect();
				} catch (IOException e) {
					XGLog.w("post to " + url + " failed. Exception is " + e.getMessage());
				}
				// Runs on the worker thread, so callers must switch threads themselves before
				// touching the UI, as OrderService does.
				callback.callback(code, data);
			}
		}).start();
	}
}
