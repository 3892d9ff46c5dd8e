/*
 * Counts feed calls and their byte sizes without reading the data, and hands the totals to the
 * reporter on stop.
 */
package com.cyrano.speechrecognition;

import java.util.UUID;

/**
 * Runs last: counts the session's chunks and bytes and reports them at stop.
 */
class ReportingStage implements RecognitionStage {
    private final UUID session;
    private final ErrorReporter reporter;
    private int chunks;
    private long bytes;

    public ReportingStage(UUID session, RecognitionParams params, ErrorReporter reporter) {
        this.session = session;
        this.reporter = reporter;
    }

    @Override
    public void start() {
        // Zeroing here means a reused stage reports only its latest session.
        chunks = 0;
        bytes = 0;
    }

    @Override
    public void feed(byte[] data, int size, int frequency) {
        chunks++;
        bytes += size;
    }

    @Override
    public void stop() {
        reporter.onReport(session, chunks, bytes);
    }
}
