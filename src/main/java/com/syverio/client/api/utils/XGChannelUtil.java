package com.syverio.client.api.utils;

/**
 * Channel settings from XGInfo: the channels to create, the login channel and plan, the pay channel
 * and each channel's pay plan.
 */
public class XGChannelUtil {

	public static String[] getChannelIds() {
		// xgChannels holds ids separated by commas without spaces, as in "a,b". A space would stay
		// part of an id.
		return XGInfo.getValue("xgChannels").split(",");
	}

	public static String getLoginChannelId() {
		return XGInfo.getValue("xgLoginChannel");
	}

	public static String getLoginPlanId() {
		return XGInfo.getValue("xgLoginPlanId");
	}

	public static boolean isLoginChannel(String channelId) {
		return channelId.equals(getLoginChannelId());
	}

	public static String getPayChannelId() {
		return XGInfo.getValue("xgPayChannel");
	}

	/**
	 * The key is "<channelId>_payPlanId", for example "google_payPlanId" for channel google.
	 */
	public static String getPayPlanIdByChannelId(String channelId) {
		return XGInfo.getValue(channelId + "_payPlanId");
	}
}
