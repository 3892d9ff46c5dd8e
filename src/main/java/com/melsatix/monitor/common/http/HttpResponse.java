/*
 * Immutable result of one exchange. HttpClient uses status -1 and an empty body for transport
 * failures.
 */
package com.melsatix.monitor.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 应答：任何状态码，连同应答体文本与所属请求
 */
public class HttpResponse {

    private final HttpRequest request;
    private final int statusCode;
    private final String body;

    HttpResponse(HttpRequest request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns the same text as getBody.
     */
    public String getBodyString() {
        return body;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * 错误码：应答体 {"Error":{"Code":"..","Message":".."}} 中的 Code，没有则为 ""
     */
    public String getErrorCode() {
        try {
            // A body of {"Error":{"Code":"E1"}} gives E1. A non-JSON body, or one without an Error
            // object, throws JSONException and gives "". An Error object without Code gives ""
            // through optString.
            return new JSONObject(body).getJSONObject("Error").optString("Code");
        } catch (JSONException e) {
            return "";
        }
    }
}
