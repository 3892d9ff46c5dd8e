/*
 * Immutable result of one permission request: the permission name, whether it was granted, and
 * whether a rationale should be shown. Two results are equal only when all three fields match.
 */
package com.melsatix.monitor.common.permission;

/**
 * 获取权限返回结果
 */
public class Permission {

    /** 权限名称 */
    public final String permissionName;
    /** 是否授权 */
    public final boolean granted;
    /** 是否需要显示授权说明 */
    public final boolean shouldShowRationale;

    /**
     * Package-private, so only classes in this package create results; permissionName must be
     * non-null because equals and hashCode call methods on it.
     */
    Permission(String permissionName, boolean granted, boolean shouldShowRationale) {
        this.permissionName = permissionName;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Permission that = (Permission) o;
        return granted == that.granted && shouldShowRationale == that.shouldShowRationale &&
                permissionName.equals(that.permissionName);
    }

    @Override public int hashCode() {
        int result = permissionName.hashCode();
        // Standard 31-multiplier combine: for a name hash h with granted true and rationale false,
        // the result is 31*(31*h+1)+0.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRationale ? 1 : 0);
        return result;
    }

    @Override public String toString() {
        return "Permission{" + "permissionName='" + permissionName + '\'' + ", isGranted=" + granted + ", "
                + "shouldShowRequestPermissionRationale=" + shouldShowRationale + '}';
    }
}
