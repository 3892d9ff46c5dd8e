/*
 * ThreadFactory for the monitor's worker threads. Each thread is named from a per-factory prefix
 * plus a counter, placed in the security manager's group or otherwise the caller's group, and
 * forced to be non-daemon with normal priority.
 */
package com.melsatix.monitor.core;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 检测业务线程
 */
public class NetMonitorThreadFactory implements ThreadFactory {

    /**
     * Shared by all factories, but only the no-argument constructor takes a number, so the first
     * such factory names its threads NetMonitor-1-thread-1, -2 and so on.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public NetMonitorThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "NetMonitor-" + poolNumber.getAndIncrement() + "-thread-";
    }

    public NetMonitorThreadFactory(String name) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "NetMonitor-" + name + "-thread-";
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement());
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
