/*
 * Sends user analytics to Firebase Analytics and posts page-tracking events on the app's event
 * bus. init() must run first: it registers the URL composer, takes the analytics instance and tags
 * the current login's user type and ID, and end() undoes the registration so init() can run again.
 * The static logPage() fills the app-wide UserLogInfo and posts a copy of it as a TrackEvent.
 * insertLog() writes a bundle to the local log and, in non-debuggable builds, to Firebase as a
 * page-view event.
 */
package com.garnebex.djcore.util.userlogger;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.TrackEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FirebaseUserLogger {

    /**
     * When true, insertLog resolves the sender's simple class name for the local log line.
     */
    private static final boolean DBG = true;

    private Logger logger = LoggerFactory.getLogger(FirebaseUserLogger.class);

    private static FirebaseUserLogger gInstance = new FirebaseUserLogger();

    public static FirebaseUserLogger getInstance() { return gInstance; }

    /**
     * Set at the end of init() and cleared by end(), so repeated init() calls in between do
     * nothing.
     */
    private boolean mAlreadyBegin = false;

    private boolean mEnable = true;

    private Context mContext;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseUserLogger() {}


    /**
     * Each login type maps to a user-type property and a prefixed user ID; with no current login,
     * neither is set.
     */
    public void init(Context context) {

        if (mAlreadyBegin) {
            return;
        }

        mContext = context;
        UserUrlComposer.getInstance().register();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        LoginInfo info = AccountService.getInstance().getCurrentLogin();

        if (info != null) {

            String userId = null;
            String UserType = null;

            LoginType type = info.mLoginType;

            switch (type) {

                // Login types without their own case use the branch ID as the user type and the
                // raw user ID.
                default:
                    UserType = info.mBranchID;
                    userId = info.mUserID;
                    break;

                case FB:

                    UserType = "FB";
                    userId = "FB_" + info.mUserID;
                    break;

                // For example, a LINE login with user ID 123 gives user type LINE and ID LN_123.
                case LINE:
                    UserType = "LINE";
                    userId = "LN_" + info.mUserID;
                    break;

                case GOOGLE:
                    UserType = "Google";
                    userId = "GO_" + info.mUserID;
                    break;
            }

            mFirebaseAnalytics.setUserProperty(UserLogConstants.UserTypeKey.UserType.getKey(), UserType);

            // The ID is Base64-encoded from its bytes in the platform default charset before it
            // goes to Firebase.
            String base64Id = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

            mFirebaseAnalytics.setUserId(base64Id);
        }


        mAlreadyBegin = true;
    }

    public void pause() {

    }

    public void resume() {

    }

    public void end() {

        // end() releases the composer and resets the begun flag whether or not logging is enabled.
        UserUrlComposer.getInstance().unregister();
        mAlreadyBegin = false;
    }

    /**
     * Does nothing while logging is disabled.
     */
    public void clearContext() {
        if (!mEnable) {
            return;
        }
        mContext = null;
    }

    public void setEnable(boolean enable) {

        mEnable = enable;
    }


    private static void postEvent(TrackEvent.TrackEventKind eventKind, Object sourceObj, Object extraObj) {

        // Works on a copy, so a later fillPageData call, which clears and refills the shared
        // object, cannot change an event already posted.
        UserLogInfo logInfo = UserLogInfo.copy(AppContextHolder.getAppUserLogInfo());

        TrackEvent event = new TrackEvent(eventKind, logInfo, sourceObj, extraObj);

        EventBus.post(event);
    }

    private static void fillPageData(int page, String pageParam, String otherInfo) {

        // Clearing first keeps keys from the previous page out of this event.
        UserLogInfo logInfo = AppContextHolder.getAppUserLogInfo();
        logInfo.mDataPool.clear();

        // The page number is stored as text, so page 5 becomes "5".
        logInfo.putInt(UserLogInfo.InfoKey.PageUID, page);

        if (pageParam != null) {
            logInfo.put(UserLogInfo.InfoKey.PageParam, pageParam);
        } else {
            logInfo.put(UserLogInfo.InfoKey.PageParam, "");
        }

        if (otherInfo != null) {
            logInfo.put(UserLogInfo.InfoKey.P1, otherInfo);
        } else {
            logInfo.put(UserLogInfo.InfoKey.P1, "");
        }
    }

    public static void logPage(TrackEvent.TrackEventKind eventKind, Object sourceObj, int page, String pageParam, String otherInfo, Object extraObj) {

        fillPageData(page, pageParam, otherInfo);

        // postEvent's parameter names run opposite to TrackEvent's (options, source), so the
        // objects are passed swapped and the event gets sourceObj as its source.
        postEvent(eventKind, extraObj, sourceObj);
    }




    /**
     * The bundle is logged locally only when it is not null; the Firebase step runs either way.
     */
    public void insertLog(Bundle bundle, Object sender) {

        if (!mEnable) {
            return;
        }

        if (bundle != null) {

            String senderStr = "";
            if (DBG) {
                senderStr = sender.getClass().getSimpleName();
            }
            logger.info("insert a log...{}, sender: {}", bundle, senderStr);
        }

        // Debuggable builds keep logs local and send nothing to Firebase.
        if (!AppDebug.isDebuggable()) {

            logToFirebase(bundle);
        }
    }

    private void logToFirebase(Bundle bundle) {

        if (!mEnable && bundle == null) {
            return;
        }

        // Takes the instance here if init() has not set it yet.
        if (mFirebaseAnalytics == null) {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        // Every bundle is logged under the name of the PV event kind.
        mFirebaseAnalytics.logEvent(TrackEvent.TrackEventKind.PV.getName(), bundle);
    }
}
