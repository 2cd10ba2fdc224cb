/*
 * News widget setting holding the MoreCmd string, which is null if absent.
 */
package com.garnebex.djcoreapp.mode.config.newswidget;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class NewsWidgetConfig {
    @SerializedName("MoreCmd")
    @Since(1.0)
    public String mMoreCmd;
}
