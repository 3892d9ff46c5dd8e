package com.melsatix.monitor.core;

/**
 * 计时器监听
 */
public interface TimingListener {

    /**
     * 计时开起
     */
    void start(long timestamp);

    /**
     * 计时结束
     */
    void finish(long timestamp);
}
