package com.cyrano.speechrecognition;

import java.util.UUID;

/**
 * Receives the session's encoded audio, one Opus packet at a time.
 */
interface ResultListener {
    /**
     * Called synchronously from AudioStage.feed, once per complete frame.
     */
    void onResult(UUID session, byte[] packet);
}
