/*
 * Supplies device descriptors: model, OS release and an identifier. getDeviceIdentifier prefers
 * the IMEI from TelephonyManager and falls back to a random UUID kept in preferences. Without
 * READ_PHONE_STATE, getImei returns empty and asks PermissionManager for it; if granted later, the
 * listener reads the IMEI again and hands it to DeviceInfoManager.
 */
package com.melsatix.monitor.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsatix.monitor.common.permission.Permission;
import com.melsatix.monitor.common.permission.PermissionManager;
import com.melsatix.monitor.common.permission.PermissionRequestListener;
import com.melsatix.monitor.core.DeviceInfoManager;
import com.melsatix.monitor.core.MonitorConfig;

import java.util.UUID;

public class DeviceUtil {
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * getImei returns empty while the permission is missing, so an early call can return the UUID
     * and a later one the IMEI; the identifier can change between calls.
     */
    public static String getDeviceIdentifier(Context context) {
        //返回手机的IMEI
        String imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            return getUuid(context);
        }

        return imei;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getImei(Context context) {
        String ret = "";
        if (null == context) {
            return ret;
        }

        try {
            if (PermissionManager.getInstance().hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                if (null != tm) {
                    ret = tm.getDeviceId();
                } else {
                    Logger2.debug("DeviceUtil.getImei: get telephony manager failed.");
                    return ret;
                }

                // These two fixed values are treated the same as no IMEI.
                if ("012345678912345".equals(ret)) {
                    return "";
                }

                if ("000000000000000".equals(ret)) {
                    return "";
                }

                if (!TextUtils.isEmpty(ret)) {
                    return ret;
                }
            } else {
                PermissionRequestListener permissionRequestListener = new PermissionRequestListener() {
                    @Override
                    public void onPermissionRequestResult(Permission permission) {
                        if (permission.granted) {
                            DeviceInfoManager.getInstance().setDeviceId(getImei(MonitorConfig.getInstance().getContext()));
                        }
                    }
                };

                PermissionManager.getInstance().requestPermission(context, permissionRequestListener, Manifest.permission.READ_PHONE_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getUuid(Context context) {
        // The UUID is made on first use and stored under the key UUID, so later calls on the same
        // install return the same value.
        String uuid = (String) PreferenceUtil.get(context, "UUID", "");
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.put(context, "UUID", uuid);
        }
        return uuid;
    }
}
