/*
 * Handles broadcasts for a push notification being dismissed or tapped, told apart by action. A
 * dismissal reports its XPNSID to GcmNotificationManager when the id is not negative. A launch
 * takes the saved notification bundle, tags it with an init-page request id, starts the app's
 * launcher activity with it as an extra, and then reports a dismissal with id -1.
 */
package com.garnebex.djappbase.service.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnebex.djcore.util.BundleReflector;
import com.garnebex.djcore.util.IntentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPNSNotification extends BroadcastReceiver {
    private final static String TAG = "XPNSNotification";
    private final static Logger logger = LoggerFactory.getLogger(XPNSNotification.class);

    public final static String XPNS_BUNDLE ="XPNS_BUNDLE";
    public final static String XPNSID ="XPNSID";

    public final static String DISMISS_ACTION = "xpns_dismissed";
    public final static String LAUNCHAP_ACTION = "xpns_launch_ap";

    @Override
    public void onReceive(Context context,Intent intent) {
        logger.info("onReceive " + intent.toString());
        String action = intent.getAction();
        // -1 stands for an intent with no id, so a dismissal without one is not reported.
        int xpnsID = intent.getIntExtra(XPNSID, -1);
        if (action.equals(XPNSNotification.DISMISS_ACTION)) {
            if(xpnsID >= 0) {
                GcmNotificationManager.postDismissed(context, xpnsID);
            }
        } else if(action.equals(XPNSNotification.LAUNCHAP_ACTION)){
            Bundle bundle = intent.getBundleExtra(XPNS_BUNDLE);
            if(bundle != null) {
                logger.info("start activity " + context.getPackageName());

                // Tags the bundle with a request id before it travels with the launch intent under
                // the init-page bundle key.
                BundleReflector.putString(bundle, "garnebex_init_page_request_id",
                                          "xpns_request_init");

                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                IntentUtil.putBundleExtra(launchIntent, "garnebex_init_page_bundle", bundle);

                // SINGLE_TOP reuses the activity when it is already on top; setFlags replaces any
                // flags the launch intent carried before NEW_TASK is added.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required to start Activity from outside of an Activity context
                context.startActivity(launchIntent);
            }

            // Sent whether or not a bundle was present, with -1 in place of an id.
            GcmNotificationManager.postDismissed(context, -1);
        }

    }
}
