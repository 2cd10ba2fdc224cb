/*
 * Gson model for a stocks package: a name, a stock list, an integer buy/sell type, an untyped
 * strategy list, a trading date, and separate stock and strategy counts.
 */
package com.garnebex.djmodestockstrategy.model.strategypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StocksPackage {
	@SerializedName("Name")
	@Expose
	private String name;
	@SerializedName("StockList")
	@Expose
	private List<String> stockList = new ArrayList<>();
	@SerializedName("BuySellType")
	@Expose
	private int buySellType;
	/**
	 * Declared as List<Object>, so Gson reads each entry into generic values such as maps, strings
	 * and doubles, not a typed class.
	 */
	@SerializedName("StrategyList")
	@Expose
	private List<Object> strategyList = new ArrayList<>();
	@SerializedName("TradingDate")
	@Expose
	private String tradingDate;
	/**
	 * The counts are plain ints stored apart from the lists. Nothing here keeps stkCount equal to
	 * the size of stockList.
	 */
	@SerializedName("StkCount")
	@Expose
	private int stkCount;
	@SerializedName("StrategyCount")
	@Expose
	private int strategyCount;

	public int getStkCount() {
		return stkCount;
	}

	/**
	 * The count setters return this, so they can be chained.
	 */
	public StocksPackage setStkCount(int stkCount) {
		this.stkCount = stkCount;
		return this;
	}

	public StocksPackage setStrategyCount(int strategyCount) {
		this.strategyCount = strategyCount;
		return this;
	}
}
