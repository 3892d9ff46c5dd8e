package com.cyrano.speechrecognition;

import java.util.UUID;

/**
 * Runs first, only when the params carry a preflight configuration: logs the session's
 * configuration at start and its end at stop, and each chunk when verbose.
 */
class PreflightStage implements RecognitionStage {
    private final UUID session;
    private final RecognitionParams params;
    private final boolean verbose;

    public PreflightStage(UUID session, RecognitionParams params, boolean verbose) {
        this.session = session;
        this.params = params;
        this.verbose = verbose;
    }

    @Override
    public void start() {
        // A null config is printed as "null".
        Logger.log("Preflight %s with %s.", session, params.getPreflightConfig());
    }

    @Override
    public void feed(byte[] data, int size, int frequency) {
        // The frequency argument is logged as the chunk label, and the data is not looked at.
        if (verbose)
            Logger.log("Preflight %s chunk %d.", session, frequency);
    }

    @Override
    public void stop() {
        Logger.log("Preflight %s done.", session);
    }
}
