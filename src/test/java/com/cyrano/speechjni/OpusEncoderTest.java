/*
 * Loads the native library, then encodes one 20 ms frame of a 440 Hz tone (320 samples at 16 kHz
 * mono). The result must be a single packet of 2 to 128 bytes, and a 100-sample buffer must be
 * refused.
 */
package com.cyrano.speechjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrano.speechrecognition.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;

@RunWith(GameServerRunner.class)
public class OpusEncoderTest {

    @Test
    public void encodesAFrameIntoOnePacketAndRefusesOtherSizes() {
        System.loadLibrary(BuildConfig.SO_NANE);
        OpusEncoder encoder = new OpusEncoder(16000, 1);
        short[] tone = new short[320];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        byte[] packet = encoder.Encode(tone);
        assertTrue(packet.length > 1 && packet.length <= 128);
        // The packet's first byte: one mono frame.
        assertEquals(0, packet[0] & 0x07);
        // 100 samples is not a frame size the encoder takes at 16 kHz, so Encode returns null.
        assertNull(encoder.Encode(new short[100]));
        encoder.Release();
    }
}
