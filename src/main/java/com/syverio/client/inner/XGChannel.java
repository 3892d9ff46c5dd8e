package com.syverio.client.inner;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;

/**
 * A channel, com.syverio.client.<channelId>.impl.XGChannelImpl, that SYVERIO creates and calls.
 * Every channel has an id, login and pay; the other calls do nothing unless the channel overrides
 * them, but exit, which tells the game to show its own exit dialog when this is the login channel.
 * Generic methods are public String m(String customInfo, XGGenericCallBack back, String uniqueId),
 * named by isMethodSupported.
 */
public abstract class XGChannel {

	/**
	 * null until SYVERIO.setUserCallBack runs.
	 */
	protected UserCallBack mUserCallBack;

	public void setUserCallBack(UserCallBack userCallBack) {
		mUserCallBack = userCallBack;
	}

	/**
	 * Must equal this channel's id in the config, or exit's login-channel check never matches.
	 */
	public abstract String getChannelId();

	public abstract void login(Activity activity, String customInfo);

	public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

	public void bindAccount(Activity activity, String customInfo) {
	}

	/**
	 * The default supports no method, so SYVERIO.callMethod returns null until a subclass names
	 * its methods.
	 */
	public boolean isMethodSupported(String methodName) {
		return false;
	}

	/**
	 * false by default, meaning the channel does not share.
	 */
	public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		return false;
	}

	public void exit(Activity activity, ExitCallBack exitCallBack, String customInfo) {
		// Only the login channel answers, so with the default exit on every channel the game gets
		// onNoChannelExiter once.
		if (XGChannelUtil.isLoginChannel(getChannelId()) && exitCallBack != null) {
			exitCallBack.onNoChannelExiter();
		}
	}

	public void releaseResource(Activity activity, String customInfo) {
	}

	public void onCreate(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
	}

	public void onRoleLevelup(RoleInfo roleInfo) {
	}

	public void onEnterGame(RoleInfo roleInfo) {
	}
}
