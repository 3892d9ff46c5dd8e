/*
 * Built only inside this package. It carries the response that HttpClient makes for a failed
 * transfer.
 */
package com.melsatix.monitor.common.http;

/**
 * 传输失败（连接、读写出错）；应答中带着原请求
 */
public class HttpError {

    private final HttpResponse response;

    HttpError(HttpResponse response) {
        this.response = response;
    }

    public HttpResponse getHttpResponse() {
        return response;
    }
}
