/*
 * Turns incoming push intents into Android notifications or in-app actions, and removes
 * notifications when asked. One process-wide instance, created from the application context, owns
 * the notification manager and, on API 26+, a default-importance channel. It also owns a rotating
 * notification ID from 100 to 104, which survives restarts through NotifyIdStore. Callers post
 * intents through postIntent or postDismissed; these pass through a handler to handleMessage and
 * then handleIntent. There a dismiss action cancels one notification or all of them. A push
 * message becomes a system notification in the background, or goes to the registered MsnController
 * while mIsAPForeground is set.
 */
package com.garnebex.djappbase.service.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.msn.MsnController;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.IntentUtil;
import com.garnebex.djcore.util.UrlCommand;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle GCM message.<p>
 * 1. Show notification
 * 2. Dismiss.
 * <p>
 *
 */
public class GcmNotificationManager implements Handler.Callback {
    private static final Logger logger = LoggerFactory.getLogger(GcmNotificationManager.class);

    /**
     * IDs rotate through the five values 100 to 104, so at most five of these notifications are
     * shown at once and a sixth reuses and replaces the oldest slot.
     */
    private static final int INT_NOTIFY_ID = 100;
    private static final int MAX_NOTIFY_ID = 104;

    public static final String XPNSID = "XPNSID";
    public static final String GCM_MESSAGE_ACTION = "xpns_gcm_message_action";
    public static final String GCM_MESSAGE_EXTRA = "xpns_gcm_message_extra";
    public static final String DISMISS_ACTION = "xpns_dismissed_action";
    /**
     * Read by handleIntent to choose between in-app handling and a system notification; this class
     * does not set it.
     */
    public static boolean mIsAPForeground = false;

    /**
     * The only message code handleMessage accepts; any other code returns false.
     */
    private static final int MSG_INTENT = 100;
    private static final Object mLock = new Object();

    private static GcmNotificationManager gManager = null;
    private NotificationManager mNotificationManager = null;
    private NotificationChannel mNotificationChannel = null;
    private MsnController mMatchReportView = null;
    private Context mContext = null;
    private MessageHandler mUIThreadHandler = null;
    /**
     * Next ID to use, kept within INT_NOTIFY_ID..MAX_NOTIFY_ID by the constructor and by
     * showNotification.
     */
    private int mNotifyID = INT_NOTIFY_ID;

    private GcmNotificationManager () {}

    private GcmNotificationManager (Context context) {
        // Only the application context is kept, since the static instance lives for the rest of
        // the process.
        mContext = context.getApplicationContext();
        mUIThreadHandler = new MessageHandler(this);
        logger.info("GcmNotificationManager {}", context);
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && mNotificationChannel == null) {
            // The channel ID is the package name, the same ID showNotification passes to
            // NotificationCompat.Builder, so notifications on API 26+ land in this channel.
            String channelID = mContext.getPackageName();
            String name = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            mNotificationChannel = new NotificationChannel(channelID, name, importance);
            mNotificationChannel.enableLights(false);
            mNotificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
        // Resumes after the last shown ID: a stored 102 gives 103, a stored 104 wraps to 100, and
        // 0 (nothing stored) or any value outside 100..104 starts at 100.
        int lastNotifyID = NotifyIdStore.getLastNotifyId(mContext);
        if (lastNotifyID != 0 && lastNotifyID >= INT_NOTIFY_ID && lastNotifyID <= MAX_NOTIFY_ID)
            mNotifyID = lastNotifyID >= MAX_NOTIFY_ID ? INT_NOTIFY_ID : lastNotifyID + 1;
        else
            mNotifyID = INT_NOTIFY_ID;
    }

    public static GcmNotificationManager getInstance(Context context) {
        // Locking on mLock makes concurrent first calls build a single instance; the context
        // passed on later calls is ignored.
        synchronized (mLock) {
            if (gManager == null)
                gManager = new GcmNotificationManager(context);
            return gManager;
        }
    }

    public void setMatchReportView(MsnController view) {
        mMatchReportView = view;
    }

    public void handleIntent(Intent intent) {
        // The intent must carry an action or the equals call throws; other actions are ignored. A
        // dismiss intent without XPNSID yields -1, which onMessageDismissed treats as cancel all.
        if (intent.getAction().equals(DISMISS_ACTION)) {
            // Handle dismiss..
            onMessageDismissed(intent.getIntExtra(XPNSID, -1));
        } else if (intent.getAction().equals(GCM_MESSAGE_ACTION)) {
            // The push payload is a nested bundle under GCM_MESSAGE_EXTRA; an intent without it is
            // dropped.
            Bundle bundle = intent.getBundleExtra(GCM_MESSAGE_EXTRA);
            if (bundle != null) {
                // A foreground push never produces a system notification, even when no controller
                // is registered and handleForegroundPush does nothing.
                if (mIsAPForeground) {
                    handleForegroundPush(bundle);
                } else {
                    showNotification(bundle);
                }
            }
        }
    }

    private void handleForegroundPush(Bundle bundle) {
        // Without a registered controller, foreground pushes are discarded.
        if (mMatchReportView == null) {
            return;
        }

        String badgeString = bundle.getString(XpnsMessage.XPNS_BADGE_KEY);
        String alertMessage = bundle.getString(XpnsMessage.XPNS_ALERT_KEY);
        String djDataJson = bundle.getString(XpnsMessage.XPNS_DJ_DATA_KEY);

        logger.info("raw data: {}", bundle);

        try {
            // Malformed DJData or a missing type key throws JSONException, which the catch below
            // logs with nothing dispatched.
            JSONObject djDataJsonObject = new JSONObject(djDataJson);
            String type = djDataJsonObject.getString(XpnsMessage.TYPE_JSON_KEY);
            // Only auto-trade connection messages are acted on in the foreground; every other type
            // is ignored here.
            if (PushMsgType.SC_Auto_Trade_Connection.getName().equals(type)) {
                mMatchReportView.addAutoTradeMessage(djDataJsonObject.optString(XpnsMessage.TITLE_JSON_KEY));
                UrlCommand uc = new UrlCommand(CommandId.SHOW_XSAT_CONNECTION);
                // An isConnect of exactly 1 becomes true; 0, a missing key or any other number
                // becomes false.
                uc.mUserObj = djDataJsonObject.optInt(XpnsMessage.IS_CONNECT_JSON_KEY, 0) == 1;
                CommandBus.dispatchCommand(uc);
            }
        } catch (JSONException e) {
            logger.error("Gcm djData error:{}", e);
        }
    }

    private void showNotification(Bundle bundle) {
        String badgeString = bundle.getString(XpnsMessage.XPNS_BADGE_KEY);
        String alertMessage = bundle.getString(XpnsMessage.XPNS_ALERT_KEY);
        String djDataJson = bundle.getString(XpnsMessage.XPNS_DJ_DATA_KEY);

        logger.info("raw data: {}", bundle);

        // in case, the push badge icon does not set
        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        // The launcher icon is read first as a fallback; on API 21+ it is replaced by the
        // dedicated notification icon.
        int iconValue = 0;
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Resources resources = packageManager.getResourcesForApplication(app);
            if (resources != null) {
                iconValue = app.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 21)
            iconValue = AppResources.drawable.notification_icon;
        // The regex \n splits on newline characters, so "Title\nBody" gives the expanded title
        // "Title" and expanded text "Body"; text after a second newline is left out of the
        // expanded view.
        String messageAry[] = TextUtils.split(alertMessage, "\\n");
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        if (messageAry.length >= 1)
            bigStyle.setBigContentTitle(messageAry[0]);
        if (messageAry.length >= 2) {
            bigStyle.bigText(messageAry[1]);
        }

        int appNameResId = mContext.getApplicationInfo().labelRes;
        String appName = mContext.getResources().getString(appNameResId);
        // The collapsed view shows the app name over the full alert text; the big-text style takes
        // over when the notification is expanded.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, packageName)
                .setContentTitle(appName)
                .setStyle(bigStyle)
                .setContentText(alertMessage)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(iconValue)
                .setAutoCancel(true);

        // notify IDs cycle from INT_NOTIFY_ID to MAX_NOTIFY_ID
        int currentNotifyID = mNotifyID;
        // Advance for the next call, so using 104 leaves mNotifyID at 100.
        ++mNotifyID;
        if (mNotifyID > MAX_NOTIFY_ID) {
            mNotifyID = INT_NOTIFY_ID;
        }
        // The ID just used is persisted. After a restart the constructor resumes from the ID after
        // it, so the next notification follows the last one shown rather than replacing it.
        NotifyIdStore.setLastNotifyId(mContext, currentNotifyID);

        notificationBuilder.setContentIntent(createLaunchIntent(
                    "xpns_launch_ap", currentNotifyID,
                    bundle));
        Notification notification = notificationBuilder.build();
        // Cancelling first removes any older notification still holding this slot before the new
        // one is posted.
        mNotificationManager.cancel(currentNotifyID);
        mNotificationManager.notify(currentNotifyID, notification);
    }

    /**
     * Create the pending intent that launches the push notification.
     */
    protected PendingIntent createLaunchIntent(String action, int id, Bundle bundle) {
        // A tap is delivered as a broadcast to XPNSNotification, carrying the slot ID and the
        // original push bundle.
        Intent intent = new Intent(mContext, XPNSNotification.class);
        intent.setAction(action);
        IntentUtil.putIntExtra(intent, XPNSID, id);
        if (bundle != null) {
            IntentUtil.putBundleExtra(intent, "XPNS_BUNDLE", bundle);
        }
        // Using the notification ID as request code keeps one PendingIntent per slot;
        // FLAG_UPDATE_CURRENT replaces that slot's extras when it is reused, so a tap opens the
        // newest message in it.
        return PendingIntent.getBroadcast(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void onMessageDismissed(int id) {
        logger.info("onMessageDismissed " + id);
        // Any negative ID, including the -1 default for a missing extra, clears every notification
        // this app has posted.
        if (id < 0) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManager.cancel(id);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INTENT: {
                handleIntent((Intent) msg.obj);
                return true;
            }
        }
        return false;
    }

    public static void postIntent(Context context, Intent intent) {
        GcmNotificationManager gManager = getInstance(context);
        // Hands the intent to the handler built with this instance as its callback, so
        // handleIntent runs from handleMessage rather than on the caller's stack.
        gManager.mUIThreadHandler.sendMessage(intent, MSG_INTENT);
    }

    public static void postDismissed(Context context, int id) {
        // Builds a dismiss intent that follows the same path as postIntent; a negative id cancels
        // all notifications.
        Intent intent = new Intent();
        intent.setAction(DISMISS_ACTION);
        IntentUtil.putIntExtra(intent, XPNSID, id);
        GcmNotificationManager gManager = getInstance(context);
        gManager.mUIThreadHandler.sendMessage(intent, MSG_INTENT);
    }
}
