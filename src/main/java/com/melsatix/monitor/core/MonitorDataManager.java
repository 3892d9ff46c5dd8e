package com.melsatix.monitor.core;

import com.melsatix.monitor.entity.GameQueryInfo;

/**
 * 数据管理器
 */
public class MonitorDataManager {

    private static MonitorDataManager instance = null;
    private GameQueryInfo data;

    private MonitorDataManager() {
        data = new GameQueryInfo();
    }

    public static MonitorDataManager getInstance() {
        if (instance == null) {
            synchronized (MonitorDataManager.class) {
                if (instance == null) {
                    instance = new MonitorDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置设备id
     */
    public void setDeviceId(String id) {
        data.setGameNum(id);
    }

    /**
     * 返回数据的字符串形式
     */
    public String toJson() {
        return data.toString();
    }

    /**
     * 设置应用版本号
     */
    public void setAppVersion(String version) {
        data.setUserId(version);
    }

    public void setChannel(String channel) {
        data.setUserName(channel);
    }

    /**
     * 设置设备型号
     */
    public void setDeviceModel(String model) {
        data.setStartTime(model);
    }

    /**
     * 设置网络类型
     */
    public void setNetType(String type) {
        data.setDurTime(type);
    }

    /**
     * 设置运营商
     */
    public void setOperator(String operator) {
        data.setTargetIp(operator);
    }

    /**
     * 设置系统版本
     */
    public void setOsVersion(String version) {
        data.setServerName(version);
    }

    /**
     * 设置电话号码
     */
    public void setPhoneNumber(String number) {
        data.setDeviceId(number);
    }
}
