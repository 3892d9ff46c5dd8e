/*
 * Runs periodic ping probes against a target and turns their replies into delay reports for the
 * event thread. Message 10 stores the TimingListener and sets up state, 20 reads the settings from
 * a Bundle, and 21 builds one or two PingTasks that 22 and 23 submit to a two-thread pool. Each
 * finished ping comes back as message 30 and is parsed into a sequence number and delay, which
 * recordDelay files in the current lists. Message 50 repeats every analysisInterval: it reports
 * the pre lists and then moves the current samples into them. Messages 40 and 41 flush what is
 * left and stop the tasks, and 60 also shuts down the pool. Each IntList of sequence numbers must
 * stay aligned by index with its FloatList of delays.
 */
package com.melsatix.monitor.core.heartbeat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatix.monitor.core.DeviceInfoManager;
import com.melsatix.monitor.core.NetMonitorThreadFactory;
import com.melsatix.monitor.core.TimingListener;
import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.core.diagnose.ReportManager;
import com.melsatix.monitor.entity.DelayLogInfo;
import com.melsatix.monitor.util.FloatList;
import com.melsatix.monitor.util.IntList;
import com.melsatix.monitor.util.Logger2;
import com.melsatix.monitor.util.NumberUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeartbeatHandler extends Handler implements HeartbeatTask.OnHeartBeatFinishListener {

    private String targetIp;
    private String netType;

    /**
     * The sequence number expected next. parseResponse fills any gap up to a reply with zero-delay
     * entries, and stopTasks and message 20 reset it to 1.
     */
    private int nextSeq;
    /**
     * Sequence numbers already moved out of currentCache that wait for the next report. preDelays
     * holds their delays at the same indexes, and 0 marks a lost probe.
     */
    private IntList preCache;
    private IntList currentCache;
    private int heartbeatInterval;
    private int heartbeatTimeout;
    private int analysisInterval;
    private int delayThreshold;
    private int avgDelayThreshold;

    private float overThresholdRate;
    private float lossRate;

    private float lastDelay;
    private int receivedCount;
    private int lastSeq;
    /**
     * Summed from lastSeq when 40 or 41 stops the tasks and compared with receivedCount in the
     * loss log.
     */
    private int transferCount;

    /**
     * Set in readConfig, but it only takes effect when ensureCaches first creates the lists.
     */
    private int cacheCapacity;

    private FloatList preDelays;
    private FloatList currentDelays;
    /**
     * The compiled patterns are kept and reused: each parse resets a matcher to the output and
     * then back to "".
     */
    private Matcher delayMatcher;
    private Matcher seqMatcher;

    private boolean started;
    private HeartbeatTask firstTask;
    private HeartbeatTask secondTask;
    private ExecutorService executor;
    private TimingListener callback;
    private DelayLogInfo info;

    private final Object lock = new Object();

    public HeartbeatHandler(Looper looper) {
        super(looper);
    }

    /**
     * Does nothing while started is true, so repeated 10 messages keep the current pool and report
     * object.
     */
    private void init() {

        if (started) {
            return;
        }

        started = true;

        receivedCount = lastSeq = transferCount = 0;

        if (executor == null) {
            executor = Executors.newFixedThreadPool(2, new NetMonitorThreadFactory("heartbeat"));
        }

        // The lookbehind keeps only the number after "time=", so "time=12.3 ms" yields "12.3".
        delayMatcher = Pattern.compile("(?<=time=)[0-9]+\\.?[0-9]+").matcher("");
        seqMatcher = Pattern.compile("(?<=icmp_seq=)[0-9]+").matcher("");

        info = new DelayLogInfo();
        info.setDeviceId(DeviceInfoManager.getInstance().getDeviceId());
        info.setLogType("heart_beat");
    }

    /**
     * Files one sample by sequence number. A seq no greater than the last pre entry belongs to the
     * pre window: it fills a zero slot, is appended if it is missing, or is discarded if it is
     * below the first pre entry. Anything else goes to the current lists, where a repeated seq
     * overwrites its earlier delay. For example, with preCache [1..5] and a 0 at seq 3, a late
     * reply for 3 with 20.5 fills that slot.
     */
    private void recordDelay(int seq, float value) {

        ensureCaches();

        if (!preCache.isEmpty() && seq <= preCache.getValue(preCache.getSize() - 1)) {
            if (seq >= preCache.getValue(0)) {
                if (preCache.contains(seq)) {
                    // Only a slot marked lost (0) is overwritten in the pre window, so a delay
                    // that is already recorded is kept.
                    if (preDelays.getValue(preCache.indexOf(seq)) == 0) {
                        preDelays.setValue(preCache.indexOf(seq), value);
                    }
                } else {
                    preCache.add(seq);
                    preDelays.add(value);
                }
                Logger2.debug("HeartbeatThread pre upload: index=%d, { seq=%d, delay=%.2f }", preCache.indexOf(seq), seq, value);
            } else {
                Logger2.debug("HeartbeatThread throw away: seq=%d, delay=%.2f.", seq, value);
            }
        } else {
            if (currentCache.isEmpty()) {
                currentCache.add(seq);
                currentDelays.add(value);
            } else {
                if (currentCache.contains(seq)) {
                    currentDelays.setValue(currentCache.indexOf(seq), value);
                } else {
                    currentCache.add(seq);
                    currentDelays.add(value);
                }
            }
            Logger2.debug("HeartbeatThread current cache: index=%d, { seq=%d, delay=%.2f }", currentCache.indexOf(seq), seq, value);
        }

        // Any single delay above delayThreshold triggers a report at once, and lost probes (0)
        // never do.
        if (value > delayThreshold) {
            ReportManager.getInstance().reportDelay(targetIp);
        }
    }

    /**
     * Must run on the handler thread, as message 30, because nextSeq and the lists are shared with
     * the analysis and stop paths.
     */
    private void parseResponse(int type, int id, String output) {
        ensureCaches();
        synchronized (lock) {
            seqMatcher.reset(output);
            if (seqMatcher.find()) {
                int seq = Integer.parseInt(seqMatcher.group());

                // with two interleaved tasks, task 1 owns odd and task 2 even sequence numbers
                if (type == 1) {
                    if (id == 1) {
                        seq = seq * 2 - 1;
                    } else if (id == 2) {
                        seq = seq * 2;
                    }
                }

                // Every reply that has a seq is counted, even one without a delay.
                receivedCount++;
                lastSeq = seq;

                seqMatcher.reset("");

                delayMatcher.reset(output);
                if (delayMatcher.find()) {
                    lastDelay = NumberUtil.roundToTwoDecimals(NumberUtil.parseFloat(delayMatcher.group()));
                } else {
                    // a line without a delay (e.g. an unreachable reply) records this probe as lost
                    lastDelay = 0f;
                    Logger2.debug("HeartbeatThread parse response not find delay");
                }
                delayMatcher.reset("");
                // missing sequence numbers up to this one are recorded as lost (delay 0)
                while (true) {
                    if (seq != nextSeq) {
                        if (seq < nextSeq) {
                            recordDelay(seq, lastDelay);
                            return;
                        } else {
                            recordDelay(nextSeq, 0f);
                            nextSeq++;
                        }
                    } else {
                        nextSeq++;
                        recordDelay(seq, lastDelay);
                        break;
                    }
                }
            } else {
                Logger2.debug("HeartbeatThread parse response not find seq.");
            }
        }
    }

    /**
     * Each key that is present overwrites its field, and an absent key keeps the previous value.
     * The report object must already exist from message 10, or the info setters at the end fail.
     */
    private void readConfig(Bundle data) {

        if (data.containsKey("targetIp")) {
            targetIp = data.getString("targetIp");
            data.remove("targetIp");
        }

        if (data.containsKey("heartbeatInterval")) {
            heartbeatInterval = data.getInt("heartbeatInterval");
            data.remove("heartbeatInterval");
        }

        if (data.containsKey("heartbeatTimeout")) {
            heartbeatTimeout = data.getInt("heartbeatTimeout");
            data.remove("heartbeatTimeout");
        }

        if (data.containsKey("analysisInterval")) {
            analysisInterval = data.getInt("analysisInterval");
            data.remove("analysisInterval");
        }

        if (data.containsKey("delayThreshold")) {
            delayThreshold = data.getInt("delayThreshold");
            data.remove("delayThreshold");
        }

        if (data.containsKey("avgDelayThreshold")) {
            avgDelayThreshold = data.getInt("avgDelayThreshold");
            data.remove("avgDelayThreshold");
        }

        if (data.containsKey("overThresholdRate")) {
            overThresholdRate = data.getFloat("overThresholdRate");
            data.remove("overThresholdRate");
        }

        if (data.containsKey("lossRate")) {
            lossRate = data.getFloat("lossRate");
            data.remove("lossRate");
        }

        if (data.containsKey("netType")) {
            netType = data.getString("netType");
            data.remove("netType");
        }

        // For example, analysisInterval 10000 and heartbeatInterval 100 give 2 * 100 = 200. The
        // division is integer division, so a heartbeatInterval of 0 throws ArithmeticException.
        cacheCapacity = 2 * (analysisInterval / heartbeatInterval);

        ensureCaches();

        info.setTargetIp(targetIp);
        info.setInterval(heartbeatInterval);
        info.setNetType(netType);
        info.setDelayTop(heartbeatTimeout);
    }

    /**
     * Detaches and resets both tasks and empties all four lists, but keeps the pool and the
     * started flag, so message 21 can start the tasks again.
     */
    private void stopTasks() {
        nextSeq = 1;
        if (firstTask != null) {
            firstTask.reset();
            firstTask.setListener(null);
            firstTask = null;
        }
        if (secondTask != null) {
            secondTask.reset();
            secondTask.setListener(null);
            secondTask = null;
        }
        if (currentCache != null && !currentCache.isEmpty()) {
            currentCache.clear();
        }
        if (currentDelays != null && !currentDelays.isEmpty()) {
            currentDelays.clear();
        }
        if (preCache != null && !preCache.isEmpty()) {
            preCache.clear();
        }
        if (preDelays != null && !preDelays.isEmpty()) {
            preDelays.clear();
        }
    }

    private void stopHeartbeat() {
        stopTasks();
        started = false;
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdownNow interrupts tasks that are running. The pool reference is cleared so
                // that a later init can create a new pool.
                executor.shutdownNow();
                executor = null;
            }
        }
        if (callback != null) {
            callback.finish(Thread.currentThread().getId());
        }
    }

    /**
     * Does nothing until message 10 has set started.
     */
    private void startTasks() {
        if (!started) {
            return;
        }

        if (firstTask == null) {
            firstTask = new PingTask();
            firstTask.setSeqNo(1);
            firstTask.setListener(this);
            // At a 100 ms interval each task pings every 200 ms, and the second task starts 100 ms
            // after the first, so together they probe every 100 ms.
            if (heartbeatInterval == 100) {
                firstTask.setInterval(heartbeatInterval * 2);
            } else {
                firstTask.setInterval(heartbeatInterval);
            }
            firstTask.setTimeout(heartbeatTimeout);
            firstTask.setTargetIp(targetIp);
            firstTask.prepare();
            sendEmptyMessage(22);
        }

        // at a 100 ms interval a second task, started one interval later, pings in between
        if (secondTask == null && heartbeatInterval == 100) {
            secondTask = new PingTask();
            secondTask.setSeqNo(2);
            secondTask.setListener(this);
            if (heartbeatInterval == 100) {
                secondTask.setInterval(heartbeatInterval * 2);
            } else {
                secondTask.setInterval(heartbeatInterval);
            }
            secondTask.setTimeout(heartbeatTimeout);
            secondTask.setTargetIp(targetIp);
            secondTask.prepare();
            sendEmptyMessageDelayed(23, heartbeatInterval);
        }
    }

    private void ensureCaches() {
        if (preCache == null) {
            preCache = new IntList(cacheCapacity);
        }
        if (preDelays == null) {
            preDelays = new FloatList(cacheCapacity);
        }
        if (currentCache == null) {
            currentCache = new IntList(cacheCapacity);
        }
        if (currentDelays == null) {
            currentDelays = new FloatList(cacheCapacity);
        }
    }

    /**
     * The first run after samples arrive only moves the current lists into the pre lists. Later
     * runs report the pre lists and then move the newer samples in, so each report lags one
     * interval and late replies can still fill zero slots before they are reported.
     */
    private void analyzeCache() {
        ensureCaches();
        synchronized (lock) {
            if (preDelays.isEmpty()) {
                if (!currentDelays.isEmpty()) {
                    preUploadCurrentCache();
                }
            } else {
                if (!preDelays.isEmpty()) {
                    String result = buildReport();
                    // buildReport returns "" only for empty preDelays, which this branch has
                    // already ruled out.
                    if (!result.equals("")) {
                        EventManager.getInstance().postMessage(42, result);
                        updateRecordTime();
                        if (!currentDelays.isEmpty()) {
                            preUploadCurrentCache();
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, preDelays [10, 0, 30, 0] gives zeroCount 2 and sum 40, so the lost rate is 50.0
     * and the average delay is 40 / 2 = 20.0. With avgDelayThreshold 25, overThreshold is 1, and
     * (2 + 1) / 4 = 0.75 is compared with overThresholdRate. lossRate is compared with the
     * fraction 0.5, not with the percentage.
     */
    private String buildReport() {
        ensureCaches();
        String result;
        if (preDelays.isEmpty()) {
            return "";
        }
        int size = preDelays.getSize();
        int zeroCount = 0;
        int overThreshold = 0;
        float sum = 0f;
        float value;
        for (int i = 0; i < size; i++) {
            if (preDelays.getValue(i) == 0) {
                zeroCount++;
            } else {
                sum += preDelays.getValue(i);
                if (preDelays.getValue(i) > avgDelayThreshold) {
                    overThreshold++;
                }
            }
        }
        value = zeroCount / (float) size;
        info.setLostRate(NumberUtil.roundToTwoDecimals(100 * value));
        if (size != zeroCount) {
            info.setAvgDelay(NumberUtil.roundToTwoDecimals(sum / (size - zeroCount)));
        }
        info.setDelayList(preDelays.toString());
        result = info.toString();
        Logger2.debug("HeartbeatThread analysis: size=%d, %s", size, result);
        // The rates and timestamp are cleared after serialising so that the next report does not
        // inherit them. If every probe is lost, the average delay stays at this 0.
        info.setLostRate(0F);
        info.setAvgDelay(0F);
        info.setTimestamp(0L);

        preCache.clear();
        preDelays.clear();

        if (value > lossRate) {
            ReportManager.getInstance().reportDelay(targetIp);
        } else if (((float) (zeroCount + overThreshold) / size) > overThresholdRate) {
            ReportManager.getInstance().reportDelay(targetIp);
        }

        return result;
    }

    /**
     * Appends the current samples to the pre lists in order and empties the current lists. Returns
     * true only when something was moved. The timestamp is updated even when nothing was moved.
     */
    private boolean preUploadCurrentCache() {
        boolean result = false;
        ensureCaches();
        updateRecordTime();
        int size = Math.min(currentCache.getSize(), currentDelays.getSize());
        if (size != 0) {
            Logger2.debug("HeartbeatThread cache 2 preUpload.");
            for (int i = 0; i < size; i++) {
                preCache.add(currentCache.getValue(i));
                preDelays.add(currentDelays.getValue(i));
            }
            currentCache.clear();
            currentDelays.clear();
            result = true;
        }
        return result;
    }

    private void updateRecordTime() {
        if (info != null) {
            info.setTimestamp(System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Flushes both windows: it reports the pre lists, moves the current samples in and reports
     * again, so up to two reports are posted as 42. If transferCount is 0 the float division in
     * the loss log prints NaN.
     */
    private void reportTransfer() {
        ensureCaches();
        synchronized (lock) {
            if (preDelays.isEmpty()) {
                if (preUploadCurrentCache()) {
                    EventManager.getInstance().postMessage(42, buildReport());
                }
            } else {
                EventManager.getInstance().postMessage(42, buildReport());
                if (preUploadCurrentCache()) {
                    EventManager.getInstance().postMessage(42, buildReport());
                }
            }
            transferCount += lastSeq;
            Logger2.debug("HeartbeatThread transfer: " + transferCount);
            Logger2.debug("HeartbeatThread receive: " + receivedCount);
            Logger2.debug("HeartbeatThread loss: " + (((float) (transferCount - receivedCount)) / transferCount) * 100F);
        }
    }

    /**
     * Flushes both windows in the same way as reportTransfer but posts them as 60, which the event
     * handler only adds to its pending list without starting an upload.
     */
    private void reportLoss() {
        ensureCaches();
        synchronized (lock) {
            if (preDelays.isEmpty()) {
                if (preUploadCurrentCache()) {
                    EventManager.getInstance().postMessage(60, buildReport());
                }
            } else {
                EventManager.getInstance().postMessage(60, buildReport());
                if (preUploadCurrentCache()) {
                    EventManager.getInstance().postMessage(60, buildReport());
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                callback = (TimingListener) msg.obj;
                init();
                break;
            case 20:
                // Counters and nextSeq are reset only when a Bundle is attached, and a message
                // without one changes nothing.
                Bundle data = msg.peekData();
                if (data != null) {
                    readConfig(data);
                    nextSeq = 1;
                    receivedCount = 0;
                    lastSeq = 0;
                    transferCount = 0;
                }
                break;
            case 21:
                startTasks();
                break;
            case 22:
                if (firstTask != null) {
                    executor.execute(firstTask);
                }
                break;
            case 23:
                if (secondTask != null) {
                    executor.execute(secondTask);
                }
                break;
            case 30:
                parseResponse(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            case 40:
                // Clearing the queue first drops the pending 50, 22, 23 and unparsed 30 messages,
                // so no analysis or ping result runs between the flush and stopTasks.
                removeCallbacksAndMessages(null);
                reportTransfer();
                stopTasks();
                break;
            case 41:
                removeCallbacksAndMessages(null);
                reportLoss();
                // Unlike message 40, lastSeq is added to transferCount after the flush.
                transferCount += lastSeq;
                stopTasks();
                break;
            case 50:
                // periodic analysis, rescheduled every analysis interval
                sendMessageDelayed(obtainMessage(50), analysisInterval);
                analyzeCache();
                break;
            case 60:
                removeCallbacksAndMessages(null);
                stopHeartbeat();
                break;
        }
    }

    @Override
    public void onHeartBeatFinish(int seqNo, String result) {
        sendMessage(obtainMessage(30, secondTask == null ? 0 : 1, seqNo, result));
    }
}
