/*
 * One group of a market index page: the field ids to show, the fields to rotate through, an
 * optional launcher link and its symbols. Every list or array is null when its key is absent.
 */
package com.garnebex.djcoreapp.mode.config.marketindex;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

public class MarketIndexGroupConfig {
    @SerializedName("FieldIDs")
    @Since(1.0)
    public int[] mFieldIDs = null;

    @SerializedName("FieldCarousel")
    @Since(1.0)
    public int[] mFieldCarousel = null;

    @SerializedName("QuoteLauncherUrl")
    @Since(1.0)
    public String mQuoteLauncherUrl = null;

    @SerializedName("QuoteLauncherUrlDesc")
    @Since(1.0)
    public String mQuoteLauncherUrlDesc = null;

    @SerializedName("Symbols")
    @Since(1.0)
    public List<MarketIndexSymbol> mSymbolItems = null;

    public int mFieldCarouselIndex = 0;
}
