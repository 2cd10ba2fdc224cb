/*
 * Static registry of message listeners reachable under three add names and three remove names, all
 * ending in one shared CallbackList; notifyMessage gives the same string to each listener's
 * onMessage2.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class MessageCallbacks {

    public interface MessageListener {
        public void onMessage2(String msg);
    }

    protected static CallbackList<MessageListener> mCallbackHolder = new CallbackList<MessageCallbacks.MessageListener>();

    public static void addListener(final MessageListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final MessageListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    /*
     * The same calls under the names the modes use.
     */
    public static void register(final MessageListener cb) {
        addListener(cb);
    }

    public static void unregister(final MessageListener cb) {
        removeListener(cb);
    }

    /**
     * registerCallback and unregisterCallback are a third pair of names for the same list, so a
     * listener added under one name can be removed under any other.
     */
    public static void registerCallback(final MessageListener cb) {
        addListener(cb);
    }

    public static void unregisterCallback(final MessageListener cb) {
        removeListener(cb);
    }

    public static void notifyMessage(String msg) {
        for (final MessageListener listener : mCallbackHolder.getCallbacks()) {
            listener.onMessage2(msg);
        }
    }

}
