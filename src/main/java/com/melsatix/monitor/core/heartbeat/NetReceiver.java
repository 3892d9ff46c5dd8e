/*
 * Ignores the intent's contents and reports the network type read at delivery time, so every
 * broadcast received triggers onNetTypeChanged.
 */
package com.melsatix.monitor.core.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsatix.monitor.util.NetworkUtil;

/**
 * 网络变化广播：把当前网络类型交给 HeartbeatManager
 */
class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HeartbeatManager.getInstance().onNetTypeChanged(NetworkUtil.getNetworkType(context));
    }
}
