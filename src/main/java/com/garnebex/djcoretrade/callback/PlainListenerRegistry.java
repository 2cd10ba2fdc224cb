package com.garnebex.djcoretrade.callback;

import com.garnebex.djcore.util.CallbackList;

/**
 * Registration holder for listeners of an interface without methods.
 */
public class PlainListenerRegistry {

    public interface PlainListener { }

    protected static CallbackList<PlainListener> mCallbackHolder = new CallbackList<>();

    /**
     * The only operation offered here is adding a listener; this class exposes no remove or notify
     * method.
     */
    public static void addListener(PlainListener callback) {
        mCallbackHolder.addCallback(callback);
    }
}
