/*
 * Gson model for the package-list payload: a time string and the StockPackageItem list that
 * StockPackageMap.buildMap walks through.
 */
package com.garnebex.djmodestockstrategy.model.packagelist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockPackageResponse {
	@SerializedName("Time")
	@Expose
	private String time;
	/**
	 * Null when FilterResult is absent, which makes buildMap throw.
	 */
	@SerializedName("FilterResult")
	@Expose
	private List<StockPackageItem> filterResult;

	public List<StockPackageItem> getFilterResult() {
		return filterResult;
	}
}
