/*
 * Static registry of foreground listeners: addListener and removeListener edit one shared
 * CallbackList, and notifyForegroundChanged passes the foreground flag to each listener in turn.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class ForegroundCallbacks {

    public interface ForegroundListener {
        public void onForegroundChanged(boolean isForeground);
    }

    protected static CallbackList<ForegroundListener> mCallbackHolder = new CallbackList<ForegroundCallbacks.ForegroundListener>();

    public static void addListener(final ForegroundListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final ForegroundListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyForegroundChanged(boolean isForeground) {
        // The flag goes out as given with no stored previous state, so an unchanged value still
        // reaches every listener.
        for (final ForegroundListener listener : mCallbackHolder.getCallbacks()) {
            listener.onForegroundChanged(isForeground);
        }
    }
}
