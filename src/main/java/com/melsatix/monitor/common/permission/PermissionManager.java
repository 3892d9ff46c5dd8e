/*
 * A process-wide singleton holds one listener at a time. requestPermission stores it and starts
 * RequestPermissionActivity in a new task with the permission names. reportPermissionResult then
 * sends that listener one Permission per name. A second request made before the first one's
 * results replaces the listener, so both result sets go to the newer listener.
 */
package com.melsatix.monitor.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限管理：检查运行时权限；请求时启动 RequestPermissionActivity，结果交给等待的监听
 */
public class PermissionManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PermissionManager instance = null;
    private volatile PermissionRequestListener listener;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Context context, PermissionRequestListener listener, String... permissions) {
        this.listener = listener;
        Intent intent = new Intent(context.getApplicationContext(), RequestPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Activity 的 requestPermissions 与 shouldShowRequestPermissionRationale 从 Android 6.0 起才有
     */
    boolean isEnabled(String operation) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The three arrays are read by the same index, so grantResults and shouldRationale need at
     * least as many entries as permissions. With no listener stored, the results are dropped.
     */
    void reportPermissionResult(String[] permissions, int[] grantResults, boolean[] shouldRationale) {
        if (listener != null) {
            for (int i = 0; i < permissions.length; i++) {
                listener.onPermissionRequestResult(new Permission(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldRationale[i]));
            }
        }
    }
}
