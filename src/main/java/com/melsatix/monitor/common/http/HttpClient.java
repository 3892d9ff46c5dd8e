/*
 * Runs one blocking exchange per send. It opens the connection, applies the method, the headers
 * and the optional UTF-8 body, then reads the whole reply as a UTF-8 string. Every status the
 * server sends, error statuses included, goes to the response listener. An IOException anywhere in
 * the exchange, a malformed URL or a timeout among them, goes to the error listener instead.
 */
package com.melsatix.monitor.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 客户端：请求在调用线程上发出（监测的请求都在事件线程上，逐个进行），任何 HTTP 状态交给
 * HttpResponseListener，传输失败交给 ErrorListener。
 */
public class HttpClient {

    public static void send(HttpRequest request, HttpResponseListener listener, ErrorListener errorListener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Ten-second limits apply to connecting and to each read. Hitting either raises an
            // IOException and takes the error path.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.jsonRequest) {
                // Set after the custom headers, so it overrides any Content-Type added through
                // addHeader.
                connection.setRequestProperty("Content-Type", "application/json");
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and up, so those bodies come from
            // getErrorStream. That stream can be null, and read turns it into an empty string.
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            listener.onResponse(new HttpResponse(request, status, body));
        } catch (IOException e) {
            errorListener.onErrorResponse(new HttpError(new HttpResponse(request, -1, "")));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 同 send */
    public static void execute(HttpRequest request, HttpResponseListener listener, ErrorListener errorListener) {
        send(request, listener, errorListener);
    }

    /** 请求在事件线程上逐个完成，事件线程停止（消息 70）时没有进行中的请求 */
    public static void cancelAll() {
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
