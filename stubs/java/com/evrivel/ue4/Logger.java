// Stand-in for the UE4 engine's Java Logger: a tagged debug log.
package com.evrivel.ue4;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		Log.d(tag, message);
	}
}
