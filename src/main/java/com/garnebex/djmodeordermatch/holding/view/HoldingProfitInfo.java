package com.garnebex.djmodeordermatch.holding.view;

/**
 * 未實現損益封裝成此Data
 */
public class HoldingProfitInfo {
    /**
     * 未實現損益金額
     */
    public Double mProfit;
    /**
     * 幣別
     */
    public String mCurrency;
    /**
     * 幣別說明
     */
    public String mCurrencyDesc;
}
