/*
 * Holds network-diagnosis settings: a count, an interval in milliseconds, six need flags and a
 * useJNI flag. Instances come from the nested Builder, whose defaults are count 5, interval 60000
 * and every flag true; build copies the builder's values, and the outer setters then change a
 * built object in place. NetMonitor builds these, sets count and interval, and range-checks them
 * before handing one to ReportManager. writeToParcel flattens the values into an Android Parcel.
 */
package com.melsatix.monitor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Desc: 网络诊断配置信息
 *
 */
public class DiagnoseConfig implements Parcelable {
    private int diagnoseCount;
    private int diagnoseInterval;

    private boolean needCellRssi;
    private boolean needDeviceCount;
    private boolean needWifiChannel;
    private boolean needWifiFrequency;
    private boolean needWifiLinkSpeed;
    private boolean needWifiRssi;
    /**
     * use JNI method.
     */
    private boolean useJNI;

    /**
     * constructor with builder.
     *
     * @param builder builder object
     */
    private DiagnoseConfig(Builder builder) {
        // Copies each builder field, so later builder changes do not reach an already built
        // config.
        this.needDeviceCount = builder.needDeviceCount;

        this.needWifiRssi = builder.needWifiRssi;
        this.needWifiChannel = builder.needWifiChannel;
        this.needWifiFrequency = builder.needWifiFrequency;
        this.needWifiLinkSpeed = builder.needWifiLinkSpeed;

        this.needCellRssi = builder.needCellRssi;

        this.useJNI = builder.useJNI;
        this.diagnoseInterval = builder.diagnoseInterval;
        this.diagnoseCount = builder.diagnoseCount;
    }

    /**
     * newArray returns an array of the requested length whose slots are all null.
     */
    public static final Creator<DiagnoseConfig> CREATOR = new Creator<DiagnoseConfig>() {

        @Override
        public DiagnoseConfig createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public DiagnoseConfig[] newArray(int size) {
            return new DiagnoseConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares no special objects, such as file descriptors, in the flattened form.
        return 0;
    }

    public int getDiagnoseCount() {
        return this.diagnoseCount;
    }

    public int getDiagnoseInterval() {
        return this.diagnoseInterval;
    }

    public boolean isNeedCellRssi() {
        return this.needCellRssi;
    }

    public boolean isNeedDeviceCount() {
        return this.needDeviceCount;
    }

    public boolean isNeedWifiChannel() {
        return this.needWifiChannel;
    }

    public boolean isNeedWifiFrequency() {
        return this.needWifiFrequency;
    }

    public boolean isNeedWifiLinkSpeed() {
        return this.needWifiLinkSpeed;
    }

    public boolean isNeedWifiRssi() {
        return this.needWifiRssi;
    }

    public boolean isUseJNI() {
        return this.useJNI;
    }

    /**
     * Setters do no range checks; NetMonitor.setDiagnoseConfig refuses a count outside 0 to 10 or
     * an interval under 10000.
     */
    public void setDiagnoseCount(int diagnoseCount) {
        this.diagnoseCount = diagnoseCount;
    }

    public void setDiagnoseInterval(int diagnoseInterval) {
        this.diagnoseInterval = diagnoseInterval;
    }

    public void setNeedCellRssi(boolean needCellRssi) {
        this.needCellRssi = needCellRssi;
    }

    public void setNeedDeviceCount(boolean needDeviceCount) {
        this.needDeviceCount = needDeviceCount;
    }

    public void setNeedWifiChannel(boolean needWifiChannel) {
        this.needWifiChannel = needWifiChannel;
    }

    public void setNeedWifiFrequency(boolean needWifiFrequency) {
        this.needWifiFrequency = needWifiFrequency;
    }

    public void setNeedWifiLinkSpeed(boolean needWifiLinkSpeed) {
        this.needWifiLinkSpeed = needWifiLinkSpeed;
    }

    public void setNeedWifiRssi(boolean needWifiRssi) {
        this.needWifiRssi = needWifiRssi;
    }

    public void setUseJNI(boolean useJNI) {
        this.useJNI = useJNI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: seven bytes, 1 for true and 0 for false, in the order needDeviceCount,
        // needWifiRssi, needWifiChannel, needWifiFrequency, needWifiLinkSpeed, needCellRssi,
        // useJNI, then diagnoseInterval and diagnoseCount as ints.
        dest.writeByte((byte) (needDeviceCount ? 1 : 0));
        dest.writeByte((byte) (needWifiRssi ? 1 : 0));
        dest.writeByte((byte) (needWifiChannel ? 1 : 0));
        dest.writeByte((byte) (needWifiFrequency ? 1 : 0));
        dest.writeByte((byte) (needWifiLinkSpeed ? 1 : 0));
        dest.writeByte((byte) (needCellRssi ? 1 : 0));
        dest.writeByte((byte) (useJNI ? 1 : 0));
        dest.writeInt(this.diagnoseInterval);
        dest.writeInt(this.diagnoseCount);
    }

    /**
     * Desc: 自定义builder类
     */
    public static class Builder {
        /**
         * Defaults pass NetMonitor's checks: 5 lies in 0 to 10 and 60000 ms is above the 10000 ms
         * minimum, so a default-built config is accepted.
         */
        private int diagnoseCount = 5;
        private int diagnoseInterval = 60000;

        private boolean needCellRssi = true;
        private boolean needDeviceCount = true;
        private boolean needWifiChannel = true;
        private boolean needWifiFrequency = true;
        private boolean needWifiLinkSpeed = true;
        private boolean needWifiRssi = true;
        /**
         * use JNI method.
         */
        private boolean useJNI = true;

        /**
         * Each call yields a new, separate config from the current builder values, so one builder
         * can produce several.
         */
        public DiagnoseConfig build() {
            return new DiagnoseConfig(this);
        }

        /**
         * Unlike the flag setters, the count and interval setters return nothing, so they cannot
         * be chained.
         */
        public void setDiagnoseCount(int diagnoseCount) {
            this.diagnoseCount = diagnoseCount;
        }

        public void setDiagnoseInterval(int diagnoseInterval) {
            this.diagnoseInterval = diagnoseInterval;
        }

        /**
         * Flag setters return this so calls can be chained before build.
         */
        public Builder setNeedCellRssi(boolean needCellRssi) {
            this.needCellRssi = needCellRssi;
            return this;
        }

        public Builder setNeedDeviceCount(boolean needDeviceCount) {
            this.needDeviceCount = needDeviceCount;
            return this;
        }

        public Builder setNeedWifiChannel(boolean needWifiChannel) {
            this.needWifiChannel = needWifiChannel;
            return this;
        }

        public Builder setNeedWifiFrequency(boolean needWifiFrequency) {
            this.needWifiFrequency = needWifiFrequency;
            return this;
        }

        public Builder setNeedWifiLinkSpeed(boolean needWifiLinkSpeed) {
            this.needWifiLinkSpeed = needWifiLinkSpeed;
            return this;
        }

        public Builder setNeedWifiRssi(boolean needWifiRssi) {
            this.needWifiRssi = needWifiRssi;
            return this;
        }

        public Builder setUseJNI(boolean useJNI) {
            this.useJNI = useJNI;
            return this;
        }
    }
}
