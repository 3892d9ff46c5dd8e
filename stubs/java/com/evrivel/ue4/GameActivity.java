// Stand-in for the UE4 engine's GameActivity: the running game Activity that the plug-ins call.
// It loads the engine's native stand-in (stubs/ue4), whose natives report what the engine receives
// through android.util.Log with the tag "Engine", and forwards its lifecycle to the plug-ins.
package com.evrivel.ue4;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

public class GameActivity extends Activity {

	static {
		System.loadLibrary("UE4");
	}

	private static GameActivity sInstance;

	public static GameActivity Get() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	public boolean isApplicationAvilible(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public native void nativeVirtualKeyboardResult(boolean update, String contents);

	public native void doFreshQuestionnaire(String name);

	public native void doFinishQuestionnaire(String giftInfo);
}
