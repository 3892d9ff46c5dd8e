// Stand-in for the Tune attribution SDK's activity lifecycle tracking: it tracks nothing.
package com.tune.ma.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Each lifecycle callback here has an empty body, so registering it records no sessions.
 */
public class TuneActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
