/*
 * Wraps android.util.Log at four levels so every SDK message shares the tag XGSDK and can be
 * filtered together.
 */
package com.syverio.client.api.utils;

import android.util.Log;

/**
 * The channel SDK's log, tagged TAG.
 */
public class XGLog {
	public static final String TAG = "XGSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
