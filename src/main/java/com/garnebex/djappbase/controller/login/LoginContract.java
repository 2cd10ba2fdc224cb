package com.garnebex.djappbase.controller.login;

import android.content.Context;
import android.view.ViewGroup;

import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;

/**
 * Contract for a login controller: init, attach views, then set the callback before any login
 * request, and release when done.
 */
public interface LoginContract {

    /**
     * Notify the login result with two kinds of info :
     * (1) the user session, (2) the login info
     */
    interface LoginCallback {
        /**
         * Receives both the session and the info that produced it, so callers can tell which login
         * type completed.
         */
        void onLoginComplete(UserSession userSession, LoginInfo loginInfo);

        void onLoginSuccess(UserSession userSession);
    }

    /**
     * Init the member data
     * @param context : the context instance
     * @param notifier : the page window listener
     */
    void init(Context context, PageWindowListener notifier);

    /**
     * Capture the view references
     * @param viewDock : the view dock from layout inflater
     */
    void attachView(ViewGroup viewDock);

    /**
     * Apply the login result callback
     * @param callback : the login callback
     */
    void setLoginCallback(LoginCallback callback);

    /**
     * <p>Handle the gcm message, which can comes from</p>
     * - Notification Bar<br>
     * - Popup window
     *
     * @param xpnsMessage
     *        : the parsed message data instance
     * @param fromNotificationBar
     *        : whether the message comes from notification bar or not
     */
    void handleGcmMessage(XpnsMessage xpnsMessage, boolean fromNotificationBar);

    /**
     * Begin to login with param
     * @param session : the user session
     * @param loginInfo : the login params
     */
    void onLoginRequest(UserSession session, LoginInfo loginInfo);

    /**
     * Set all input views enable state.
     * @param enabled : whether the input views are enabled
     */
    void setInputEnabled(boolean enabled);

    /**
     * Release all member data & listener
     */
    void release();

    /**
     * Clears the controller state without the full release.
     */
    void clear();

    /**
     * Called when parent controller lose the user interaction
     */
    void onPause();

    /**
     * Re-applies the current state to the views.
     */
    void refresh();
}
