/*
 * Turns each incoming Firebase message into a local intent with action xpns_gcm_message_action,
 * copying only the badge, alert and DJData entries of its data map into a bundle stored as an
 * extra, and hands that intent to GcmNotificationManager.postIntent.
 */
package com.garnebex.djappbase.service.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnebex.djcore.util.BundleReflector;
import com.garnebex.djcore.util.IntentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XqmGcmListenerService extends FirebaseMessagingService {

    protected final static Logger logger = LoggerFactory.getLogger(XqmGcmListenerService.class);

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        logger.info("{}", msg);

        Intent intent = new Intent();
        intent.setAction("xpns_gcm_message_action");

        Bundle bundle = new Bundle();
        // A key absent from the message's data map yields null here.
        BundleReflector.putString(bundle, "badge",    msg.getData().get("badge"));
        BundleReflector.putString(bundle, "alert",    msg.getData().get("alert"));
        BundleReflector.putString(bundle, "DJData",   msg.getData().get("DJData"));

        IntentUtil.putBundleExtra(intent, "xpns_gcm_message_extra", bundle);

        GcmNotificationManager.postIntent(this, intent);
    }
}
