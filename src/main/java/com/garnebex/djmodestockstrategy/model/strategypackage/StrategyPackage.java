/*
 * Gson body naming a package and listing its strategy strings. It is usually built from a
 * StockPackage by fromStocksPackage.
 */
package com.garnebex.djmodestockstrategy.model.strategypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnebex.djmodestockstrategy.common2.StrategyHelper;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

import java.util.ArrayList;
import java.util.List;

public class StrategyPackage {

	@SerializedName("Name")
	@Expose
	private String name;
	@SerializedName("StrategyList")
	@Expose
	private List<String> strategyList = new ArrayList<>();

	/**
	 * Copies the source's name directly. The list becomes whatever StrategyHelper.extractNames
	 * returns for the source's simple strategy list, stored without copying. A null source throws
	 * NullPointerException.
	 */
	public static StrategyPackage fromStocksPackage(StockPackage stocksPackage) {
		StrategyPackage strategyPackage = new StrategyPackage();
		strategyPackage.setName(stocksPackage.getName());
		strategyPackage.setStrategyList(StrategyHelper.extractNames(stocksPackage.getSimpleStrategyList()));
		return strategyPackage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStrategyList(List<String> strategyList) {
		this.strategyList = strategyList;
	}
}
