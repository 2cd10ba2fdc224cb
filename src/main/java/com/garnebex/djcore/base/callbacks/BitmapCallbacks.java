/*
 * Static registry of bitmap listeners: addListener and removeListener change one shared
 * CallbackList, and notifyBitmapReady hands the same bitmap and file to each listener.
 */
package com.garnebex.djcore.base.callbacks;

import android.graphics.Bitmap;

import com.garnebex.djcore.util.CallbackList;

import java.io.File;

public class BitmapCallbacks {

    public interface BitmapListener {
        public void onBitmapReady(Bitmap bitmap, File file);
    }

    protected static CallbackList<BitmapListener> mCallbackHolder = new CallbackList<BitmapListener>();

    public static void addListener(final BitmapListener cb) {
        mCallbackHolder.addCallback(cb);
    }

    public static void removeListener(final BitmapListener cb) {
        mCallbackHolder.removeCallback(cb);
    }

    public static void notifyBitmapReady(Bitmap bitmap, File file) {
        // Runs on the caller's thread over whatever getCallbacks returns; a listener that throws
        // stops the ones after it.
        for (final BitmapListener listener : mCallbackHolder.getCallbacks()) {
            listener.onBitmapReady(bitmap, file);
        }
    }

}
