/*
 * Process-wide status flags checked before the monitor does work: SDK initialized, token ready,
 * appId invalid, heartbeat running and JNI enabled. Other classes set these flags; for example,
 * TokenManager sets the token and appId flags from login replies. checkState turns them into a
 * single pass or fail and reports the first failing reason to the configured listener.
 */
package com.melsatix.monitor.core;

import com.melsatix.monitor.util.Logger2;

/**
 * SDK 监控控制类
 */
public class MonitorController {

    private static MonitorController instance = null;

    /** SDK是否已初始化 */
    private volatile boolean sdkInitialized = false;
    /** appId是否无效 */
    private volatile boolean appIdInvalid = true;
    /** 获取token是否成功 */
    private volatile boolean tokenReady = false;
    private volatile boolean heartbeatRunning = false;

    /** 是否启用JNI进行路由追踪 */
    private volatile boolean jniEnabled = false;

    public static MonitorController getInstance() {
        if (instance == null) {
            synchronized (MonitorController.class) {
                if (instance == null) {
                    instance = new MonitorController();
                }
            }
        }
        return instance;
    }

    public void setSdkInitialized(boolean sdkInitialized) {
        this.sdkInitialized = sdkInitialized;
    }

    public void setAppIdInvalid(boolean appIdInvalid) {
        this.appIdInvalid = appIdInvalid;
    }

    public boolean getSdkInitialized() {
        return sdkInitialized;
    }

    public void setTokenReady(boolean tokenReady) {
        this.tokenReady = tokenReady;
    }

    public boolean getAppIdInvalid() {
        return appIdInvalid;
    }

    public void setHeartbeatRunning(boolean heartbeatRunning) {
        this.heartbeatRunning = heartbeatRunning;
    }

    public boolean getTokenReady() {
        return tokenReady;
    }

    public void setJniEnabled(boolean enabled) {
        this.jniEnabled = enabled;
    }

    public boolean getHeartbeatRunning() {
        return heartbeatRunning;
    }

    public boolean getJniEnabled() {
        return jniEnabled;
    }

    /**
     * 检查状态
     *
     * @return 状态是否通过 true：通过
     */
    public boolean checkState() {
        // Checks run in a fixed order, SDK init then token then appId, and only the first failure
        // is reported. For example, with the SDK initialized, a token ready and appIdInvalid still
        // true, the listener gets 10001 and false is returned.
        boolean result = false;

        if (!MonitorController.getInstance().getSdkInitialized()) {
            Logger2.error("Controller: sdk not init.");
            MonitorConfig.getInstance().getListener().onError(10000, "sdk not init.");
        } else if (!MonitorController.getInstance().getTokenReady()) {
            Logger2.error("Controller: get token failed, check network.");
            MonitorConfig.getInstance().getListener().onError(10003, "get token failed, check "
                    + "network.");
        } else if (MonitorController.getInstance().getAppIdInvalid()) {
            Logger2.error("Controller: appId invalid.");
            MonitorConfig.getInstance().getListener().onError(10001, "appId invalid.");
        } else {
            result = true;
        }

        return result;
    }

}
