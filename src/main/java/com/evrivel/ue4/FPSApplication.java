/*
 * Application subclass that starts Tune tracking at process start, registers its activity
 * lifecycle callbacks on API 14 and up, logs memory callbacks and calls MiMsgAdapter.onDestroy on
 * terminate.
 */
package com.evrivel.ue4;

import android.os.Build;
import android.util.Log;

import com.mi.msg.MiMsgAdapter;
import com.tune.Tune;
import com.tune.ma.application.TuneActivityLifecycleCallbacks;
import com.syverio.client.api.XGApplication;

public class FPSApplication extends XGApplication {

	private static final String TAG = "UE4";

	@Override
	public void onCreate() {
		super.onCreate();
		Tune.init(this, "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY", true);
		// registerActivityLifecycleCallbacks exists only from API 14, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.d(TAG, "onTerminate");
		MiMsgAdapter.onDestroy();
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory");
		super.onTrimMemory(level);
	}

}
