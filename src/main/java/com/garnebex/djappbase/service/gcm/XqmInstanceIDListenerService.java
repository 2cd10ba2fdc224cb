/*
 * When Firebase issues a new token, stores it through GcmRegistrar and then dispatches the
 * PUSH_MSG_ON_OFF command on the CommandBus. The token is stored first, so the command runs with
 * it already in place.
 */
package com.garnebex.djappbase.service.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.CommandId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XqmInstanceIDListenerService extends FirebaseMessagingService {
    protected final static Logger logger = LoggerFactory.getLogger(XqmInstanceIDListenerService.class);

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        logger.info("FCM onNewToken");

        // store the new registration token
        GcmRegistrar.storeRegistrationId(this, token);
        // update the push notification setting
        CommandBus.dispatchCommandId(CommandId.PUSH_MSG_ON_OFF);
    }
}
