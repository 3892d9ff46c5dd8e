/*
 * Exposes the network monitor as one singleton whose methods forward to other singletons:
 * MonitorConfig, DeviceInfoManager, AppInfoManager, EventManager, HeartbeatManager, ReportManager,
 * MonitorDataManager and MonitorController. Loading the class tries the native library and records
 * whether JNI is available. init hands the listener to MonitorConfig and marks the SDK
 * initialized; the diagnose and heartbeat calls proceed only when MonitorController.checkState()
 * passes. Each setter range-checks its value and returns false on refusal without forwarding it,
 * while startHeartbeat and stopHeartbeat toggle a shared running flag and stopHeartbeat posts the
 * session as JSON to EventManager.
 */
package com.melsatix.monitor;

import android.content.Context;
import android.os.Message;

import com.melsatix.monitor.core.AppInfoManager;
import com.melsatix.monitor.core.DeviceInfoManager;
import com.melsatix.monitor.core.MonitorConfig;
import com.melsatix.monitor.core.MonitorController;
import com.melsatix.monitor.core.MonitorDataManager;
import com.melsatix.monitor.core.NetMonitorListener;
import com.melsatix.monitor.core.diagnose.ReportManager;
import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.core.heartbeat.HeartbeatManager;
import com.melsatix.monitor.util.Logger2;
import com.melsatix.monitor.util.NetworkUtil;

/**
 * <p>
 * 初始化SDK:调用init方法进行初始化。<br/>
 * 配置参数:<br/>
 * （1）配置调试模式（可选）；<br/>
 * （2）配置心跳参数（可选）；<br/>
 * （3）配置网络诊断参数（可选）；<br/>
 * （4）填充用户信息。<br/>
 * 启动网络诊断:调用startDiagnose方法进行网络诊断，结果通过回调返回。<br/>
 * 心跳网络监控:调用startHeartbeat启动心跳网络监控，调用stopHeartbeat停止心跳网络监控。
 * </p>
 *
 */

public class NetMonitor {
    /**
     * 单例对象
     */
    private static volatile NetMonitor instance = null;

    /**
     * Last accepted count and interval pair, created lazily with builder defaults so that setting
     * one value keeps the other. Example: a first setDiagnoseCount(3) builds a default, keeps its
     * interval 60000, and stores count 3 with interval 60000 once accepted.
     */
    private DiagnoseConfig diagnoseConfig;

    static {
        try {
            // Loads the native library once per class load; JNI use follows whether it loaded.
            // A missing library throws an Error, so Throwable is caught and the Java traceroute runs.
            System.loadLibrary("ksc-monitor");
            MonitorController.getInstance().setJniEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
            MonitorController.getInstance().setJniEnabled(false);
        }
    }

    /**
     * 获取单例
     *
     * @return NetMonitor
     */
    public static NetMonitor getInstance() {
        // The outer null check skips locking once the instance exists; the inner one stops two
        // threads that both saw null from each constructing one; volatile makes the fully
        // constructed object visible to threads that read the field without the lock.
        if (instance == null) {
            synchronized (NetMonitor.class) {
                if (instance == null) {
                    instance = new NetMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 取消网络诊断：停止正在进行的网络诊断
     *
     * @return true 成功，false 失败
     */
    public boolean cancelDiagnose() {
        Logger2.debug("Cancel diagnose called.");
        return ReportManager.getInstance().cancelDiagnose();
    }

    /**
     * 销毁 SDK。
     */
    public void destroy() {
        Logger2.debug("destroy called.");
        // Stops the event loop, releases heartbeat resources and clears the running flag, so a
        // later startHeartbeat is not refused as already started, then tears down reporting and
        // resets the config.
        EventManager.getInstance().stop();
        HeartbeatManager.getInstance().release();
        MonitorController.getInstance().setHeartbeatRunning(false);
        ReportManager.getInstance().destroy();
        MonitorConfig.getInstance().reset();
    }

    /**
     * 初始化NetMonitor
     *
     * @param context            上下文
     * @param appKey             应用标识
     * @param netMonitorListener 回调监听
     */
    public void init(Context context, String appKey, NetMonitorListener netMonitorListener) {
        Logger2.debug("Init called.");
        // The application context is passed to the long-lived singletons rather than the context
        // the caller gave, which may be an activity.
        MonitorConfig.getInstance().init(context.getApplicationContext(), appKey, netMonitorListener);
        DeviceInfoManager.getInstance().init(context.getApplicationContext());
        EventManager.getInstance().start();
        EventManager.getInstance().postEmptyMessage(10);
        HeartbeatManager.getInstance().init();
        ReportManager.getInstance().init();
        // Marked initialized only after every manager above has been set up.
        MonitorController.getInstance().setSdkInitialized(true);
    }

    /**
     * 设置心跳异常高延迟的平均延迟阈值
     *
     * @param value 延迟阈值，单位ms
     * @return true 成功，false 失败
     */
    public boolean setAvgHighDelayThreshold(int value) {
        Logger2.debug("Set heartbeat avg high delay threshold called.");
        // Accepted range is 150 to 300 ms inclusive: 150 and 300 pass, 149 and 301 are refused.
        if (value < 150) {
            Logger2.warn("Heartbeat avg highDelay threshold value can't less than 150ms.");
            return false;
        } else if (value > 300) {
            Logger2.warn("Heartbeat avg highDelay threshold value can't more than 300ms.");
            return false;
        }

        return HeartbeatManager.getInstance().setAvgDelayThreshold(value);
    }

    /**
     * 打开或关闭调试模式。
     *
     * @param enable true 是，false 否
     */
    public void setDebugMode(boolean enable) {

        // Passes false as the flag for the configuration.
        setDebugMode(enable, false);
    }

    /**
     * 打开或关闭调试模式。
     *
     * @param enable  true 是，false 否
     * @param newFeed 传给配置的标志
     */
    public void setDebugMode(boolean enable, boolean newFeed) {

        // Logger2.enabled is a static switch, so it turns debug logging on or off for the whole
        // process, and newFeed becomes MonitorConfig's initialized flag.
        Logger2.enabled = enable;
        MonitorConfig.getInstance().setInitialized(newFeed);
    }

    /**
     * 设置网络诊断配置信息
     *
     * @param diagnoseConfig 网络诊断配置信息
     * @return true 成功，false 失败
     */
    public boolean setDiagnoseConfig(DiagnoseConfig diagnoseConfig) {
        Logger2.debug("Set diagnose config called.");
        // Count must lie in 0 to 10 inclusive and the interval must be at least 10000 ms, with no
        // upper limit; the flags are not checked. Example: count 11 is refused, count 10 with
        // interval 10000 is accepted.
        if (diagnoseConfig.getDiagnoseCount() < 0) {
            Logger2.warn("Diagnose count can't less than 0.");
            return false;
        } else if (diagnoseConfig.getDiagnoseCount() > 10) {
            Logger2.warn("Diagnose count can't more than 10.");
            return false;
        } else if (diagnoseConfig.getDiagnoseInterval() < 10000) {
            Logger2.warn("Diagnose interval can't less than 10s.");
            return false;
        }

        return ReportManager.getInstance().setDiagnoseConfig(diagnoseConfig);
    }

    /**
     * 设置诊断次数
     *
     * @param count 诊断次数，下限0次，上限10次
     * @return true 成功，false 失败
     */
    public boolean setDiagnoseCount(int count) {
        Logger2.debug("Set diagnose count called.");
        if (diagnoseConfig == null) {
            // Created on first use so the other value has a default to keep.
            diagnoseConfig = new DiagnoseConfig.Builder().build();
        }
        return setDiagnoseValues(count, diagnoseConfig.getDiagnoseInterval());
    }

    /**
     * 设置诊断间隔时间
     *
     * @param interval 诊断间隔时间，单位ms，最小10s
     * @return true 成功，false 失败
     */
    public boolean setDiagnoseInterval(int interval) {
        Logger2.debug("Set diagnose interval called.");
        if (diagnoseConfig == null) {
            diagnoseConfig = new DiagnoseConfig.Builder().build();
        }
        return setDiagnoseValues(diagnoseConfig.getDiagnoseCount(), interval);
    }

    /**
     * Checks a new config with these values. The stored one, which ReportManager holds, is
     * replaced only once accepted, so a refused value never takes effect.
     */
    private boolean setDiagnoseValues(int count, int interval) {
        // Each call starts from builder defaults, so the six need flags and useJNI are always true
        // here; only count and interval come from the arguments.
        DiagnoseConfig config = new DiagnoseConfig.Builder().build();
        config.setDiagnoseCount(count);
        config.setDiagnoseInterval(interval);
        if (!setDiagnoseConfig(config)) {
            return false;
        }
        diagnoseConfig = config;
        return true;
    }

    /**
     * 设置心跳网络异常分析间隔
     *
     * @param interval 分析间隔时间，单位ms
     * @return true 成功，false 失败
     */
    public boolean setHeartBeatAnalysis(int interval) {
        Logger2.debug("Set heartbeat analysis called.");
        // Accepted range is 60000 to 300000 ms inclusive.
        if (interval < 60000) {
            Logger2.warn("Heartbeat analysis time can't less than 60000ms.");
            return false;
        } else if (interval > 300000) {
            Logger2.warn("Heartbeat analysis time can't more than 300000ms.");
            return false;
        }
        return HeartbeatManager.getInstance().setAnalysisInterval(interval);
    }

    /**
     * 设置心跳网络发送间隔
     *
     * @param interval 状态发送间隔，单位ms
     * @return true 成功，false 失败
     */
    public boolean setHeartBeatInterval(int interval) {
        Logger2.debug("Set heartbeat interval called.");
        // Accepted range is 100 to 10000 ms inclusive.
        if (interval < 100) {
            Logger2.warn("Heartbeat interval time can't less than 100ms.");
            return false;
        } else if (interval > 10000) {
            Logger2.warn("Heartbeat interval time can't more than 10000ms.");
            return false;
        }

        return HeartbeatManager.getInstance().setHeartbeatInterval(interval);
    }

    /**
     * 设置心跳超时时间
     *
     * @param timeout 超时时间，单位ms
     * @return true 成功，false 失败
     */
    public boolean setHeartBeatTimeout(int timeout) {
        Logger2.debug("Set heartbeat timeout called.");
        // Only 500, 600, 700, 800, 900 and 1000 ms pass all three checks; 750 lies in range but is
        // refused by the multiple-of-100 test.
        if (timeout < 500) {
            Logger2.warn("Heartbeat timeout can't less than 500ms.");
            return false;
        } else if (timeout > 1000) {
            Logger2.warn("Heartbeat timeout can't more than 1000ms.");
            return false;
        } else if (timeout % 100 != 0) {
            Logger2.warn("Heartbeat timeout must to be a multiple of 100.");
            return false;
        }
        return HeartbeatManager.getInstance().setHeartbeatTimeout(timeout);
    }

    /**
     * 设置心跳网络高延迟阈值
     *
     * @param value 延迟阈值，单位ms
     * @return true 成功，false 失败
     */
    public boolean setHighDelayThreshold(int value) {
        Logger2.debug("Set heartbeat high delay threshold called.");
        // Accepted range is 300 to 500 ms inclusive.
        if (value < 300) {
            Logger2.warn("Heartbeat highDelay threshold value can't less than 300ms.");
            return false;
        } else if (value > 500) {
            Logger2.warn("Heartbeat highDelay threshold value can't more than 500ms.");
            return false;
        }

        return HeartbeatManager.getInstance().setDelayThreshold(value);
    }

    /**
     * 设置经纬度信息.
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void setLocation(float latitude, float longitude) {
        Logger2.debug("Set location called.");
        // Stored as one "latitude,longitude" string using float text forms, for example 31.2f and
        // 121.5f give "31.2,121.5".
        DeviceInfoManager.getInstance().setLocation(String.valueOf(latitude) + "," + String.valueOf(longitude));
    }

    /**
     * 设置心跳网络发包丢包率
     *
     * @param lossRate 网络丢包率
     * @return true 成功，false 失败
     */
    public boolean setLossRate(float lossRate) {
        Logger2.debug("Set heartbeat loss rate called.");
        // The rate is a fraction, so 0.01 to 0.05 means 1% to 5%; 0.05f passes because the
        // comparison is strict, while 0.06f is refused.
        if (lossRate < 0.01f) {
            Logger2.warn("Heartbeat loss rate can't less than 1.0%.");
            return false;
        } else if (lossRate > 0.05f) {
            Logger2.warn("Heartbeat loss rate can't more than 5.0%.");
            return false;
        }
        return HeartbeatManager.getInstance().setLossRate(lossRate);
    }

    /**
     * 设置心跳网络连续超阈发包比率阈值
     *
     * @param value 连续超阈比率阈值
     * @return true 成功，false 失败
     */
    public boolean setOverThresholdRate(float value) {
        Logger2.debug("Set heartbeat over threshold rate called.");
        // Accepted range is 0.0 to 1.0 inclusive.
        if (value < 0f) {
            Logger2.warn("Heartbeat over threshold rate value can't less than 0.0.");
            return false;
        } else if (value > 1f) {
            Logger2.warn("Heartbeat over threshold rate value can't more than 1.0.");
            return false;
        }

        return HeartbeatManager.getInstance().setOverThresholdRate(value);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(String userId, String userName, String serverId, String serverName, String channel) {
        Logger2.debug("Set user info called.");
        // Kept in AppInfoManager; stopHeartbeat later copies the user id, user name and server
        // name from here into the heartbeat report.
        AppInfoManager.getInstance().setUserId(userId);
        AppInfoManager.getInstance().setUserName(userName);
        AppInfoManager.getInstance().setServerId(serverId);
        AppInfoManager.getInstance().setServerName(serverName);
        AppInfoManager.getInstance().setChannel(channel);
    }

    /**
     * 启动网络诊断:调用startDiagnose方法进行网络诊断，结果通过回调返回。
     *
     * @param targetIp 目标服务器的ip地址
     * @return true 成功，false 失败
     */
    public boolean startDiagnose(Context context, String targetIp) {
        Logger2.debug("Start diagnose called.");
        // When checkState fails the call returns false with no listener callback; when the network
        // is down the listener gets onError 10002 and the call still returns false.
        if (MonitorController.getInstance().checkState()) {
            if (NetworkUtil.isNetworkConnected(context)) {
                MonitorConfig.getInstance().initContext(context.getApplicationContext());
                // diagnoseStart is fired before ReportManager is asked, so the listener sees a
                // start even when startDiagnose then returns false.
                MonitorConfig.getInstance().getListener().diagnoseStart();
                return ReportManager.getInstance().startDiagnose(targetIp);
            } else {
                MonitorConfig.getInstance().getListener().onError(10002,
                        "network is not connected.");
            }
        }

        return false;
    }

    /**
     * 启动心跳网络监控。
     *
     * @param context   上下文环境
     * @param ip        目标服务器IP地址
     * @param roomId    房间id
     * @param startTime 启动时间
     * @return true 成功，false 失败
     */
    public boolean startHeartbeat(Context context, String ip, long roomId, long startTime) {
        Logger2.debug("Start heartbeat called.");
        if (MonitorController.getInstance().checkState()) {

            // A second start is refused until stopHeartbeat or destroy clears the running flag.
            if (MonitorController.getInstance().getHeartbeatRunning()) {
                Logger2.warn("Start heartbeat: already start");
                return false;
            } else {
                // The flag is set before the data and managers are started, so a repeat call
                // arriving meanwhile is already refused.
                MonitorController.getInstance().setHeartbeatRunning(true);
                MonitorDataManager.getInstance().setTargetIp(ip);
                // Room id and start time are stored as strings.
                MonitorDataManager.getInstance().setGameNum(String.valueOf(roomId));
                MonitorDataManager.getInstance().setStartTime(String.valueOf(startTime));
                ReportManager.getInstance().startHeartbeat();
                HeartbeatManager.getInstance().startHeartbeat(context, ip);
                MonitorConfig.getInstance().getListener().heartbeatStart();
                return true;
            }
        }

        return false;
    }

    /**
     * 停止心跳网络监控，并上报本次心跳数据。
     *
     * @param context     上下文环境
     * @param recordTimes 心跳持续时间,秒
     * @return true 成功，false 失败
     */
    public boolean stopHeartbeat(Context context, long recordTimes) {
        Logger2.debug("Stop heartbeat called.");
        if (MonitorController.getInstance().checkState()) {
            // Stopping without a running heartbeat is refused and nothing is reported.
            if (!MonitorController.getInstance().getHeartbeatRunning()) {
                Logger2.warn("Stop heartbeat: not yet started");
                return false;
            } else {
                // Clears the flag first so a new startHeartbeat is allowed, then stops the
                // heartbeat and tells the listener before building the report.
                MonitorController.getInstance().setHeartbeatRunning(false);
                HeartbeatManager.getInstance().stopHeartbeat(context);
                MonitorConfig.getInstance().getListener().heartbeatEnd();

                // The report travels as an EventManager message with what set to 43 and the JSON
                // string as obj, and posting queues it there.
                Message msg = EventManager.getInstance().obtainMessage();
                msg.what = 43;
                // recordTimes is in seconds and stored as text; NetMonitorInterface passes the
                // current time minus its start time, so a start at 1000 and a stop at 1090 give
                // "90".
                MonitorDataManager.getInstance().setDurTime(String.valueOf(recordTimes));
                MonitorDataManager.getInstance().setUserId(AppInfoManager.getInstance().getUserId());
                MonitorDataManager.getInstance().setUserName(AppInfoManager.getInstance().getUserName());
                MonitorDataManager.getInstance().setServerName(AppInfoManager.getInstance().getServerName());
                MonitorDataManager.getInstance().setDeviceId(DeviceInfoManager.getInstance().getDeviceId());
                // toJson is called after every field above is set, so the JSON snapshot includes
                // the duration, user and device values.
                msg.obj = MonitorDataManager.getInstance().toJson();
                EventManager.getInstance().postMessage(msg);
                return true;
            }
        }

        return false;
    }
}
