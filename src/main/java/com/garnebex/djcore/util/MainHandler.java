/*
 * Handler bound to the main looper, so its callback runs on the UI thread whichever thread creates
 * it.
 */
package com.garnebex.djcore.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 此類別主要為main thread的handler使用
 */
public class MainHandler extends Handler {
    public MainHandler(Handler.Callback c) {
        super(Looper.getMainLooper(), c);
    }
}
