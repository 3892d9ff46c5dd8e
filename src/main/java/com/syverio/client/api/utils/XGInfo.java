package com.syverio.client.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syverio.client.data.utils.XGDataEnviroment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * The channel SDK's settings, read from the asset CONFIG_FILE that XGApplication loads: app id and
 * key, recharge URL, login and pay channels, and per-channel values named "<channelId>_<key>";
 * and the device ids.
 */
public class XGInfo {

	private static final String CONFIG_FILE = "xg_config.properties";
	/**
	 * Shared static Properties. Before init, or when loading fails, every getValue returns null.
	 */
	private static final Properties config = new Properties();

	public static void init(Context context) {
		try {
			// The file must be among the app's assets. A missing file is only logged.
			InputStream in = context.getAssets().open(CONFIG_FILE);
			config.load(in);
			in.close();
		} catch (IOException e) {
			XGLog.e("load " + CONFIG_FILE + " failed. Exception is " + e.getMessage());
		}
	}

	/**
	 * Returns null for a key that is absent from the file.
	 */
	public static String getValue(String key) {
		return config.getProperty(key);
	}

	public static String getXGAppId() {
		return getValue("xgAppId");
	}

	public static String getXGAppKey() {
		return getValue("xgAppKey");
	}

	public static String getXGRechargeUrl() {
		return getValue("xgRechargeUrl");
	}

	/**
	 * Prefers imei, then mac, then uuid; prefixes tell sources apart, e.g. "imei_123..." or
	 * "mac_aa:bb:...", while uuid has no prefix. Reads the values that XGDataEnviroment.init read.
	 */
	public static String getXGDeviceId() {
		String imei = XGDataEnviroment.getImei();
		String mac = XGDataEnviroment.getMac();
		// TextUtils.isEmpty treats null and "" alike, so an empty imei falls through to mac.
		if (!TextUtils.isEmpty(imei)) {
			return "imei_" + imei;
		} else if (!TextUtils.isEmpty(mac)) {
			return "mac_" + mac;
		} else {
			return XGDataEnviroment.getUUID();
		}
	}

	/**
	 * Returns null only when reading or writing the preferences throws, and the error is logged.
	 * If commit returns false, the new UUID is still returned.
	 */
	public static String getUUID(Context context) {
		String uuid = null;
		try{
			// The UUID persists in the "syverio" preferences, so it stays stable across launches
			// until app data is cleared.
			SharedPreferences preference = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
			uuid = preference.getString("UUID", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("UUID", uuid);
				// commit writes synchronously, so the value is stored before returning.
				editor.commit();
			}
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return uuid;
	}

	/**
	 * Returns the Wi-Fi MAC. It returns null when there is no Wi-Fi service, no connection info,
	 * an empty address, the hidden placeholder, or an exception.
	 */
	public static String getMac(Context context) {
		String macAddr = null;
		try{
			// 获取wifi管理器
			WifiManager wifiMng = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMng != null) {
				WifiInfo wifiInfo = wifiMng.getConnectionInfo();
				if (wifiInfo != null) {
					if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
						macAddr = wifiInfo.getMacAddress();
					}
				}
			}
			// Android reports this fixed address when the real MAC is hidden; treating it as
			// absent lets callers fall back to another identifier.
			if ("02:00:00:00:00:00".equals(macAddr)) {
				macAddr = null;
			}
		}catch(Exception e){
			XGLog.w(e.getMessage());
		}
		return macAddr;
	}

	/**
	 * Returns a non-empty id other than the two rejected ones, or null. Without the phone-state
	 * permission, getDeviceId throws a SecurityException, which is caught and logged.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr != null) {
				String deviceId = mTelephonyMgr.getDeviceId();
				// These placeholder ids are rejected so they are never used as an identifier.
				if ("012345678912345".equals(deviceId)) {
					return null;
				} else if ("000000000000000".equals(deviceId)) {
					return null;
				} else if (!TextUtils.isEmpty(deviceId)) {
					return deviceId;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			XGLog.w(e.getMessage());
		}
		// Reached when there is no TelephonyManager or when an exception was caught.
		return null;
	}
}
