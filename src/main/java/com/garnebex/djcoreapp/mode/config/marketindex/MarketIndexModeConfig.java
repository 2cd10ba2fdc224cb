/*
 * Root of the market index section: a carousel interval, 2000 by default, and the page configs
 * that findPageConfig searches by type.
 */
package com.garnebex.djcoreapp.mode.config.marketindex;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.LinkedList;
import java.util.List;

public class MarketIndexModeConfig {
    @SerializedName("FieldCarouselInterval")
    @Since(1.0)
    public int mFieldCarouselInterval = 2000;

    @SerializedName("PageConfigs")
    @Since(1.0)
    public List<MarketIndexPageConfig> mMarketIndexModePageConfigs = new LinkedList<>();

    /**
     * Scans the pages in list order and returns the first whose type equals the argument. Pages
     * with a null type are skipped. It returns null for a null list, a null argument or no match.
     * For example, pages typed "A" and "B" with "B" requested returns the second page.
     */
    public MarketIndexPageConfig findPageConfig(String type) {
        if (mMarketIndexModePageConfigs == null) {
            return null;
        }
        for (MarketIndexPageConfig config : mMarketIndexModePageConfigs) {
            if (config.mType == null) {
                continue;
            }
            if (config.mType.equals(type)) {
                return config;
            }
        }
        return null;
    }
}
