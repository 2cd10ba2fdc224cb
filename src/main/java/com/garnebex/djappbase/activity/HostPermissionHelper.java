package com.garnebex.djappbase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the permission the host needs to read the user's pictures (the bug report
 * attaches a picked image). The answer comes back through the host activity's
 * onRequestPermissionsResult, which calls the permission listener set on the host.
 */
public class HostPermissionHelper {

    public static final int REQUEST_CODE_PERMISSION = 0x5201;

    /**
     * API 33 and later read pictures under READ_MEDIA_IMAGES; earlier versions under
     * READ_EXTERNAL_STORAGE.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[] { "android.permission.READ_MEDIA_IMAGES" };
        }
        return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    }

    public static boolean hasPermission(Context context) {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void launchPermissionRequest(Activity activity) {
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(), REQUEST_CODE_PERMISSION);
    }

    /**
     * True when the request was answered and every permission asked for was granted.
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
