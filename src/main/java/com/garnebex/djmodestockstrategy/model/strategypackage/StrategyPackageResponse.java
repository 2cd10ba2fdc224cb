/*
 * Outer Gson wrapper whose Result key holds a StocksPackageResponse, which in turn holds the
 * StocksPackage. getResult returns null when that key is absent.
 */
package com.garnebex.djmodestockstrategy.model.strategypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StrategyPackageResponse {
	@SerializedName("Result")
	@Expose
	private StocksPackageResponse result;

	public StocksPackageResponse getResult() {
		return result;
	}
}
