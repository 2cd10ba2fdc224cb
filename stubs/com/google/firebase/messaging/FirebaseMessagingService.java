/*
 * Stand-in for Firebase Cloud Messaging's service (not served by the registry here): a plain
 * Service whose push callbacks the app overrides. No push server exists here, so nothing calls
 * them but the app's own tests.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
