package com.cyrano.speechrecognition;

import android.util.Log;

/**
 * Debug log of the recognition, printf-style.
 */
class Logger {
    private static final String TAG = "SpeechRecognition";

    public static void log(String format, Object... args) {
        // The arguments must match the format, or String.format throws.
        Log.d(TAG, String.format(format, args));
    }
}
