/*
 * Process-wide holder of device facts kept in the five text slots of one TextRecord: first device
 * ID, second platform, third model, fourth OS version, fifth location. init fills the first four
 * from DeviceUtil, while location and an overriding device ID are set separately.
 */
package com.melsatix.monitor.core;

import android.content.Context;

import com.melsatix.monitor.entity.TextRecord;
import com.melsatix.monitor.util.DeviceUtil;

/**
 * 设备信息
 */
public class DeviceInfoManager {

    private static DeviceInfoManager instance = null;
    private TextRecord info;

    private DeviceInfoManager() {
        info = new TextRecord();
    }

    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        if (info == null) {
            info = new TextRecord();
        }
        // Calling init again overwrites any ID given through setDeviceId with the DeviceUtil
        // value, so call init before setDeviceId.
        info.setFirstText(DeviceUtil.getDeviceIdentifier(context));                        // 设备ID
        info.setThirdText(DeviceUtil.getModel());
        info.setFourthText(DeviceUtil.getOsVersion());
        info.setSecondText("Android");                                                     // 设备平台
    }

    /**
     * 设置位置
     */
    public void setLocation(String location) {
        if (info == null) {
            info = new TextRecord();
        }
        info.setFifthText(location);
    }

    /**
     * 返回设备ID
     */
    public String getDeviceId() {
        return info.getFirstText();
    }

    /**
     * 设置设备ID
     */
    public void setDeviceId(String deviceId) {
        // Unlike init and setLocation, this setter does not create a missing record, but the
        // constructor has already created one.
        if (info != null) {
            info.setFirstText(deviceId);
        }
    }

    public String getModel() {
        return info.getThirdText();
    }

    public String getOsVersion() {
        return info.getFourthText();
    }

    public String getPlatform() {
        return info.getSecondText();
    }

    public String getLocation() {
        return info.getFifthText();
    }

}
