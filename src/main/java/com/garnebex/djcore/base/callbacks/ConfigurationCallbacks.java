/*
 * Static registry of configuration listeners kept in one shared CallbackList. Three names register
 * or remove a listener, and notifyConfigurationChanged passes the new Configuration to each
 * listener on the caller's thread.
 */
package com.garnebex.djcore.base.callbacks;

import android.content.res.Configuration;

import com.garnebex.djcore.util.CallbackList;

public class ConfigurationCallbacks {

    public interface ConfigurationListener {
        public void onConfigurationChanged(Configuration newConfig);
    }

    protected static CallbackList<ConfigurationListener> mCallbackHolder = new CallbackList<ConfigurationCallbacks.ConfigurationListener>();

    public static void addListener(final ConfigurationListener cb) {
        // The other registries here call addCallback, but this one uses addCallbackFirst, and that
        // method decides where a new listener sits in the notify order.
        mCallbackHolder.addCallbackFirst(cb);
    }

    public static void removeListener(final ConfigurationListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    /*
     * The same calls under the names the modes use.
     */
    public static void register(final ConfigurationListener cb) {
        addListener(cb);
    }

    public static void unregister(final ConfigurationListener cb) {
        removeListener(cb);
    }

    /**
     * A third removal name beside removeListener and unregister; all three end in the same
     * removeCallback.
     */
    public static void removeCallback(final ConfigurationListener cb) {
        removeListener(cb);
    }

    public static void notifyConfigurationChanged(Configuration newConfig) {
        for (final ConfigurationListener listener : mCallbackHolder.getCallbacks()) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
