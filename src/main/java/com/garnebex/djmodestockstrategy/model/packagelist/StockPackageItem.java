/*
 * Gson model for one stock package: an ID, a date and its list of stock strings. getId and
 * getStockList supply the key and value for StockPackageMap.buildMap.
 */
package com.garnebex.djmodestockstrategy.model.packagelist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StockPackageItem {
	@SerializedName("ID")
	@Expose
	private String iD;
	@SerializedName("Date")
	@Expose
	private String date;
	/**
	 * Starts empty, so a missing StockList key gives an empty list.
	 */
	@SerializedName("StockList")
	@Expose
	private List<String> stockList = new ArrayList<>();

	public String getId() {
		return iD;
	}

	public List<String> getStockList() {
		return stockList;
	}
}
