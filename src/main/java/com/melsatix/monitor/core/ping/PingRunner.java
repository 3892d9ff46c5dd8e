/*
 * Builds a ping command from the fields, runs it once on whatever thread calls run, keeps the rtt
 * summary line from the output, and passes the exit status and that line to the listener as a
 * PingStat. Set host and listener before run; without a listener the ping still runs but nothing
 * is reported.
 */
package com.melsatix.monitor.core.ping;

import com.melsatix.monitor.entity.PingStat;
import com.melsatix.monitor.util.LineReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one bounded ping and reports a PingStat to the listener. With defaults the command is "ping
 * -s 16 -w 3 -c 3 <host>", and " -t 30" is added when useTtl is set.
 */
public class PingRunner implements Runnable {

    private boolean useTtl = false;
    private int count = 3;
    private int ttl = 30;
    private String host;
    private PingListener listener;
    private int waitSeconds = 3;

    /**
     * Normally the result is ping's exit status from waitFor, and it becomes -1 when reading or
     * waiting throws.
     */
    private int ping() {
        int result = 0;
        LineReader reader = null;
        Process process = null;
        String command = "ping" + " -s " + 16;
        command += " -w " + waitSeconds;
        command += " -c " + count;
        if (useTtl) {
            command += " -t " + ttl;
        }
        command += " " + host;
        // Stays empty if an exception comes before any line is read, and ends as null when the
        // output has no rtt line; in both cases no average is parsed.
        String rttLine = "";
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                parseAndNotify(-1, null);
                return result;
            }
            reader = new LineReader(new InputStreamReader(process.getInputStream()));
            // read up to the summary line that starts with "rtt"
            while ((rttLine = reader.readLine()) != null) {
                if (rttLine.startsWith("rtt")) {
                    break;
                }
            }
            reader.close();
            // The exit status is read only after the reader stops; with -w, ping ends by itself
            // within waitSeconds.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = -1;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        parseAndNotify(result, rttLine);
        return result;
    }

    /**
     * Builds a new PingStat on each call and does nothing without a listener.
     */
    private void parseAndNotify(int status, String rttLine) {
        if (listener != null) {
            PingStat stat = new PingStat();
            if (rttLine != null && (!rttLine.equals(""))) {
                String regex = "(\\d+\\.{0,1}\\d+)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(rttLine);
                if (matcher.find()) {
                    stat.setAvg(matcher.group());
                } else {
                    stat.setAvg("0");
                }
                if (matcher.find()) {
                    stat.setAvg(matcher.group());
                } else {
                    stat.setAvg("0");
                }
            }
            // The status is copied as it came, so 0 is a successful ping exit and -1 is a failure
            // to run or read it.
            stat.setStatus(status);
            // ttl is filled in whether or not -t was passed.
            stat.setTtl(ttl);
            listener.onPingFinish(stat);
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(PingListener listener) {
        this.listener = listener;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    @Override
    public void run() {
        ping();
    }

    public interface PingListener {
        void onPingFinish(PingStat stat);
    }

}
