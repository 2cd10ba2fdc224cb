/*
 * Static registry of login-state listeners: addListener and removeListener edit one shared
 * CallbackList, and notifyLoginStateChanged passes the login flag to each on the caller's thread.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class LoginStateCallbacks {

    public interface LoginStateListener {
        public void onLoginStateChanged(boolean isLogin);
    }

    protected static CallbackList<LoginStateListener> mCallbackHolder = new CallbackList<LoginStateCallbacks.LoginStateListener>();
    protected static CallbackList<Object> mActionCallbackHolder = new CallbackList<Object>();

    public static void addListener(final LoginStateListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final LoginStateListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyLoginStateChanged(boolean isLogin) {
        // Listeners are called one after another, and an exception from one leaves the rest
        // uncalled.
        for (final LoginStateListener listener : mCallbackHolder.getCallbacks()) {
            listener.onLoginStateChanged(isLogin);
        }
    }
}
