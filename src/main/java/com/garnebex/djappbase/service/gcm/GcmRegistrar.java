/*
 * Obtains and caches the Firebase Cloud Messaging token for this install. register checks Google
 * Play services and reads the token cached in private preferences. It asks Firebase for a new
 * token only when none is stored, or when the stored one was saved under a different app
 * versionCode. A fetched token is saved together with the current versionCode and then passed to
 * every registered listener. The token and the listener list are static and shared by all callers.
 */
package com.garnebex.djappbase.service.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garnebex.djcore.util.PrefsEditorWriter;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcmRegistrar {
    protected final static Logger logger = LoggerFactory.getLogger(GcmRegistrar.class);
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Request code for the Play services error dialog; the dialog's result comes back to the
     * activity's onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static String mGcmRegisterID = "";
    private static ArrayList<GcmRegisterListener> mOnGcmRegisterListener = new ArrayList<GcmRegisterListener>();

    private static final String GCM_PREF_NAME = "gcm_pref";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private GcmRegistrar() {

    }

    /**
     * interface to listen Gcm register result
     *
     */
    public interface GcmRegisterListener {
        public void onRegistered(String regid);

    }

    public static void addRegisterListener(GcmRegisterListener o) {
        // indexOf compares with equals, so adding an equal listener twice keeps one entry.
        if (mOnGcmRegisterListener.indexOf(o) < 0)
            mOnGcmRegisterListener.add(o);
    }

    public static void removeRegisterListener(GcmRegisterListener o) {
        mOnGcmRegisterListener.remove(o);
    }

    public static void register(Activity activity) {
        if (checkPlayServices(activity)) {
            // A cached token whose versionCode still matches is reused, and neither Firebase nor
            // the listeners are contacted.
            mGcmRegisterID = getRegistrationId(activity);
            logger.info("GCM regid:" + mGcmRegisterID);
            if (mGcmRegisterID.isEmpty()) {
                fetchFcmToken(activity);
            }
        } else {
            logger.error("No valid Google Play Services APK found.");
        }
    }

    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A fixable problem shows the Play services dialog and an unfixable one finishes the
            // activity; either way this register call skips token work.
            if (api.isUserResolvableError(resultCode)) {
                api.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                logger.error("This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The same availability check as checkPlayServices, but without dialogs or finishing the
     * activity.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            logger.info("GCM Registration ID not found.");
            return "";
        }

        // The MIN_VALUE default makes a token saved without a version look stale; a token saved
        // under versionCode 41 and read under 42 returns an empty string, forcing a new fetch.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            logger.info("App version changed.");
            return "";
        }

        return registrationId;
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(GCM_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find its own package is treated as unrecoverable and rethrown unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void fetchFcmToken(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure nothing is stored and no listener is called; a later register call
                // tries again because the cache is still empty.
                if (!task.isSuccessful()) {
                    logger.error("get token fail");
                    return;
                }
                String token = task.getResult().getToken();
                logger.info("FCM current Token: " + token);
                // storeRegistrationId sets mGcmRegisterID to this token first, so the listeners
                // below receive the new token.
                storeRegistrationId(context, token);
                for (GcmRegisterListener l : mOnGcmRegisterListener) {
                    if (l != null)
                        l.onRegistered(mGcmRegisterID);
                }
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        mGcmRegisterID = regId;
        logger.info("FCM token Update: " + mGcmRegisterID);

        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        logger.info("Saving GCM regId {} on app version {} ", mGcmRegisterID, appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // Token and versionCode are written in one edit so that getRegistrationId reads them as a
        // pair.
        PrefsEditorWriter.putString(editor,PROPERTY_REG_ID, mGcmRegisterID);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        // commit writes synchronously, so the token is on disk before fetchFcmToken notifies
        // listeners.
        editor.commit();
    }
}
