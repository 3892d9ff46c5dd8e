package com.melsatix.monitor.common.permission;

/**
 * 授权请求结果
 */
public interface PermissionRequestListener {

    /**
     * 请求权限结果返回
     *
     * @param permission 权限结果
     */
    void onPermissionRequestResult(Permission permission);

}
