/*
 * Static registry of memory listeners with two notifications over one shared CallbackList:
 * notifyLowMemory calls onLowMemory, and notifyTrimMemory forwards the level to onTrimMemory.
 */
package com.garnebex.djcore.base.callbacks;

import com.garnebex.djcore.util.CallbackList;

public class MemoryCallbacks {

    public interface MemoryListener {
        public void onTrimMemory(int level);

        public void onLowMemory();
    }

    protected static CallbackList<MemoryListener> mCallback = new CallbackList<MemoryCallbacks.MemoryListener>();

    public static void addListener(final MemoryListener cb) {
        mCallback.addCallback(cb);
    }

    public static void removeListener(final MemoryListener cb) {
        mCallback.removeCallback(cb);
    }

    public static void notifyLowMemory() {
        for (final MemoryListener listener : mCallback.getCallbacks()) {
            listener.onLowMemory();
        }
    }

    /**
     * The level is passed on unchanged and no range is checked here; each listener interprets it
     * itself.
     */
    public static void notifyTrimMemory(int level) {
        for (final MemoryListener listener : mCallback.getCallbacks()) {
            listener.onTrimMemory(level);
        }
    }
}
