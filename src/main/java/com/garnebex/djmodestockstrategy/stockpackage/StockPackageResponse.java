/*
 * Top-level JSON wrapper for stock packages; the list sits under Result, which is null when that
 * field is missing.
 */
package com.garnebex.djmodestockstrategy.stockpackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockPackageResponse {

    @SerializedName("Result")
    @Expose
    private StockPackageList result;

    public StockPackageList getResult() {
        return result;
    }
}
