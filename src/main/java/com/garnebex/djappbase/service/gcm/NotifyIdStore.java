/*
 * Persists the last notification ID used by GcmNotificationManager in multi-process shared
 * preferences, so its ID rotation can resume after a restart.
 */
package com.garnebex.djappbase.service.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyIdStore {
    private final static Logger logger = LoggerFactory.getLogger(NotifyIdStore.class);

    private static final String PREFERENCE_NAME = "GcmNotifyIDPreferences";
    private static final String LAST_NOTIFY_ID = "LAST_NOTIFY_ID2";
    private static final String NOTIFY_ID_LIST = "NOTIFY_ID_LIST";

    public static void setLastNotifyId(Context context, int notifyId) {

        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_NOTIFY_ID, notifyId);

        // commit blocks until the value is written.
        editor.commit();

        logger.info("setLastNotifyID {}", notifyId);
    }

    public static int getLastNotifyId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        // 0 means nothing stored yet; GcmNotificationManager treats it, like any value outside
        // 100..104, as a fresh start at 100.
        int lastNotifyID = prefs.getInt(LAST_NOTIFY_ID, 0);

        logger.info("getNotifyID {}", lastNotifyID);

        return lastNotifyID;
    }
}
