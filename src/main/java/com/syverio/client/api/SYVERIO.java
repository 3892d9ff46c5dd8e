/*
 * One instance, built on the first getInstance, holds the channels its constructor could
 * instantiate by reflection from XGChannelUtil's id list, kept in that list's order. Broadcast
 * calls walk every held channel in that order. login, bindAccount, share and callMethod use the
 * login channel id, and pay uses the given id or the configured pay id. A channel whose creation
 * failed is absent, so lookups of its id return null.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGChannel;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's entry to the channel SDK. Creates the channels that the config lists, by id
 * (com.syverio.client.<channelId>.impl.XGChannelImpl), and hands each call on: lifecycle, role and
 * exit calls to every channel, login, share and generic methods to the login channel, pay to the
 * pay channel or the one the call names.
 */
public class SYVERIO {

	private static SYVERIO instance;

	/**
	 * A LinkedHashMap keeps the config order for broadcasts. A repeated id replaces the earlier
	 * instance, which keeps its first position.
	 */
	private final Map<String, XGChannel> channels = new LinkedHashMap<String, XGChannel>();
	private XGGenericCallBack xgGenericCallBack;

	public static synchronized SYVERIO getInstance() {
		if (instance == null) {
			instance = new SYVERIO();
		}
		return instance;
	}

	private SYVERIO() {
		for (String channelId : XGChannelUtil.getChannelIds()) {
			try {
				// The id abc loads com.syverio.client.abc.impl.XGChannelImpl through its
				// no-argument constructor. A missing class, a failing constructor, or a class that
				// is not an XGChannel is logged and skipped, and the remaining ids are still
				// tried.
				channels.put(channelId, (XGChannel) Class.forName(
						"com.syverio.client." + channelId + ".impl.XGChannelImpl").newInstance());
			} catch (Exception e) {
				XGLog.e("create channel " + channelId + " failed. Exception is " + e);
			}
		}
	}

	private XGChannel getLoginChannel() {
		// Returns null when the configured login id has no created channel.
		return channels.get(XGChannelUtil.getLoginChannelId());
	}

	/**
	 * Pushed to each channel at call time; the set of channels is fixed by the constructor, so
	 * later calls reach the same ones.
	 */
	public void setUserCallBack(UserCallBack userCallBack) {
		for (XGChannel channel : channels.values()) {
			channel.setUserCallBack(userCallBack);
		}
	}

	/**
	 * Kept here, not on the channels. callMethod passes it into each reflective call.
	 */
	public void setXgGenericCallBack(XGGenericCallBack xgGenericCallBack) {
		this.xgGenericCallBack = xgGenericCallBack;
	}

	public XGGenericCallBack getXgGenericCallBack() {
		return xgGenericCallBack;
	}

	public void onCreate(Activity activity) {
		for (XGChannel channel : channels.values()) {
			channel.onCreate(activity);
		}
	}

	public void onResume(Activity activity) {
		for (XGChannel channel : channels.values()) {
			channel.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		for (XGChannel channel : channels.values()) {
			channel.onPause(activity);
		}
	}

	public void onDestroy(Activity activity) {
		for (XGChannel channel : channels.values()) {
			channel.onDestroy(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		for (XGChannel channel : channels.values()) {
			channel.onActivityResult(activity, requestCode, resultCode, intent);
		}
	}

	public void onEnterGame(RoleInfo roleInfo) {
		for (XGChannel channel : channels.values()) {
			channel.onEnterGame(roleInfo);
		}
	}

	public void onRoleLevelup(RoleInfo roleInfo) {
		for (XGChannel channel : channels.values()) {
			channel.onRoleLevelup(roleInfo);
		}
	}

	public void exit(Activity activity, ExitCallBack exitCallBack, String customInfo) {
		for (XGChannel channel : channels.values()) {
			channel.exit(activity, exitCallBack, customInfo);
		}
	}

	public void releaseResource(Activity activity, String customInfo) {
		for (XGChannel channel : channels.values()) {
			channel.releaseResource(activity, customInfo);
		}
	}

	public void login(Activity activity, String customInfo) {
		// With no login channel held, the null lookup makes this throw NullPointerException, as it
		// does for bindAccount, share and callMethod.
		getLoginChannel().login(activity, customInfo);
	}

	public void bindAccount(Activity activity, String customInfo) {
		getLoginChannel().bindAccount(activity, customInfo);
	}

	public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
		pay(activity, payInfo, payCallBack, XGChannelUtil.getPayChannelId());
	}

	public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack, String channelId) {
		// An id with no held channel throws NullPointerException here.
		channels.get(channelId).pay(activity, payInfo, payCallBack);
	}

	public boolean xgShareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		return getLoginChannel().share(activity, shareInfo, shareCallBack);
	}

	/**
	 * Calls the login channel's generic method by name, with the game's XGGenericCallBack; returns
	 * the method's answer, or null when the channel does not support it.
	 */
	public String callMethod(String methodName, String customInfo, String uniqueId) {
		XGChannel channel = getLoginChannel();
		// Checked first, so unsupported names never reach reflection.
		if (!channel.isMethodSupported(methodName)) {
			XGLog.w(methodName + " is not supported by " + channel.getChannelId());
			return null;
		}
		try {
			// getMethod finds only a public method taking exactly (String, XGGenericCallBack,
			// String) on the channel's class or its public supertypes, and a void method yields
			// null. A failed lookup, an exception thrown by the method, or a non-String result all
			// land in the catch and return null.
			return (String) channel.getClass()
					.getMethod(methodName, String.class, XGGenericCallBack.class, String.class)
					.invoke(channel, customInfo, xgGenericCallBack, uniqueId);
		} catch (Exception e) {
			XGLog.e("call " + methodName + " failed. Exception is " + e);
			return null;
		}
	}

	/**
	 * Records a channel's event in the SDK's event log.
	 */
	public void onEvent(RoleInfo roleInfo, String eventKey, String eventName, int eventId,
			JSONObject props) {
		// Only writes to XGLog; no channel receives the event. A null roleInfo logs the role id as
		// null.
		XGLog.i("onEvent " + eventId + " " + eventName + " " + props + " roleId: "
				+ (roleInfo == null ? null : roleInfo.getRoleId()));
	}
}
