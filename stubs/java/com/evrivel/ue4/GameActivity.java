// Stand-in for the UE4 engine's GameActivity: the running game Activity that the plug-ins call.
// It loads the engine's native stand-in (stubs/ue4), whose natives report what the engine receives
// through android.util.Log with the tag "Engine", and forwards its lifecycle to the plug-ins.
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mi.ak.HeadImage.HeadPictureUpload;
import com.mi.msg.MiMsgAdapter;
import com.syverio.client.api.SYVERIO;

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
		GameCallBack gameCallBack = new GameCallBack();
		SYVERIO.getInstance().setUserCallBack(gameCallBack);
		SYVERIO.getInstance().setXgGenericCallBack(gameCallBack);
		SYVERIO.getInstance().onCreate(this);
		MiMsgAdapter.CreateMiMsg(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SYVERIO.getInstance().onResume(this);
		MiMsgAdapter.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SYVERIO.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MiMsgAdapter.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SYVERIO.getInstance().onActivityResult(this, requestCode, resultCode, data);
		if (requestCode == HeadPictureUpload.HEAD_PIC_ID && resultCode == RESULT_OK) {
			HeadPictureUpload.OnHeadPicture(requestCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SYVERIO.getInstance().onDestroy(this);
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
