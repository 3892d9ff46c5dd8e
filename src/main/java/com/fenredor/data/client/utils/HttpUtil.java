/*
 * Posts a JSON body over HttpURLConnection and returns the whole reply decoded as UTF-8, blocking
 * the calling thread.
 */
package com.fenredor.data.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/** POSTs body to url and returns the reply body (UTF-8); blocks for at most timeoutMs per step. */
	public static String httpPost(byte[] body, String url, int timeoutMs) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getInputStream throws IOException for statuses of 400 and up, so those reach the
			// caller as exceptions, not as reply text.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on any exception, releasing the connection either way.
			connection.disconnect();
		}
	}
}
