/*
 * Mutable request description that HttpClient reads directly through the package-private fields.
 */
package com.melsatix.monitor.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP 请求：地址、方法（1 为 POST，否则 GET）、请求头与请求体
 */
public class HttpRequest {

    final String url;
    final int method;
    /**
     * Headers are sent in insertion order. Adding a name again replaces its value, and a
     * Content-Type set here is overridden when jsonRequest is set.
     */
    final Map<String, String> headers = new LinkedHashMap<>();
    boolean jsonRequest;
    private String body;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** 请求体为 JSON（Content-Type: application/json） */
    public void setJsonRequest(boolean jsonRequest) {
        this.jsonRequest = jsonRequest;
    }
}
