/*
 * Advertisement section read from the JSON key AdvertisementModeConfig. Keys missing from the JSON
 * keep the initial values: width 10, height 3, interval 2000, both flags false, and no source URL.
 */
package com.garnebex.djcoreapp.mode.config.advertisement;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class AdvertisementConfig {
    @SerializedName("SrcUrl")
    @Since(1.0)
    public String mSrcUrl;

    @SerializedName("WebViewWidth")
    @Since(1.0)
    public int mWebViewWidth = 10;

    @SerializedName("WebViewHeight")
    @Since(1.0)
    public int mWebViewHeight = 3;

    @SerializedName("DirectUrl")
    @Since(1.0)
    public boolean isDirectUrl = false;

    @SerializedName("Interval")
    @Since(1.0)
    public int mInterval = 2000;

    @SerializedName("HiddenInBad")
    @Since(1.0)
    public boolean mHiddenInBad = false;
}
