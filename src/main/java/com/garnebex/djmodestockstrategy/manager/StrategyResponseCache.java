/*
 * Holds the most recent stock-package map and filter result in one instance so they can be read
 * again without refetching. It only stores and returns them; StrategyPresenter.stop calls clear to
 * drop both.
 */
package com.garnebex.djmodestockstrategy.manager;

import com.garnebex.djmodestockstrategy.model.filter.FilterResultResponse;
import com.garnebex.djmodestockstrategy.model.packagelist.StockPackageMap;

public class StrategyResponseCache {

  private static StrategyResponseCache sInstance = new StrategyResponseCache();
  private StockPackageMap mStrategyStockResponseResult;
  private FilterResultResponse mStrategyResponseResult;

  private StrategyResponseCache() {}

  public static StrategyResponseCache getInstance() {
    return sInstance;
  }

  public StockPackageMap getStrategyStockResponseResult() {
    return mStrategyStockResponseResult;
  }

  public void setStrategyStockResponseResult(StockPackageMap strategyStockResponseResult) {
    mStrategyStockResponseResult = strategyStockResponseResult;
  }

  public FilterResultResponse getStrategyResponseResult() {
    return mStrategyResponseResult;
  }

  public void setStrategyResponseResult(FilterResultResponse strategyResponseResult) {
    mStrategyResponseResult = strategyResponseResult;
  }

  public void clear() {
    // After clearing, both getters return null until new results are stored.
    mStrategyResponseResult = null;
    mStrategyStockResponseResult = null;
  }
}
