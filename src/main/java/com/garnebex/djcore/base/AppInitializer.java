/*
 * Passes the one given Context on to AppDebug, AssetLoader and AppContextHolder, in that order,
 * each through its own static setter.
 */
package com.garnebex.djcore.base;

import android.content.Context;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;

public class AppInitializer {
    public static void init(Context context) {
        AppDebug.setContext(context);
        AssetLoader.setContext(context);
        AppContextHolder.initialize(context);
    }
}
