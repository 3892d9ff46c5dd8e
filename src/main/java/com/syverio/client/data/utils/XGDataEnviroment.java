/*
 * Caches device and app identifiers in static fields once init is given a Context, then serves
 * them through static getters that do no work of their own. init first reads IMEI, MAC and UUID
 * through XGInfo and derives the device id, then fills package name, version name, version code,
 * Android ID and screen size through private helpers. Each helper catches its own exception, logs
 * a warning and returns null, so one failing lookup leaves only its own field null. Until init has
 * run, every getter returns its field's initial null.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

public class XGDataEnviroment {

	private static String imei;
	private static String mac;
	private static String uuid;
	private static String deviceId = null;
	private static String screenSize = null;
	private static String appVersion = null;
	private static String appVersionCode = null;
	private static String packageName = null;
	private static String advertisingId;
	private static String androidId;
	private static boolean advertisingIdinited = false;

	private static Context context = null;
	

	/**
	 * An exception from the XGInfo calls lands in the outer catch and skips every later step,
	 * leaving those fields at their old values, which is null on the first call. A repeat call
	 * overwrites every field it reaches.
	 */
	public static void init(final Context context) {
		try {
			XGDataEnviroment.context = context;
			
			imei = XGInfo.getImei(context);
			mac = XGInfo.getMac(context);
			uuid = XGInfo.getUUID(context);
			// deviceId prefers imei, then mac, then uuid, from the values just read.
			deviceId = XGInfo.getXGDeviceId();

			packageName = _getPackageName(context);
			appVersion = _getAppVersion(context);
			appVersionCode = _getAppVersionCode(context);
			androidId = _getAndroidId(context);

			screenSize = _getScreenSize(context);

		} catch (Exception e) {
			XGLog.w(e.getMessage());
		}
	}

	private static String _getScreenSize(Context context) {
		String screenSize = null;
		try{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Formats as width, star, height in pixels; for example widthPixels 1080 and
			// heightPixels 1920 give "1080*1920".
			screenSize = new StringBuilder().append(screenWidth).append("*").append(screenHeight).toString();
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return screenSize;
	}

	private static String _getAndroidId(Context context) {
		String androidId = null;
		try{
			// Reads the ANDROID_ID key through the context's content resolver; a failure returns
			// null.
			androidId = android.provider.Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){
			XGLog.w(e.getMessage());
		} 
		return androidId;
	}

	private static String _getAppVersion(Context context) {
		String version = null;
		try{
			// Flag 0 requests no extra package data, since only versionName is read. The next
			// helper repeats this lookup for the version code.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pinfo.versionName;
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return version;
	}

	private static String _getAppVersionCode(Context context) {
		String versionCode = null;
		try{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The integer version code becomes its decimal string, so 42 becomes "42".
			versionCode = String.valueOf(pinfo.versionCode);
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return versionCode;
	}

	private static String _getPackageName(Context context) {
		String packageName = null;
		try{
			packageName = context.getPackageName();
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return packageName;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getImei() {
		return imei;
	}

	public static String getMac() {
		return mac;
	}

	public static String getUUID() {
		return uuid;
	}

	public static String getScreenSize() {
		return screenSize;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getAppVersionCode() {
		return appVersionCode;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getAdvertisingId() {
		return advertisingId;
	}

	public static String getAndroidId() {
		return androidId;
	}

	/**
	 * Returns the same field as getDeviceId.
	 */
	public static String getXGDeviceId() {
		return deviceId;
	}
}
