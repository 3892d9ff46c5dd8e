// Stand-in for the UE4 game's channel SDK callbacks, which its GameActivity sets on SYVERIO before
// the channels start: init, login and generic results, each reported with the tag "Engine" as the
// engine receives them.
package com.evrivel.ue4;

import android.util.Log;

import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;

public class GameCallBack implements UserCallBack, XGGenericCallBack {

	private static void engine(String line) {
		Log.d("Engine", line);
	}

	@Override
	public void onInitSuccess(int code, String msg, String channelCode) {
		engine("onInitSuccess(" + code + ", " + msg + ", " + channelCode + ")");
	}

	@Override
	public void onLoginSuccess(int code, String authInfo) {
		engine("onLoginSuccess(" + code + ", " + authInfo + ")");
	}

	@Override
	public void onLoginFail(int code, String msg, String channelCode) {
		engine("onLoginFail(" + code + ", " + msg + ", " + channelCode + ")");
	}

	@Override
	public void onLoginCancel(int code, String msg) {
		engine("onLoginCancel(" + code + ", " + msg + ")");
	}

	@Override
	public void onXGGenericCallBack(int code, String uniqueId, String msg) {
		engine("onXGGenericCallBack(" + code + ", " + uniqueId + ", " + msg + ")");
	}
}
