package com.cyrano.speechrecognition;

/**
 * One step of recognition; the pipeline calls each stage in order.
 */
interface RecognitionStage {
    void start();

    /**
     * Only the first size bytes of data are valid.
     */
    void feed(byte[] data, int size, int frequency);

    void stop();
}
