/*
 * Obtains and refreshes the access and refresh tokens and records the outcome in
 * MonitorController's tokenReady and appIdInvalid flags. getToken posts the app ID to a login URL,
 * and refreshToken sends the refresh token in a header. Both choose one of two base URLs by
 * MonitorConfig's initialized flag and pass it through getServerUrl. Replies go to
 * parseTokenResponse, and outcomes are announced as empty EventManager messages: 21 or 22 for
 * login, 31 or 32 for refresh. Each path retries itself with its own counter and gives up after
 * three attempts per reset.
 */
package com.melsatix.monitor.core;

import com.melsatix.monitor.common.http.ErrorListener;
import com.melsatix.monitor.common.http.HttpClient;
import com.melsatix.monitor.common.http.HttpError;
import com.melsatix.monitor.common.http.HttpRequest;
import com.melsatix.monitor.common.http.HttpResponse;
import com.melsatix.monitor.common.http.HttpResponseListener;
import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token处理器
 */
public class TokenManager {

    private static volatile TokenManager instance = null;
    /** 请求次数 */
    private int tokenRetryCount = 0;

    /** 访问Token */
    private String accessToken;

    /** 刷新Token次数 */
    private int refreshRetryCount = 0;

    /** 更新Token */
    private String refreshToken;

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }


    /**
     * 解析授权数据
     */
    private void parseTokenResponse(String json) {
        // A null or empty body counts as a failed login: appId is marked invalid and the token not
        // ready.
        if (json == null || json.equals("")) {
            Logger2.warn("Server response body is empty.");
            MonitorController.getInstance().setAppIdInvalid(true);
            MonitorController.getInstance().setTokenReady(false);
            Logger2.warn("Get token failed.");
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optString yields an empty string for a missing key, so any body that parses as a
            // JSON object marks the token ready; text that is not a JSON object throws and ends in
            // the catch block.
            accessToken = object.optString("access_token");
            refreshToken = object.optString("refresh_token");
            MonitorController.getInstance().setAppIdInvalid(false);
            MonitorController.getInstance().setTokenReady(true);
            Logger2.warn("Get token success.");
        } catch (JSONException e) {
            Logger2.warn("TokenManager converted to JSONObject failed.");
            MonitorController.getInstance().setAppIdInvalid(true);
            MonitorController.getInstance().setTokenReady(false);
            Logger2.warn("Get token failed.");
        }
    }

    /**
     * 获取token
     */
    public void getToken(boolean reset) {

        if (reset) {
            tokenRetryCount = 0;
        }

        // The counter runs 1, 2, 3 for the three allowed requests. For example, getToken(true)
        // followed by two failures reaches 3, and the next failure makes it 4, which stops
        // retrying and posts 22.
        tokenRetryCount++;
        if (tokenRetryCount > 3) {
            Logger2.warn("Get token: code=10003, msg=get token failed, check network.");
            MonitorController.getInstance().setTokenReady(false);
            EventManager.getInstance().postEmptyMessage(22);
            return;
        }

        String url;
        if (MonitorConfig.getInstance().getInitialized()) {
            url = "https://203.0.113.10/api/v1/login";
        } else {
            url = "https://data.game.example/api/v1/login";
        }
        // Lets a configured serverHost replace the scheme and host of the chosen URL.
        url = MonitorConfig.getInstance().getServerUrl(url);
        HttpRequest request = new HttpRequest(url, 1);
        request.setBody("{\"app_id\":\"" + MonitorConfig.getInstance().getAppId() + "\"}");

        HttpClient.send(request, new HttpResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // 响应体含有token，不写入日志
                Logger2.debugFormat("%d", response.getStatusCode());
                // Only 200 and 400 are final answers; any other status uses up one retry from the
                // same counter, as a transport error does.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 400) {
                    getToken(false); // 其他状态（如500）同请求失败一样重试
                    return;
                }
                // A final answer clears the counter, so a later getToken(false) starts from zero.
                tokenRetryCount = 0; // 重置重试次数
                if (response.getStatusCode() == 200) {
                    parseTokenResponse(response.getBody());
                    // 21 is posted only when parsing set tokenReady; a 200 whose body is empty or
                    // not a JSON object posts nothing.
                    if (MonitorController.getInstance().getTokenReady()) {
                        EventManager.getInstance().postEmptyMessage(21);
                    }
                } else if (response.getStatusCode() == 400) { // 此时为appid参数错误
                    Logger2.warn("Get token error: appId invalid.");
                    MonitorController.getInstance().setAppIdInvalid(true);
                    EventManager.getInstance().postEmptyMessage(22); // 通知失败
                    MonitorConfig.getInstance().getListener().onError(10001, "appId invalid.");
                }
            }
        }, new ErrorListener() {
            @Override public void onErrorResponse(HttpError error) {
                Logger2.error("TokenManager.getToken.onFailed.");
                getToken(false);
            }
        });
    }

    /**
     * 刷新token
     */
    public void refreshToken(boolean reset) {

        if (reset) {
            refreshRetryCount = 0;
        }

        // Same three-attempt limit as getToken, but when it gives up only 32 is posted and
        // tokenReady is left unchanged.
        refreshRetryCount++;
        if (refreshRetryCount > 3) {
            Logger2.warn("Refresh token: code=10004, msg=refresh token failed, check network.");
            EventManager.getInstance().postEmptyMessage(32);
            return;
        }

        String url;
        if (MonitorConfig.getInstance().getInitialized()) {
            url = "https://203.0.113.10/api/v1/refresh/token";
        } else {
            url = "https://data.game.example/api/v1/refresh/token";
        }
        url = MonitorConfig.getInstance().getServerUrl(url);
        HttpRequest request = new HttpRequest(url, 1);
        // The header carries the refresh token stored by the last successful parse; before any
        // login it is null.
        request.addHeader("X-PARAMS-TOKEN", refreshToken);

        HttpClient.send(request, new HttpResponseListener() {
            @Override public void onResponse(HttpResponse response) {
                // Any HTTP reply ends retrying: non-200 posts 32 at once, and only transport
                // errors reach the ErrorListener below and retry.
                refreshRetryCount = 0;   //重置重试次数
                if (response.getStatusCode() == 200) {
                    parseTokenResponse(response.getBody());
                    if (MonitorController.getInstance().getTokenReady()) {
                        EventManager.getInstance().postEmptyMessage(31);
                    }
                } else { //刷新失败
                    EventManager.getInstance().postEmptyMessage(32);
                }
            }
        }, new ErrorListener() {
            @Override public void onErrorResponse(HttpError error) {
                Logger2.error("TokenManager.refresh.onFailed.");
                refreshToken(false);
            }
        });
    }
}
