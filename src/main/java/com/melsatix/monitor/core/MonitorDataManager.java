/*
 * Process-wide holder of one GameQueryInfo record describing a game session: room number, user,
 * start time, duration, target IP, server name and device ID. Each setter writes straight into
 * that record, and toJson returns its string form. The record is never replaced, so values carry
 * over between uses until they are overwritten.
 */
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
     * 设置房间号
     */
    public void setGameNum(String gameNum) {
        data.setGameNum(gameNum);
    }

    /**
     * 返回数据的字符串形式
     */
    public String toJson() {
        // The text is whatever GameQueryInfo.toString produces; this class adds no formatting of
        // its own.
        return data.toString();
    }

    /**
     * 设置用户ID
     */
    public void setUserId(String userId) {
        data.setUserId(userId);
    }

    public void setUserName(String userName) {
        data.setUserName(userName);
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(String startTime) {
        data.setStartTime(startTime);
    }

    /**
     * 设置持续时间
     */
    public void setDurTime(String durTime) {
        data.setDurTime(durTime);
    }

    /**
     * 设置目标IP
     */
    public void setTargetIp(String targetIp) {
        data.setTargetIp(targetIp);
    }

    /**
     * 设置服务器名称
     */
    public void setServerName(String serverName) {
        data.setServerName(serverName);
    }

    /**
     * 设置设备ID
     */
    public void setDeviceId(String deviceId) {
        data.setDeviceId(deviceId);
    }
}
