/*
 * Process-wide configuration for the monitor: app ID, listener, local and gateway IPs, an
 * initialized flag, and an optional server host that redirects request URLs. The context is held
 * through a WeakReference, so getContext returns null once it has been collected or after reset.
 * Fields are volatile, so values set on one thread are visible on others. init replaces context,
 * app ID and listener together, and reset clears those along with the initialized flag.
 */
package com.melsatix.monitor.core;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 监测配置
 */
public class MonitorConfig {

    private static volatile MonitorConfig instance = null;

    /** sdk的应用上下文 */
    private volatile WeakReference<Context> context;
    /** 应用APPid */
    private volatile String appId;
    /** 本机IP */
    private volatile String localIp;
    /** 网关IP */
    private volatile String gatewayIp;
    /** 监听器 */
    private volatile NetMonitorListener listener;
    private volatile boolean initialized;
    /** 服务器地址（如 http://127.0.0.1:18080），为 null 时用代码中的主机 */
    private volatile String serverHost;

    public static MonitorConfig getInstance() {
        if (instance == null) {
            synchronized (MonitorConfig.class) {
                if (instance == null) {
                    instance = new MonitorConfig();
                }
            }
        }
        return instance;
    }

    public void initContext(Context context) {
        // Replaces the context only when none is held or the old one was collected; unlike init,
        // it never overwrites a live context.
        if (this.context == null || this.context.get() == null) {
            this.context = new WeakReference<Context>(context);
        }
    }

    public void init(Context context, String appId, NetMonitorListener listener) {
        if (this.context == null) {
            this.context = new WeakReference<Context>(context);
        } else {
            this.context.clear();
            this.context = null;
            this.context = new WeakReference<Context>(context);
        }
        this.appId = appId;
        this.listener = listener;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setInitialized(boolean flag) {
        this.initialized = flag;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    /** 设置了服务器地址时替换接口地址的协议与主机部分 */
    public String getServerUrl(String url) {
        return serverHost == null ? url : serverHost + url.substring(url.indexOf('/', "https://".length()));
    }

    public String getAppId() {
        return appId;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public NetMonitorListener getListener() {
        // A new default listener is created on each call while none is set, so callers always
        // receive a non-null listener.
        return listener != null ? listener : new DefaultNetMonitorListener();
    }

    public boolean getInitialized() {
        return initialized;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public Context getContext() {
        return (context != null && context.get() != null) ? context.get() : null;
    }

    /**
     * localIp, gatewayIp and serverHost keep their values.
     */
    public void reset() {
        appId = null;
        initialized = false;
        listener = null;
        if (context != null) {
            context.clear();
            context = null;
        }
    }
}
