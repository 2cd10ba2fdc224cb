package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

/**
 * Static registry of listeners told on resume. Listeners stay registered until removed.
 */
public class ResumeCallbacks {

    public interface ResumeListener {
        public void onResume();
    }

    protected static CallbackList<ResumeListener> mCallbackHolder = new CallbackList<ResumeCallbacks.ResumeListener>();

    public static void addListener(final ResumeListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final ResumeListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyResume() {
        for (final ResumeListener listener : mCallbackHolder.getCallbacks()) {
            listener.onResume();
        }
    }
}
