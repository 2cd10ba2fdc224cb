/*
 * Reads a package-list reply, and once buildMap has run, indexes each package's stock list by the
 * package's ID.
 */
package com.garnebex.djmodestockstrategy.model.packagelist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockPackageMap {

	@SerializedName("Result")
	@Expose
	private StockPackageResponse result;
	/**
	 * Filled only by buildMap. getMap returns this map itself, which stays empty until buildMap
	 * runs.
	 */
	private Map<String, List<String>> mPkgIdSymListMap = new HashMap<>();

	public Map<String, List<String>> getMap() {
		return mPkgIdSymListMap;
	}

	public StockPackageResponse getResult() {
		return result;
	}

	/**
	 * Throws NullPointerException if result or its FilterResult list is null. When two items share
	 * an ID, the later item's list wins. Calling buildMap again overwrites entries but never
	 * removes any.
	 */
	public void buildMap() {
		StockPackageResponse result = getResult();
		for (StockPackageItem item : result.getFilterResult()) {
			mPkgIdSymListMap.put(item.getId(), item.getStockList());
		}
	}
}
