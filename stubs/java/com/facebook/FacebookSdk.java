// Stand-in for the Facebook Android SDK (4.x): SDK initialisation. The application id comes from
// the manifest's meta-data com.facebook.sdk.ApplicationId, as in the real SDK.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static Context sContext;
	private static String sApplicationId;

	public static synchronized boolean isInitialized() {
		return sContext != null;
	}

	public static synchronized void sdkInitialize(Context context) {
		sContext = context.getApplicationContext();
		try {
			ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
			sApplicationId = info.metaData == null ? null : info.metaData.getString(APPLICATION_ID_PROPERTY);
		} catch (PackageManager.NameNotFoundException e) {
			sApplicationId = null;
		}
	}

	/**
	 * Does nothing here, while the SDK clears its set of enabled logging behaviours.
	 */
	public static void clearLoggingBehaviors() {
	}

	public static synchronized Context getApplicationContext() {
		if (sContext == null) {
			// The SDK throws its subclass FacebookSdkNotInitializedException at this point.
			throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
		}
		return sContext;
	}

	public static synchronized String getApplicationId() {
		getApplicationContext();
		return sApplicationId;
	}
}
