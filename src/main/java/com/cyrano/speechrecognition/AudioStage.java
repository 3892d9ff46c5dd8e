/*
 * Collects fed PCM bytes into one reusable frame array across feed calls and passes each full
 * frame to a native Opus encoder that lives from start to stop. Until start succeeds, and after
 * stop, feed discards its input. Encoding runs on the thread that calls feed, so the listener and
 * reporter are called on that thread.
 */
package com.cyrano.speechrecognition;

import com.cyrano.speechjni.OpusEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Turns the fed 16-bit little-endian PCM into Opus packets of 20 ms frames for the listener; a
 * frame left incomplete at stop is dropped. Failures go to the reporter.
 */
class AudioStage implements RecognitionStage {
    static {
        // Loads the native library named by BuildConfig.SO_NANE when the class initialises, before
        // start can build an Encoder.
        System.loadLibrary(BuildConfig.SO_NANE);
    }

    private final UUID session;
    private final RecognitionParams params;
    private final ResultListener listener;
    private final ErrorReporter reporter;
    private Encoder encoder;
    private byte[] frame;
    private int frameSize;

    /** Release is protected, so the stage frees the encoder through this subclass. */
    private static class Encoder extends OpusEncoder {
        Encoder(int sampleRate, int channel) {
            super(sampleRate, channel);
        }

        void release() {
            Release();
        }
    }

    public AudioStage(UUID session, RecognitionParams params, ResultListener listener, ErrorReporter reporter) {
        this.session = session;
        this.params = params;
        this.listener = listener;
        this.reporter = reporter;
    }

    @Override
    public void start() {
        try {
            // A rejected sample rate or channel count is reported and leaves encoder null, so feed
            // ignores the session's audio.
            encoder = new Encoder(params.getSampleRate(), params.getChannels());
        } catch (IllegalArgumentException e) {
            reporter.onError(session, e);
            return;
        }
        // This is the byte count of 20 ms of 16-bit audio. At 16000 Hz mono it is 16000/50 = 320
        // samples, times 1 channel, times 2 bytes = 640.
        frame = new byte[params.getSampleRate() / 50 * params.getChannels() * 2];
        frameSize = 0;
    }

    @Override
    public void feed(byte[] data, int size, int frequency) {
        if (encoder == null)
            return;
        for (int i = 0; i < size; i++) {
            // Bytes past a full frame start the next one. With 640-byte frames, a 1000-byte chunk
            // encodes one frame and keeps 360 bytes for the next call.
            frame[frameSize++] = data[i];
            if (frameSize == frame.length) {
                encodeFrame();
                frameSize = 0;
            }
        }
    }

    private void encodeFrame() {
        short[] pcm = new short[frame.length / 2];
        ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        byte[] packet = encoder.Encode(pcm);
        if (packet == null)
            reporter.onError(session, new IOException("Opus could not encode the frame"));
        else
            listener.onResult(session, packet);
    }

    @Override
    public void stop() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
