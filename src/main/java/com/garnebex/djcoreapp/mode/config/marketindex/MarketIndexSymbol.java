/*
 * A symbol id and its display name. Each is an empty string when its key is absent.
 */
package com.garnebex.djcoreapp.mode.config.marketindex;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class MarketIndexSymbol {
    @SerializedName("SymbolID")
    @Since(1.0)
    public String mSymbolID = "";

    @SerializedName("SymbolName")
    @Since(1.0)
    public String mSymbolName = "";
}
