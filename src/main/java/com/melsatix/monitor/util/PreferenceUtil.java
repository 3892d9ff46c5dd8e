/*
 * Stores strings in the private net_monitor preferences file. get and put cast their Object
 * arguments to String, so other types throw ClassCastException. put's apply updates memory at once
 * and writes to disk in the background.
 */
package com.melsatix.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写（字符串值）
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "net_monitor";

    public static Object get(Context context, String key, Object defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, (String) value);
        editor.apply();
    }
}
