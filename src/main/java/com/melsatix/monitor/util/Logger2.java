/*
 * Sends log lines to Android Log under one tag. The debug methods print only while enabled is true
 * and run String.format only then, so formatting costs nothing when off. warn, error and
 * logException always log.
 */
package com.melsatix.monitor.util;

import android.util.Log;

import java.util.Locale;

public class Logger2 {
    // TAG
    private static final String TAG = "NetMonitor";
    // 日志打印开关,发布时请关闭
    public static boolean enabled = false;

    public static void debug(String str) {
        if (enabled) {
            Log.d(TAG, str);
        }
    }

    public static void debug(String format, Object... args) {
        debugFormat(format, args);
    }

    public static void debugFloat(String format, float value) {
        if (enabled) {
            // Formatting uses the device locale, so in some locales %f prints a comma as the
            // decimal separator, e.g. 1,500000 for 1.5.
            Log.d(TAG, String.format(Locale.getDefault(), format, value));
        }
    }

    public static void debugInt(String format, int value) {
        if (enabled) {
            Log.d(TAG, String.format(Locale.getDefault(), format, value));
        }
    }

    public static void debugIntFloat(String format, int value0, float value1) {
        if (enabled) {
            Log.d(TAG, String.format(Locale.getDefault(), format, value0, value1));
        }
    }

    public static void debugIntIntFloat(String format, int value0, int value1, float value2) {
        if (enabled) {
            Log.d(TAG, String.format(Locale.getDefault(), format, value0, value1, value2));
        }
    }

    public static void debugIntObject(String format, int value0, Object value1) {
        if (enabled) {
            Log.d(TAG, String.format(Locale.getDefault(), format, value0, value1.toString()));
        }
    }

    public static void logException(String hint, Exception e) {
        Log.e(TAG, hint, e);
    }

    public static void debugFormat(String format, Object... args) {
        if (enabled) {
            Log.d(TAG, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void warn(String hint) {
        Log.w(TAG, hint);
    }

    public static void error(String hint) {
        Log.e(TAG, hint);
    }
}
