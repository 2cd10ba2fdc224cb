/*
 * Holds the Result body of a stock package response: the package list from StocksPackageList and a
 * time string; getPackageList returns null when the JSON lacks the list.
 */
package com.garnebex.djmodestockstrategy.stockpackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockPackageList {

    @Expose
    @SerializedName("StocksPackageList")
    private List<StockPackage> stockStrategyPkgList;
    @Expose
    @SerializedName("Time")
    private String time;

    public List<StockPackage> getPackageList() {
        return stockStrategyPkgList;
    }
}
