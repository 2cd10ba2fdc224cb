/*
 * Holds two integer flags that Gson reads from JSON. isTQuoteFieldAlignForceToCenter is true only
 * when its flag is exactly 1, so a missing flag reads as false.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class QuoteSettingConfig {
    @Since(1.0)
    @SerializedName("TQuoteFieldAlignForceToCenter")
    private int mTQuoteFieldAlignForceToCenter;

    @Since(1.0)
    @SerializedName("EnableQuoteActionPopupSheet")
    private int mEnableQuoteActionPopupSheet;

    public QuoteSettingConfig() {
    }

    public boolean isTQuoteFieldAlignForceToCenter() {
        return mTQuoteFieldAlignForceToCenter == 1;
    }
}
