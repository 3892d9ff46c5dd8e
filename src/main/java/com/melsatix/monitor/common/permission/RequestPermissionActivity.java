/*
 * Activity that asks the system for the permissions named in its launching intent and hands the
 * outcome to PermissionManager. onCreate or onNewIntent reads the "permissions" string array and
 * calls requestPermissions. The system answers in onRequestPermissionsResult, which collects a
 * rationale flag per permission, reports the three parallel arrays and finishes. The process ID
 * saved across recreation lets a restored instance see that it now runs in a different process and
 * close itself.
 */
package com.melsatix.monitor.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * 授权请求
 */
@TargetApi(Build.VERSION_CODES.M) public class RequestPermissionActivity extends Activity {

    /**
     * Fixed code matched in onRequestPermissionsResult; a result with any other code is not
     * reported but still finishes the Activity.
     */
    private int requestCode = 101;
    private int originalPid;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start records the pid and issues the request; a recreated instance skips
        // the request, so the user is not asked again.
        if (savedInstanceState == null) {
            originalPid = android.os.Process.myPid();
        } else {
            originalPid = savedInstanceState.getInt("key_original_pid", originalPid);
            // A different pid means the process was restarted after the state was saved, so the
            // Activity closes.
            if (originalPid != android.os.Process.myPid()) {
                finish();
            }
        }
        if (savedInstanceState == null) {
            requestPermissionsFromIntent(getIntent());
        }
    }

    @Override public void onNewIntent(Intent intent) {
        requestPermissionsFromIntent(intent);
    }

    private void requestPermissionsFromIntent(final Intent intent) {
        if (!PermissionManager.getInstance().isEnabled("requestPermissions")) {
            finish();
            return;
        }
        String[] permissions = intent.getStringArrayExtra("permissions");
        requestPermissions(permissions, requestCode);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == this.requestCode) { //请求权限结果
            if (!PermissionManager.getInstance().isEnabled("shouldShowRequestPermissionRationale")) {
                finish();
                return;
            }
            // One flag per permission, in the same order as permissions and grantResults, so the
            // three arrays line up by index.
            boolean[] shouldRationale = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                shouldRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }
            PermissionManager.getInstance().reportPermissionResult(permissions, grantResults, shouldRationale);
        }
        finish();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_original_pid", originalPid);
    }
}
