/*
 * Gson model pairing a time string with the StocksPackage read from the StocksPackage key.
 * getStocksPackage returns null when that key is absent.
 */
package com.garnebex.djmodestockstrategy.model.strategypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StocksPackageResponse {
	@SerializedName("Time")
	@Expose
	private String time;
	@SerializedName("StocksPackage")
	@Expose
	private StocksPackage stocksPackage;

	public StocksPackage getStocksPackage() {
		return stocksPackage;
	}
}
