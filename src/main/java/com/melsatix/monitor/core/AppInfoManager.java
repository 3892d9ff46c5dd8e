/*
 * Process-wide holder of app-level identity: user ID, user name, server ID, server name and
 * channel, kept in the first to fifth label slots of one LabelRecord. Each setter writes one slot
 * and the matching getter reads it back, and values are stored exactly as given.
 */
package com.melsatix.monitor.core;

import com.melsatix.monitor.entity.LabelRecord;

/**
 * 应用信息记录
 */
public class AppInfoManager {

    private static AppInfoManager instance;
    private LabelRecord info;

    private AppInfoManager() {
        info = new LabelRecord();
    }

    /**
     * Double-checked lazy creation; the instance and its single LabelRecord then live for the rest
     * of the process.
     */
    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        info.setFirstLabel(userId);
    }

    public String getUserId() {
        return info.getFirstLabel();
    }

    public void setUserName(String userName) {
        info.setSecondLabel(userName);
    }

    public String getUserName() {
        return info.getSecondLabel();
    }

    public void setServerId(String serverId) {
        info.setThirdLabel(serverId);
    }

    public String getServerId() {
        return info.getThirdLabel();
    }

    public void setServerName(String serverName) {
        info.setFourthLabel(serverName);
    }

    public String getServerName() {
        return info.getFourthLabel();
    }

    public void setChannel(String channel) {
        info.setFifthLabel(channel);
    }

    public String getChannel() {
        return info.getFifthLabel();
    }
}
