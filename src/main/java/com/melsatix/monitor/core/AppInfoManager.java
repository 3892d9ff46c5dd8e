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

    public void setAppKey(String appKey) {
        info.setFirstLabel(appKey);
    }

    public String getAppKey() {
        return info.getFirstLabel();
    }

    public void setAppSecret(String appSecret) {
        info.setSecondLabel(appSecret);
    }

    public String getAppSecret() {
        return info.getSecondLabel();
    }

    public void setServerUrl(String serverUrl) {
        info.setThirdLabel(serverUrl);
    }

    public String getServerUrl() {
        return info.getThirdLabel();
    }

    public void setRegion(String region) {
        info.setFourthLabel(region);
    }

    public String getRegion() {
        return info.getFourthLabel();
    }

    public void setTag(String tag) {
        info.setFifthLabel(tag);
    }

    public String getTag() {
        return info.getFifthLabel();
    }
}
