/*
 * Receives the HttpError that HttpClient builds when a transfer fails.
 */
package com.melsatix.monitor.common.http;

/**
 * 传输失败
 */
public interface ErrorListener {

    void onErrorResponse(HttpError error);
}
