/*
 * Fallback NetMonitorListener that only writes each heartbeat, diagnose and error callback to the
 * debug log; MonitorConfig.getListener returns one when no listener is set.
 */
package com.melsatix.monitor.core;

import com.melsatix.monitor.entity.DiagnoseInfo;
import com.melsatix.monitor.util.Logger2;

/**
 * 默认检测监听，若用户没有设置，则启用默认监听器结果输出
 */
public class DefaultNetMonitorListener implements NetMonitorListener {

    @Override
    public void heartbeatStart() {
        Logger2.debug("Heartbeat start.");
    }

    @Override
    public void heartbeatEnd() {
        Logger2.debug("Heartbeat end.");
    }

    @Override
    public void diagnoseStart() {
        Logger2.debug("Diagnose start.");
    }

    @Override
    public void diagnoseEnd(DiagnoseInfo info) {
        // info must be non-null, since its toString is called directly.
        Logger2.debug("Diagnose end: " + info.toString());
    }

    @Override
    public void onError(int code, String error) {
        Logger2.debug("Error: code=" + code + ", msg=" + error);
    }
}
