package com.melsatix.monitor.common.http;

/**
 * 收到应答（任何 HTTP 状态）
 */
public interface HttpResponseListener {

    /**
     * Also called for 4xx and 5xx, so check getStatusCode.
     */
    void onResponse(HttpResponse response);
}
