/*
 * Wraps a native encoder handle that either constructor creates from a sample rate, channel count,
 * complexity (default 4) and VBR flag (always 1). Encode hands PCM to the native encoder, which
 * writes into one reused buffer, then copies out the byte count it reports. Release passes the
 * handle to the native destroy call.
 */
package com.cyrano.speechjni;

public class OpusEncoder {
    private static final String TAG = "OpusEncoder";
    private static final int DEFAULT_VBR = 1;
    private static final int DEFAULT_COMPLEXITY = 4;

    private long mEncoder = 0;
    /**
     * Shared by every Encode call and holds at most 128 bytes, so the lock in Encode keeps one
     * call's output from being overwritten by another's.
     */
    private byte[] mEncodedBuffer = new byte[128];

    public OpusEncoder(int sampleRate, int channel) {
        mEncoder = create(sampleRate, channel, DEFAULT_COMPLEXITY, DEFAULT_VBR);
    }

    public OpusEncoder(int sampleRate, int channel, int complexity) {
        mEncoder = create(sampleRate, channel, complexity, DEFAULT_VBR);
    }

    public byte[] Encode(short[] rawPCM) {
        byte[] encoded = null;
        synchronized (this) {
            int size = encode(mEncoder, rawPCM, mEncodedBuffer);
            // A negative size from the native call leaves encoded null, so callers must handle a
            // null return.
            if (size >= 0) {
                encoded = new byte[size];
                System.arraycopy(mEncodedBuffer, 0, encoded, 0, size);
            }
        }
        return encoded;
    }

    protected void Release() {
        destroy(mEncoder);
    }

    protected static native long create(int rate, int channel, int complexity
                                        , int vbr);
    
    protected static native int encode(long handler, short[] rawPCM
                                       , byte[] out);

    protected static native void destroy(long handler);
}
