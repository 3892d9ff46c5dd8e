/*
 * Sends each event as one form-encoded POST on a new background thread, so the caller never blocks
 * on the network; any failure is only printed.
 */
package com.evrivel.ue4;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StatisticsEvent {

	public static void OnEvent(final String event, final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				StringBuffer params = new StringBuffer();
				try {
					// If encoding throws, the body stays "post1=" since the key and "=" were
					// appended first.
					params.append("post1").append("=").append(URLEncoder.encode(event, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The encoded value is ASCII, so the default charset gives the same byte count
				// used for Content-Length.
				byte[] bytes = params.toString().getBytes();
				try {
					connection = (HttpURLConnection) new URL(address).openConnection();
					// Only the connect step has a 3000 ms limit; no read timeout is set here.
					connection.setConnectTimeout(3000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setUseCaches(false);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
					OutputStream os = connection.getOutputStream();
					os.write(bytes);
					os.flush();
					// Reading the response makes the connection complete the exchange; the stream
					// itself is discarded.
					connection.getInputStream();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
