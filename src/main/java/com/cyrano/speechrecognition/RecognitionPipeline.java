/*
 * Sends each lifecycle call to an ordered list of stages that the constructor builds once: an
 * optional preflight stage, then audio, then reporting. start, feed and stop each walk the list in
 * that order, so preflight sees every chunk before the audio stage does. Only feed locks the
 * pipeline, so concurrent feeds are serialized and each chunk reaches all stages before the next
 * one starts.
 */
package com.cyrano.speechrecognition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

class RecognitionPipeline implements RecognitionStage {
    private final List<RecognitionStage> handlers = new ArrayList<>();

    public RecognitionPipeline(UUID session,
                            RecognitionParams params,
                            ResultListener listener,
                            ErrorReporter reporter) {
        // The preflight stage only runs when its configuration is present
        if (params.getPreflightConfig() != null && params.getPreflightConfig().length() > 0)
            handlers.add(new PreflightStage(session, params, false));

        handlers.add(new AudioStage(session, params, listener, reporter));
        handlers.add(new ReportingStage(session, params, reporter));
    }

    @Override
    public void start() {
        Iterator<RecognitionStage> iter = handlers.iterator();
        while (iter.hasNext())
            iter.next().start();
    }

    @Override
    public void feed(byte[] data, int size, int frequency) {
        synchronized (this) {
            Logger.log("The %d-th length %d.", frequency, size);
            Iterator<RecognitionStage> iter = handlers.iterator();
            while (iter.hasNext())
                iter.next().feed(data, size, frequency);
        }
    }

    @Override
    public void stop() {
        Iterator<RecognitionStage> iter = handlers.iterator();
        while (iter.hasNext())
            iter.next().stop();
    }
}
