// Stand-in for the Facebook Android SDK (4.x): app-event logging. Nothing is sent; like the real
// SDK it needs the SDK initialised first.
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		FacebookSdk.getApplicationContext();
	}

	public static void deactivateApp(Context context) {
		FacebookSdk.getApplicationContext();
	}
}
