package com.melsatix.monitor.core;

import com.melsatix.monitor.entity.DiagnoseInfo;

/**
 * 检测监听
 */
public interface NetMonitorListener {

    /** 心跳开启 */
    void heartbeatStart();

    /** 心跳结束 */
    void heartbeatEnd();

    /** 诊断开启 */
    void diagnoseStart();

    /** 诊断结束，返回诊断结果  */
    void diagnoseEnd(DiagnoseInfo info);

    /**
     * 返回错误
     * 10000：没有初始化
     * 10001：appId错误
     * 10003：获取token失败
     *
     * @param code  错误码
     * @param error 错误详情
     */
    void onError(int code, String error);

}
