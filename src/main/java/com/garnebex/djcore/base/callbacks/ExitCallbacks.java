/*
 * Static registry of exit listeners: addListener and removeListener edit one shared CallbackList,
 * and notifyExit calls onExit on each in turn, on the caller's thread, leaving them registered
 * afterwards.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class ExitCallbacks {

    public interface ExitListener {
        public void onExit();
    }

    protected static CallbackList<ExitListener> mCallbackHolder = new CallbackList<ExitCallbacks.ExitListener>();

    public static void addListener(final ExitListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final ExitListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyExit() {
        for (final ExitListener listener : mCallbackHolder.getCallbacks()) {
            listener.onExit();
        }
    }
}
