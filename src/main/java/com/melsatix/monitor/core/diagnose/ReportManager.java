/*
 * Each diagnosis runs as a task on the single-thread executor that init creates. The task fills a
 * fresh DiagnoseInfo with device, app and ping data, then starts a trace route whose callbacks add
 * hops and deliver the record at the end. The running flag allows one diagnosis at a time:
 * startDiagnose sets it, and onTraceFinish or cancelDiagnose clears it. The info field tells a
 * task whether it is still the current diagnosis. reportDelay is the heartbeat's path into
 * startDiagnose.
 */
package com.melsatix.monitor.core.diagnose;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.melsatix.monitor.DiagnoseConfig;
import com.melsatix.monitor.core.AppInfoManager;
import com.melsatix.monitor.core.DeviceInfoManager;
import com.melsatix.monitor.core.MonitorConfig;
import com.melsatix.monitor.core.NetMonitorThreadFactory;
import com.melsatix.monitor.core.TraceRouteManager;
import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.core.ping.PingRunner;
import com.melsatix.monitor.entity.DiagnoseInfo;
import com.melsatix.monitor.entity.HopResult;
import com.melsatix.monitor.entity.PingStat;
import com.melsatix.monitor.util.Logger2;
import com.melsatix.monitor.util.NetworkUtil;
import com.melsatix.monitor.util.NumberUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络诊断：ping 目标（WiFi 时另测网关与本机），路由追踪，结果交给监听并上报（事件 41）。
 * 心跳触发的自动诊断每次心跳最多 diagnoseCount 次，相隔至少 diagnoseInterval 毫秒。
 */
public class ReportManager implements TraceRouteManager.TraceListener {

    private static volatile ReportManager instance = null;

    private DiagnoseConfig config = new DiagnoseConfig.Builder().build();
    private ExecutorService executor;
    /**
     * Volatile because the diagnose thread and the trace callbacks read and clear it outside the
     * lock that startDiagnose holds.
     */
    private volatile boolean running;
    /** 当前诊断的记录；被取消的诊断看到它已换成新的一次，便不再上报 */
    private volatile DiagnoseInfo info;
    /** 本次心跳的自动诊断次数与上次时间 */
    private int autoCount;
    private long autoTime;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the executor only when none exists, so repeated calls keep the same one and a call
     * after destroy makes a new one.
     */
    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NetMonitorThreadFactory("diagnose"));
        }
    }

    /**
     * Cancels first so a running trace stops and cannot report. shutdownNow then interrupts the
     * queued or running task. With executor null, startDiagnose refuses until init runs again.
     */
    public synchronized void destroy() {
        cancelDiagnose();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Not synchronized, so the new config applies to later checks. It always returns true.
     */
    public boolean setDiagnoseConfig(DiagnoseConfig diagnoseConfig) {
        config = diagnoseConfig;
        TraceRouteManager.getInstance().setUseJNI(diagnoseConfig.isUseJNI());
        return true;
    }

    public synchronized void startHeartbeat() {
        autoCount = 0;
        autoTime = 0;
    }

    /**
     * Take diagnoseCount 2 and diagnoseInterval 60000. The first call after startHeartbeat passes
     * because autoTime is 0, a call 30 s later is refused, and one at 60 s passes. Every later
     * call is refused until the next startHeartbeat. startDiagnose is evaluated last, so it runs
     * only when both limits pass, and a refused start uses up no slot.
     */
    public synchronized void reportDelay(String targetIp) {
        long now = System.currentTimeMillis();
        if (autoCount < config.getDiagnoseCount() && now - autoTime >= config.getDiagnoseInterval()
                && startDiagnose(targetIp)) {
            autoCount++;
            autoTime = now;
        }
    }

    public synchronized boolean startDiagnose(final String targetIp) {
        if (running || executor == null) {
            Logger2.warn("Diagnose rejected: running or not init.");
            return false;
        }
        running = true;
        // The task keeps its own reference while the field moves on when a later diagnosis starts;
        // diagnose compares the two before tracing.
        final DiagnoseInfo run = info = new DiagnoseInfo();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                diagnose(targetIp, run);
            }
        });
        return true;
    }

    /**
     * Not synchronized, and it does not stop the executor's task. The pings still finish, but the
     * task then sees running false and skips the trace. The listener is cleared before destroy, so
     * this manager no longer gets the trace's callbacks.
     */
    public boolean cancelDiagnose() {
        if (!running) {
            return false;
        }
        running = false;
        TraceRouteManager.getInstance().setListener(null);
        TraceRouteManager.getInstance().destroy();
        return true;
    }

    /**
     * Runs on the executor thread. Each ping blocks until it is done, so a WiFi diagnosis makes
     * three pings in a row before the trace.
     */
    private void diagnose(String targetIp, DiagnoseInfo info) {
        Context context = MonitorConfig.getInstance().getContext();
        info.setDeviceId(DeviceInfoManager.getInstance().getDeviceId());
        info.setTargetIp(targetIp);
        info.setNetType(NetworkUtil.getNetworkType(context));
        info.setLogType("diagnose");
        info.setTimestamp(System.currentTimeMillis() / 1000);
        info.setUserId(AppInfoManager.getInstance().getUserId());
        info.setUserName(AppInfoManager.getInstance().getUserName());
        info.setServerId(AppInfoManager.getInstance().getServerId());
        info.setChannel(AppInfoManager.getInstance().getChannel());
        info.setDeviceName(DeviceInfoManager.getInstance().getModel());
        info.setDeviceVersion(DeviceInfoManager.getInstance().getOsVersion());
        info.setDeviceType(DeviceInfoManager.getInstance().getPlatform());
        if (DeviceInfoManager.getInstance().getLocation() != null) {
            info.setLocation(DeviceInfoManager.getInstance().getLocation());
        }
        info.setNetDelay(ping(targetIp));
        if (info.isWifi()) {
            WifiInfo wifiInfo = NetworkUtil.getWifiInfo(context);
            if (wifiInfo != null) {
                if (config.isNeedWifiRssi()) {
                    info.setWifiRssi(wifiInfo.getRssi());
                }
                if (config.isNeedWifiFrequency()) {
                    info.setFrequency(wifiInfo.getFrequency());
                }
                // For example, 2437 MHz is not above 4900 and gives (2437-2407)/5 = 6, while 5180
                // MHz gives (5180-5000)/5 = 36.
                if (config.isNeedWifiChannel()) {
                    // 2.4G 频段信道 (f-2407)/5，5G 频段 (f-5000)/5
                    info.setWifiChannel((wifiInfo.getFrequency() - (wifiInfo.getFrequency() > 4900 ? 5000 : 2407)) / 5);
                }
                if (config.isNeedWifiLinkSpeed()) {
                    info.setLinkSpeed(wifiInfo.getLinkSpeed());
                }
            }
            info.setRouteDelay(ping(NetworkUtil.getGatewayAddress(context)));
            info.setLocalDelay(ping(NetworkUtil.getLocalIpAddress()));
        } else if (info.isCell()) {
            // On cellular, the target's delay also serves as the cell delay. Other network types
            // set neither the WiFi nor the cell fields.
            info.setCellDelay(info.getNetDelay());
        }
        // A cancelled diagnosis has running false, and a superseded one no longer matches the
        // field. In either case no trace starts for it.
        if (running && this.info == info) {
            TraceRouteManager.getInstance().setListener(this);
            TraceRouteManager.getInstance().startTraceRoute(targetIp);
        }
    }

    /** 平均延迟（毫秒），ping 不通为 0 */
    private float ping(String host) {
        // The one-element array lets the anonymous listener hand back the stat. run executes on
        // this thread, and the result is read as soon as it returns.
        final PingStat[] result = new PingStat[1];
        PingRunner runner = new PingRunner();
        runner.setHost(host);
        runner.setListener(new PingRunner.PingListener() {
            @Override
            public void onPingFinish(PingStat stat) {
                result[0] = stat;
            }
        });
        runner.run();
        String avg = result[0].getAvg();
        return avg == null ? 0f : NumberUtil.roundToTwoDecimals(NumberUtil.parseFloat(avg));
    }

    @Override
    public void onTraceUpdate(HopResult result) {
        info.addHop("{\"ip\":\"" + result.getIp() + "\",\"delay\":" + result.getDelay() + "}");
    }

    @Override
    public void onTraceFinish() {
        TraceRouteManager.getInstance().setListener(null);
        // Only a diagnosis still marked running is delivered and posted, so one cancelled
        // mid-trace is dropped. Clearing the flag lets the next startDiagnose proceed.
        if (running) {
            running = false;
            MonitorConfig.getInstance().getListener().diagnoseEnd(info);
            EventManager.getInstance().postMessage(41, info.toString());
        }
    }
}
