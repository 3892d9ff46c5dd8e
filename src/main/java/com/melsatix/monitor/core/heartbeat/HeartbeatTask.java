/*
 * Base for a ping job run on an executor. The handler sets the target, interval, timeout and a
 * seqNo that identifies the task (1 or 2), then calls prepare(), and run() delegates to
 * performPing(). Subclasses pass output to notifyFinish, which forwards it with the seqNo to the
 * listener.
 */
package com.melsatix.monitor.core.heartbeat;

abstract class HeartbeatTask implements Runnable {

    interface OnHeartBeatFinishListener {
        void onHeartBeatFinish(int seqNo, String info);
    }

    String command = "";
    StringBuilder buffer = new StringBuilder(40);
    volatile String targetIp = "";
    volatile int seqNo = 1;
    volatile boolean running = false;
    volatile int interval = 1000;
    volatile int timeout = 1000;
    volatile OnHeartBeatFinishListener listener = null;
    Process process = null;

    /**
     * Clearing the listener here means that output from a ping still in flight is no longer
     * delivered after the handler stops the task.
     */
    void reset() {
        this.running = false;
        this.listener = null;
        this.buffer.setLength(0);
    }

    void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    void setInterval(int interval) {
        this.interval = interval;
    }

    void setTargetIp(String ip) {
        this.targetIp = ip;
    }

    void setListener(OnHeartBeatFinishListener listener) {
        this.listener = listener;
    }

    abstract void prepare();

    abstract void performPing();

    @Override
    public void run() {
        this.performPing();
    }

    void notifyFinish(String output) {
        if (listener != null) {
            listener.onHeartBeatFinish(seqNo, output);
        }
    }
}
