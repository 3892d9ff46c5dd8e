package com.syverio.client.api;

import android.app.Application;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.data.utils.XGDataEnviroment;

/**
 * The channel SDK's start: loads the channel config and the device values. The game's Application
 * extends it.
 */
public class XGApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any activity, so the config is loaded before SYVERIO reads the channel
		// ids from it.
		XGInfo.init(this);
		XGDataEnviroment.init(this);
	}
}
