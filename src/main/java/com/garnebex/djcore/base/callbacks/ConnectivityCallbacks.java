/*
 * Static registry of connectivity listeners: addListener and removeListener edit one shared
 * CallbackList, and notifyConnectivityChanged gives each listener the same connected flag on the
 * caller's thread.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class ConnectivityCallbacks {

    public interface ConnectivityListener {
        public void onConnectivityChanged(boolean isConnected);
    }

    protected static CallbackList<ConnectivityListener> mCallbackHolder = new CallbackList<ConnectivityCallbacks.ConnectivityListener>();

    public static void addListener(final ConnectivityListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final ConnectivityListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyConnectivityChanged(boolean isConnected) {
        // No earlier flag is kept, so a repeated equal value is delivered to every listener again.
        for (final ConnectivityListener listener : mCallbackHolder.getCallbacks()) {
            listener.onConnectivityChanged(isConnected);
        }
    }
}
