package com.cyrano.speechrecognition;

import java.util.UUID;

/**
 * Receives a stage's failures and the session's counts at its end.
 */
interface ErrorReporter {
    void onError(UUID session, Exception error);

    /**
     * The counts are summed by ReportingStage from its feed calls.
     */
    void onReport(UUID session, int chunks, long bytes);
}
