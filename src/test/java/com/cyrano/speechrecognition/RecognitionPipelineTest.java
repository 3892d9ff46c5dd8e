/*
 * Drives RecognitionPipeline end to end. The run helper builds a pipeline whose listeners append
 * to the shared events list. It feeds a generated 440 Hz tone in three 1000-byte chunks between
 * start and stop, and returns the "SpeechRecognition" log with the session id replaced by S. Three
 * configurations are checked: a parameter string that adds preflight lines, an empty one that logs
 * only the chunks, and a sample rate the audio stage rejects.
 */
package com.cyrano.speechrecognition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(GameServerRunner.class)
public class RecognitionPipelineTest {

    /**
     * Shared by all runs in the test, so it is cleared before each later run.
     */
    private final List<String> events = new ArrayList<String>();

    /** Feeds a 440 Hz tone of 16-bit PCM in three chunks of 1000 bytes; returns the debug log. */
    private List<String> run(UUID session, RecognitionParams params) {
        ShadowLog.clear();
        RecognitionPipeline pipeline = new RecognitionPipeline(session, params, new ResultListener() {
            @Override
            public void onResult(UUID s, byte[] packet) {
                // == compares identity, so the packet counts only if the pipeline hands back the
                // same UUID object.
                events.add("packet " + (s == session && packet.length > 0));
            }
        }, new ErrorReporter() {
            @Override
            public void onError(UUID s, Exception error) {
                events.add("error " + error.getMessage());
            }

            @Override
            public void onReport(UUID s, int chunks, long bytes) {
                events.add("report " + chunks + " " + bytes);
            }
        });
        byte[] pcm = new byte[3000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / params.getSampleRate()));
            // Little-endian 16-bit PCM: low byte first, then the high byte from the arithmetic
            // shift.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        pipeline.start();
        for (int n = 1; n <= 3; n++)
            pipeline.feed(Arrays.copyOfRange(pcm, (n - 1) * 1000, n * 1000), 1000, n);
        pipeline.stop();
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechRecognition"))
            log.add(item.msg.replace(session.toString(), "S"));
        return log;
    }

    @Test
    public void stagesTurnFedPcmIntoPacketsAndReportTheSession() {
        // 3000 bytes at 16 kHz mono make four 20 ms frames; the rest is dropped at stop.
        assertEquals(Arrays.asList("Preflight S with vad=on.", "The 1-th length 1000.", "The 2-th length 1000.",
                "The 3-th length 1000.", "Preflight S done."), run(UUID.randomUUID(), new RecognitionParams(16000, 1, "vad=on")));
        assertEquals(Arrays.asList("packet true", "packet true", "packet true", "packet true", "report 3 3000"), events);

        events.clear();
        assertEquals(Arrays.asList("The 1-th length 1000.", "The 2-th length 1000.", "The 3-th length 1000."),
                run(UUID.randomUUID(), new RecognitionParams(16000, 1, "")));
        // Only the count is checked: the empty parameter string changes the log, not the number of
        // events.
        assertEquals(5, events.size());

        // Opus takes no 44.1 kHz: the audio stage's failure reaches the reporter.
        events.clear();
        run(UUID.randomUUID(), new RecognitionParams(44100, 1, null));
        assertEquals(Arrays.asList("error invalid argument", "report 3 3000"), events);
    }
}
