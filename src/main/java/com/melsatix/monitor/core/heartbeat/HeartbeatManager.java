/*
 * Drives a heartbeat whose work runs on a dedicated HandlerThread. init starts the thread and
 * handler, hands this manager to the handler in message 10 and loads default settings, which the
 * setters may then change. startHeartbeat copies the settings into a message 20 bundle, registers
 * a connectivity receiver once, and queues messages 21 and 50. A network type change re-queues 21
 * and 50 or queues 41, stopHeartbeat unregisters and queues 40, release drops pending messages and
 * queues 60, and finish stops the thread so init can run again. Most entry points log a warning
 * and do nothing while the initialized flag is false, so init must come first.
 */
package com.melsatix.monitor.core.heartbeat;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.melsatix.monitor.core.MonitorConfig;
import com.melsatix.monitor.core.TimingListener;
import com.melsatix.monitor.util.Logger2;
import com.melsatix.monitor.util.NetworkUtil;

public class HeartbeatManager implements TimingListener {
    /**
     * Created lazily by getInstance, and the same manager is then returned to every caller.
     */
    private static HeartbeatManager instance = null;
    /**
     * Bound to handlerThread's looper, so each message posted here is handled on that thread
     * instead of on the caller's.
     */
    private HeartbeatHandler handler;
    private HandlerThread handlerThread;
    /**
     * Set by init and cleared by release and finish; volatile, so a change made on one thread is
     * seen by threads that read it later.
     */
    private volatile boolean initialized = false;

    /**
     * Stops the connectivity receiver from being registered twice; init, resetDefaults and
     * unregisterReceiver set it back to false.
     */
    private volatile boolean receiverRegistered;
    /**
     * The timing settings below are in milliseconds, matching the debug log in startHeartbeat, and
     * the two rates are fractions, so 0.3 is logged as 30.00%.
     */
    private int heartbeatInterval;
    private int analysisInterval;
    private int heartbeatTimeout;
    private int delayThreshold;
    private int avgDelayThreshold;
    private float overThresholdRate;
    private float lossRate;
    private NetReceiver netReceiver;
    private IntentFilter intentFilter;
    /**
     * Network type recorded by startHeartbeat and onNetTypeChanged; it is the baseline that later
     * types are compared with.
     */
    private String netType;

    /**
     * The unlocked check skips locking once an instance exists, and the second check inside the
     * lock keeps two threads that both saw null from each creating one.
     */
    public static HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(long time) {
    }

    @Override
    public void finish(long time) {
        // Dropping the handler first makes sendMessageDelayed and the handler-null checks skip
        // posting while the thread shuts down.
        handler = null;
        if (handlerThread != null) {
            // quitSafely, available from API 18, lets messages that are already due run before the
            // looper stops; older versions use quit, which discards everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        netReceiver = null;
        intentFilter = null;
        // Cleared last, so a later init builds a fresh thread and handler.
        initialized = false;
    }

    private void sendMessage(Message msg) {
        sendMessageDelayed(msg, 0);
    }

    /**
     * Apart from the warning, the message is dropped when not initialized or when finish has
     * cleared the handler.
     */
    private void sendMessageDelayed(Message msg, long delay) {
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            return;
        }
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Like the other threshold setters, returns false and keeps the old value when not
     * initialized; otherwise the value is stored as given.
     */
    public boolean setLossRate(float lossRate) {
        boolean b = true;
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.lossRate = lossRate;
        }
        return b;
    }

    public boolean setDelayThreshold(int delayThreshold) {
        boolean b = true;
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.delayThreshold = delayThreshold;
        }
        return b;
    }

    public boolean setAvgDelayThreshold(int delayThreshold) {
        boolean b = true;
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.avgDelayThreshold = delayThreshold;
        }
        return b;
    }

    public boolean setOverThresholdRate(float rate) {
        boolean b = true;
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.overThresholdRate = rate;
        }
        return b;
    }

    public boolean setHeartbeatTimeout(int timeout) {
        boolean b = true;
        if (!initialized) {
            Logger2.warn("setHeartBeatTimeout:HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.heartbeatTimeout = timeout;
        }
        return b;
    }

    /**
     * The checks run in order and stop at the first failure. With the default 5000 ms heartbeat,
     * 120000 is accepted, 90000 fails the multiple-of-60000 test and 5000 fails the first test.
     */
    public boolean setAnalysisInterval(int interval) {
        boolean b = true;
        if (interval <= heartbeatInterval) {
            Logger2.warn("Heartbeat Analysis time can't less than HeartbeatInterval.");
            b = false;
        } else if (interval % 60000 != 0) {
            Logger2.warn("Heartbeat Analysis time must to be a multiple of 60000.");
            b = false;
        } else if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.analysisInterval = interval;
        }
        return b;
    }

    /**
     * Must be below the current analysisInterval and a multiple of 100. With the default 60000,
     * 2500 is accepted, 2550 fails the multiple test and 60000 fails the first. Each setter checks
     * against the other's current value, so a heartbeat interval above the current analysis
     * interval needs setAnalysisInterval first.
     */
    public boolean setHeartbeatInterval(int interval) {
        boolean b = true;
        if (interval >= analysisInterval) {
            Logger2.warn("Heartbeat Interval time can't more than HeartbeatAnalysis.");
            b = false;
        } else if (interval % 100 != 0) {
            Logger2.warn("HeartBeat Interval time must to be a multiple of 100.");
            b = false;
        } else if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
            b = false;
        } else {
            this.heartbeatInterval = interval;
        }
        return b;
    }

    /**
     * When the handler is null, nothing happens after the settings are logged.
     */
    public void startHeartbeat(Context context, String targetIp) {
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
        } else {
            Logger2.debugFormat("心跳间隔: %d%s", heartbeatInterval, "ms");
            Logger2.debugFormat("上报间隔: %d%s", analysisInterval, "ms");
            Logger2.debugFormat("心跳超时: %d%s", heartbeatTimeout, "ms");
            Logger2.debugFormat("高延迟触发检测阈值: %d%s", delayThreshold, "ms");
            Logger2.debugFormat("平均延迟触发检测阈值: %d%s", avgDelayThreshold, "ms");
            Logger2.debugFloat("延迟比例触发检测阈值: %.2f%%", overThresholdRate * 100);
            Logger2.debugFloat("丢包触发检测阈值: %.2f%%", lossRate * 100);
            netType = NetworkUtil.getNetworkType(context);
            if (handler != null) {
                // The bundle carries the target, each setting as it is at this call, and the
                // network type just read.
                Message msg = handler.obtainMessage();
                msg.what = 20;
                Bundle bundle = msg.getData();
                bundle.putString("targetIp", targetIp);
                bundle.putInt("heartbeatInterval", heartbeatInterval);
                bundle.putInt("analysisInterval", analysisInterval);
                bundle.putInt("heartbeatTimeout", heartbeatTimeout);
                bundle.putInt("delayThreshold", delayThreshold);
                bundle.putInt("avgDelayThreshold", avgDelayThreshold);
                bundle.putFloat("overThresholdRate", overThresholdRate);
                bundle.putFloat("lossRate", lossRate);
                bundle.putString("netType", netType);
                msg.setData(bundle);
                sendMessage(msg);
                // Registration happens once per init, and the flag is set even if it threw, so a
                // failed registration is not retried until unregisterReceiver or init resets the
                // flag.
                if (!receiverRegistered) {
                    try {
                        netReceiver = new NetReceiver();
                        intentFilter = new IntentFilter();
                        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        // On the application context, so that release can unregister it too.
                        context.getApplicationContext().registerReceiver(netReceiver, intentFilter);
                    } catch (Exception e) {
                        // registration failures are ignored
                    }
                    receiverRegistered = true;
                }
                // Message 21 is queued at once and message 50 one analysisInterval later, 60000 ms
                // with the defaults.
                sendMessage(handler.obtainMessage(21));
                sendMessageDelayed(handler.obtainMessage(50),
                        analysisInterval);
            }
        }
    }

    /**
     * Package-private, and it does nothing when the type is unchanged. WIFI refreshes the stored
     * local and gateway addresses and falls through to the mobile cases, which re-queue 21 and 50;
     * Invalid and Unknown queue 41; any other type only updates the stored value.
     */
    void onNetTypeChanged(String _netType) {
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
        } else {
            // Compares against the type stored by startHeartbeat, so that call must have happened
            // since init.
            if (!this.netType.equals(_netType)) {
                switch (_netType) {
                    case "WIFI":
                        // refresh the addresses, then restart like the mobile types
                        MonitorConfig.getInstance().setLocalIp(NetworkUtil.getLocalIpAddress());
                        MonitorConfig.getInstance().setGatewayIp(NetworkUtil.getGatewayAddress(
                                MonitorConfig.getInstance().getContext()));
                    case "2G":
                    case "3G":
                    case "4G":
                    case "Mobile":
                        if (handler != null) {
                            sendMessage(handler.obtainMessage(21));
                            sendMessageDelayed(handler.obtainMessage(
                                    50), analysisInterval);
                        }
                        break;
                    case "Invalid":
                    case "Unknown":
                        if (handler != null) {
                            sendMessage(handler.obtainMessage(41));
                        }
                        break;
                    default:
                        break;
                }
                // Updated for every differing type, including types the switch ignores.
                this.netType = _netType;
            }
        }
    }

    /**
     * Message 40 goes through sendMessage, so it is sent only while initialized.
     */
    public void stopHeartbeat(Context context) {
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
        } else {
            // Runs before message 40 is queued, and whether or not a handler exists.
            unregisterReceiver(context);
            if (handler != null) {
                sendMessage(handler.obtainMessage(40));
            }
        }
    }

    /**
     * The flag is cleared even if unregistering threw.
     */
    private void unregisterReceiver(Context context) {
        // Does nothing if startHeartbeat never set the flag; netReceiver is cleared only when
        // unregistering succeeds.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(netReceiver);
                netReceiver = null;
            } catch (Exception e) {
                // unregistration failures are ignored
            }
            receiverRegistered = false;
        }
    }

    /**
     * Rejected while initialized; once release or finish has cleared the flag, it can run again.
     */
    public void init() {
        if (initialized) {
            Logger2.warn("HeartbeatManager already initial, init request rejected.");
        } else {
            handlerThread = new HandlerThread("HeartbeatThread");
            handlerThread.start();
            handler = new HeartbeatHandler(handlerThread.getLooper());
            // Sent with handler.sendMessage rather than the private wrapper, because initialized
            // is still false here and the wrapper would drop it; msg.obj carries this manager.
            handler.sendMessage(handler.obtainMessage(10, HeartbeatManager
                    .this));
            resetDefaults();
            receiverRegistered = false;
            // Set last, after the handler and defaults exist; being volatile, it makes them
            // visible to any thread that then reads true.
            initialized = true;
        }
    }

    /**
     * Defaults in ms: heartbeat every 5000 and analysis every 60000, which meets both setters'
     * rules, timeout 1000, delay thresholds 300 and 200, and rates 0.3 and 0.02, logged as 30.00%
     * and 2.00%.
     */
    private void resetDefaults() {
        heartbeatInterval = 5000;
        analysisInterval = 60000;
        heartbeatTimeout = 1000;
        delayThreshold = 300;
        avgDelayThreshold = 200;
        overThresholdRate = 0.3f;
        lossRate = 0.02f;
        receiverRegistered = false;
    }

    /**
     * Unlike finish, leaves the thread running and the handler set.
     */
    public void release() {
        if (!initialized) {
            Logger2.warn("HeartbeatManager unInit, please reInit SDK.");
        } else {
            unregisterReceiver(MonitorConfig.getInstance().getContext());
            if (handler != null && handlerThread != null) {
                // Clears every pending message, including a delayed 50, so message 60 is the only
                // one left in the queue.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(60);
            }
            initialized = false;
        }
    }

}
