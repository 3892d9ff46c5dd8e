/*
 * Runs one route trace at a time toward a host, passes each discovered hop to a TraceListener,
 * then signals completion. startTraceRoute uses the native library when both useJni and
 * MonitorController's JNI flag are set. Otherwise, or if the native call fails, it uses a Java
 * loop that runs ping with rising TTL values and parses the output. Hops from that loop and from
 * the public traceUpdate callback both go through reportHop, which drops unanswered hops and
 * anything that arrives after running was cleared. traceFinish clears running and notifies the
 * listener.
 */
package com.melsatix.monitor.core;

import com.melsatix.monitor.entity.HopResult;
import com.melsatix.monitor.util.LineReader;
import com.melsatix.monitor.util.Logger2;
import com.melsatix.monitor.util.NumberUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路线追踪管理
 */
public class TraceRouteManager {

    private static volatile TraceRouteManager instance = null;

    /** 是否采用C库进行traceroute */
    private boolean useJni = true;
    /** 是否正在执行traceRoute */
    private boolean running = false;
    /** TraceRoute执行结果监听器 */
    private TraceListener listener;

    public static TraceRouteManager getInstance() {
        if (instance == null) {
            synchronized (TraceRouteManager.class) {
                if (instance == null) {
                    instance = new TraceRouteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 析构；C库只在加载成功时释放
     */
    public void destroy() {
        // Clearing running stops the Java loop before its next TTL and makes reportHop drop late
        // hops; releaseNative runs only while the JNI flag is set.
        running = false;
        if (MonitorController.getInstance().getJniEnabled()) {
            releaseNative();
        }
    }

    /**
     * 设置监听
     */
    public void setListener(TraceListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否采用JNI探测<br/>
     * 默认是true，采用C来做，C无法接管则用Java接管
     */
    public void setUseJNI(boolean useJni) {
        this.useJni = useJni;
    }

    /**
     * 开始trace
     */
    public void startTraceRoute(final String host) {
        // running prevents overlapping traces; only traceFinish or destroy clears it.
        if (running) {
            Logger2.warn("TraceRoute already running.");
            return;
        }
        running = true;
        // If the native call throws, the same host is traced in Java instead; the native return
        // code is not checked.
        if (useJni && MonitorController.getInstance().getJniEnabled()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                startJNITraceRoute(host);
            } catch (Exception e) {
                Logger2.warn("调用Java模拟TraceRoute");
                runJavaTraceRoute(host);                   //使用java接管
            }
        } else {
            runJavaTraceRoute(host);                       //使用java接管
        }
    }

    /**
     * java语言实现的trace route
     */
    private void runJavaTraceRoute(String host) {
        // A host starting with '-' is refused so ping cannot read it as an option; a refusal still
        // ends with traceFinish, so running is cleared and the listener is told.
        if (host == null || host.startsWith("-")) {
            traceError(-1, "Java Trace invalid host");
            traceFinish();
            return;
        }
        // The first pattern captures the address after "From ", which ping prints when an
        // intermediate router answers; the second captures the name after "from " in a normal echo
        // reply, meaning the target itself answered.
        Pattern ipPattern = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
        Pattern hostPattern = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
        Matcher ipMatcher = ipPattern.matcher("");
        Matcher hostMatcher = hostPattern.matcher("");

        int ttl = 1;
        boolean finished = false;
        LineReader reader = null;
        Process process = null;
        // TTL runs from 1 up to at most 29, one ping per TTL, and the loop stops early once
        // running is cleared.
        while (ttl < 30 && running) {
            String trace = "";
            String traceIp;
            // Sends one 16-byte probe with a one-second deadline at the current TTL; the command
            // is passed as an array, so no shell parses the host.
            String[] cmd = {"ping", "-c", "1", "-s", "16", "-w", "1", "-t", String.valueOf(ttl), host};
            long startTime = System.currentTimeMillis();
            try {
                process = Runtime.getRuntime().exec(cmd);
                reader = new LineReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Banner, summary and blank lines are dropped, and the remaining lines are
                    // joined with ';' into one string for matching.
                    if (!line.equals("") && !line.startsWith("PING ") && !line.startsWith("--- ")
                            && !line.contains("1 packets transmitted") && !line.contains("rtt min/avg/max/")) {
                        trace += line + ";";
                    }
                }
                long endTime = System.currentTimeMillis();
                reader.close();
                reader = null;
                process.waitFor();
                process.destroy();
                process = null;

                ipMatcher.reset(trace);
                if (ipMatcher.find()) {
                    traceIp = ipMatcher.group();
                } else {
                    hostMatcher.reset(trace);
                    if (hostMatcher.find()) {                       // traceIP -> hostname
                        traceIp = hostMatcher.group();
                        // An echo reply means the target answered, so the loop ends; because of
                        // the break, this last hop is never passed to reportHop.
                        finished = true;
                    } else {
                        // With no reply at this TTL the hop is marked ***, which reportHop skips,
                        // and the loop moves on to the next TTL.
                        traceIp = "***";
                    }
                }
                if (traceIp.equals(host)) {
                    finished = true;
                }
                if (finished) {
                    break;
                }
                // The delay is the wall time of the whole ping process in milliseconds, so 42 ms
                // is reported as 42.0.
                reportHop(ttl, traceIp, endTime - startTime);

            } catch (IOException e) {
                traceError(-1, "Java Trace IOException");
                break;
            } catch (InterruptedException e) {
                traceError(-1, "Java Trace InterruptedException");
                break;
            } finally {
                // After an exception the reader and process may still be open and are closed here;
                // on the normal path both were already closed and set to null.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception e) {
                }
            }
            ttl++;
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
        }
        traceFinish();
    }

    /**
     * 报告跳数
     *
     * @param ttl 当前ttl
     * @param host 当前host
     * @param delay 当前delay
     */
    private void reportHop(int ttl, String host, float delay) {
        if (running) {
            Logger2.debugFormat("Trace ttl:%d, ip:%s, delay:%.2f", ttl, host, delay);
            // Hops containing *** are skipped; every other hop reaches the listener as a
            // HopResult, if a listener is set.
            if (!host.equals("***") && !host.contains("***")) {
                HopResult result = new HopResult();
                result.setTtl(ttl);
                result.setIp(host);
                result.setDelay(delay);
                if (listener != null) {
                    listener.onTraceUpdate(result);
                }
            }
        }
    }

    public native int startJNITraceRoute(String host);

    public native void releaseNative();

    /**
     * 输出日志
     *
     * @param log 日志内容
     */
    public void tracePrint(String log) {
        Logger2.debug(log);
    }

    /**
     * 错误回调
     *
     * @param code 错误码
     * @param err  错误详情
     */
    public void traceError(int code, String err) {
        Logger2.error("Trace error: code=" + code + ", error=" + err);
    }

    /**
     * 路线结果更新回调
     *
     * @param ttl  当前ttl
     * @param ip   跳IP
     * @param time 耗时
     */
    public void traceUpdate(int ttl, String ip, int time) {
        try {
            // Splits time into whole thousands and the remainder, so 1234 gives 1 + 0.234, and
            // then applies NumberUtil.roundToTwoDecimals.
            float delay = NumberUtil.roundToTwoDecimals(time / 1000 + (time % 1000 / 1000.0F));
            // These marker strings are not addresses, so they are not reported as hops.
            if (!ip.equals("[LOCALHOST]") && !ip.equals("reply received") && !ip.equals("send failed")) {
                reportHop(ttl, ip, delay);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 路线结果结束回调
     */
    public void traceFinish() {
        Logger2.debug("Trace finish");
        // Clearing running allows the next startTraceRoute to proceed.
        running = false;
        if (listener != null) {
            listener.onTraceFinish();
        }
    }

    /**
     * 监听器回调
     */
    public interface TraceListener {

        /** 路线结果更新回调 */
        void onTraceUpdate(HopResult result);

        /** 路线结果结束回调 */
        void onTraceFinish();
    }
}
