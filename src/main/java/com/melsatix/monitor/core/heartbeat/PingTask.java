/*
 * Runs the system ping command as a long-lived heartbeat and passes each output line after the
 * first to notifyFinish. prepare must run first, since performPing runs the command string that
 * prepare builds from the interval, timeout and target.
 */
package com.melsatix.monitor.core.heartbeat;

import com.melsatix.monitor.util.LineReader;
import com.melsatix.monitor.util.Logger2;

import java.io.IOException;
import java.io.InputStreamReader;

class PingTask extends HeartbeatTask {

    @Override
    void prepare() {
        buffer.setLength(0);
        buffer.append("ping").append(" ");
        // Milliseconds become seconds, so an interval of 5000 and a timeout of 1000 give "ping -i
        // 5.0 -W 1.0 -s 16 " followed by the target.
        buffer.append("-i").append(" ").append(interval / 1000.0f).append(" ");
        buffer.append("-W").append(" ").append(timeout / 1000.0f).append(" ");
        buffer.append("-s").append(" ").append(16).append(" ");
        buffer.append(targetIp);
        command = buffer.toString();
        Logger2.debugFormat("Heartbeat task:%d, command : %s", seqNo, command);
    }

    @Override
    void performPing() {
        // While a ping is active, running makes a second call return at once instead of starting
        // another process.
        if (!running) {
            Thread.currentThread().setName("HeartbeatTask-" + seqNo);
            running = true;
            process = null;
            LineReader reader = null;
            try {
                process = Runtime.getRuntime().exec(command);
                if (process == null) {
                    Logger2.warn("Heartbeat process start failed.");
                    return;
                }
                reader = new LineReader(new InputStreamReader(process.getInputStream()));
                String line;
                // skip the header line of the ping output
                reader.readLine();
                // No -c is passed, so this reads until ping exits or running is cleared; the flag
                // is checked only as each line arrives.
                while ((line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    notifyFinish(line);
                }
                reader.close();
            } catch (IOException e) {
                // cleanup happens in the finally block
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (process != null) {
                        // Destroying the process ends ping when the loop stopped early.
                        process.destroy();
                        process = null;
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

}
