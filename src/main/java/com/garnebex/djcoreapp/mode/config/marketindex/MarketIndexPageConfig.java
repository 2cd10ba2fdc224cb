/*
 * One market index page, found by its Type string, with a display name, an optional launcher link,
 * and its groups under the JSON key PageConfig.
 */
package com.garnebex.djcoreapp.mode.config.marketindex;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.LinkedList;
import java.util.List;

public class MarketIndexPageConfig {
    @SerializedName("Type")
    @Since(1.0)
    public String mType = null;

    @SerializedName("Name")
    @Since(1.0)
    public String mName = null;

    @SerializedName("QuoteLauncherUrl")
    @Since(1.0)
    public String mQuoteLauncherUrl = null;

    @SerializedName("QuoteLauncherUrlDesc")
    @Since(1.0)
    public String mQuoteLauncherUrlDesc = null;

    @SerializedName("PageConfig")
    @Since(1.0)
    public List<MarketIndexGroupConfig> mMarketIndexModePages = new LinkedList<>();
}
