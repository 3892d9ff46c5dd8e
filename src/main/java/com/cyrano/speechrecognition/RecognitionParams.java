package com.cyrano.speechrecognition;

/**
 * Settings shared by the stages: the audio format of the fed 16-bit PCM and the preflight
 * configuration (null or empty when there is no preflight).
 */
class RecognitionParams {
    /**
     * This is in Hz. AudioStage takes sampleRate / 50 samples per channel for each frame.
     */
    private final int sampleRate;
    /**
     * The frame size in bytes grows in proportion to this.
     */
    private final int channels;
    private final String preflightConfig;

    public RecognitionParams(int sampleRate, int channels, String preflightConfig) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.preflightConfig = preflightConfig;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public String getPreflightConfig() {
        return preflightConfig;
    }
}
