/*
 * Holds the first symbol tab's view configuration. init, called from XtmUIConfig.postLoad, builds
 * that tab's lookup maps only when Tab1 was present.
 */
package com.garnebex.djcoreapp.mode.config.symbolpage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class SymbolPageConfig {
    @SerializedName("Tab1")
    @Since(1.0)
    public SymbolViewConfig mTab1;

    public void init() {
        if (mTab1 != null)
            mTab1.init();
    }
}
