/*
 * Wraps a HostActivity to handle the bug-report permission. hasPermission asks
 * HostPermissionHelper directly. requestPermission installs a one-time listener on the activity
 * and then launches the request.
 */
package com.garnebex.djcoreapp.controller.setting.reportbug;

import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.activity.HostPermissionHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportPermissionHelper {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private HostActivity mMainActivityBase;

    public ReportPermissionHelper(HostActivity activity) {
        mMainActivityBase = activity;
    }

    public boolean hasPermission() {
        return  HostPermissionHelper.hasPermission(mMainActivityBase);
    }

    public void requestPermission(final HostActivity.HostActivityListener permissionListener) {
        logger.info("require permission");
        // The listener is installed before the request starts, so the grant can't arrive with no
        // listener in place. Only onPermissionGranted is overridden here.
        mMainActivityBase.setPermissionListener(new HostActivity.HostActivityListener() {
            @Override
            public void onPermissionGranted() {
                if (permissionListener != null) {
                    permissionListener.onPermissionGranted();
                }
                // Clears the activity's listener after the first grant, so a later grant won't
                // call this caller again.
                mMainActivityBase.setPermissionListener(null);
            }
        });
        HostPermissionHelper.launchPermissionRequest(mMainActivityBase);
    }
}
