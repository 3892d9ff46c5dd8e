package com.evrivel.ue4;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StatisticsEvent {

	/**
	 * Sends the event as a single form field, post1=<encoded event>, to the address on a new
	 * thread, with no result and no retry.
	 */
	public static void OnEvent(final String event, final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection url_Connection = null;
				StringBuffer params = new StringBuffer();
				try {
					params.append("post1").append("=").append(URLEncoder.encode(event, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Content-Length must match these bytes exactly; getBytes uses the default
				// charset, and the body is ASCII after URL encoding.
				byte[] bytes = params.toString().getBytes();
				try {
					url_Connection = (HttpURLConnection) new URL(address).openConnection();
					url_Connection.setConnectTimeout(3000);
					url_Connection.setDoInput(true);
					url_Connection.setDoOutput(true);
					url_Connection.setRequestMethod("POST");
					url_Connection.setUseCaches(false);
					url_Connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					url_Connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
					OutputStream os = url_Connection.getOutputStream();
					os.write(bytes);
					os.flush();
					// Reading the response is what makes the request complete; the response body
					// is ignored.
					url_Connection.getInputStream();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (url_Connection != null) {
						url_Connection.disconnect();
					}
				}
			}
		}).start();
	}

}
