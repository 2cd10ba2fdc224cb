/*
 * Holds the options a billing query agent reads when it sends a query: boolean flags that each
 * select one command, a data mode and a sort option. Several flags can be set at once, and the
 * agent then sends all the matching commands in one batch. Subclasses supply the request and query
 * codes and may supply extra strings by key.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcoretrade.holding.list.core.SortOption;

/**
 * 憑證查詢參數
 */
public abstract class BillingQueryParam {

    /**
     * Each flag, when set, makes the agent's sendQuery send one matching request; all start false.
     */
    public boolean mIsFilter = false;
    public boolean mIsRefresh = false;
    public boolean mIsQuery = false;
    public boolean mIsPortal = false;
    public boolean mIsDetail = false;
    public boolean mIsProfit = false;
    public boolean mIsCost = false;
    public boolean mIsCostDetail = false;
    public boolean mIsGetSpotFilter = false;
    public boolean mIsNativeBillingEntry = false;
    public boolean mIsCale = false;
    public boolean mIsQueryAsset = false;
    public boolean mIsCaleAsset = false;

    /**
     * Null is read as spot mode by getDataModeName.
     */
    public DataMode mDataMode;

    /**
     * -1 marks no code; the agent's buildQuery compares getRequestCode with QUERY_NONE.
     */
    public static final int FILTER_NONE = -1;
    public static final int QUERY_NONE = -1;

    protected SortOption mSortParam;

    public BillingQueryParam(){
        // Starts with every flag false, no data mode and a new sort option.
        mSortParam = new SortOption();
    }

    public BillingQueryParam(BillingQueryParam src) {
        // The sort option is copied through its own copy constructor rather than shared with the
        // source.
        mSortParam = new SortOption(src.mSortParam);
        mIsFilter = src.mIsFilter;
        mIsRefresh = src.mIsRefresh;
        mIsQuery = src. mIsQuery;
        mIsPortal = src.mIsPortal;
        mIsGetSpotFilter = src.mIsGetSpotFilter;
        mIsDetail = src.mIsDetail;
        mIsProfit = src.mIsProfit;
        mIsCost = src.mIsCost;
        mIsCostDetail = src.mIsCostDetail;
        mIsNativeBillingEntry = src.mIsNativeBillingEntry;
        mIsCale = src.mIsCale;
        mIsQueryAsset = src.mIsQueryAsset;
        mIsCaleAsset = src.mIsCaleAsset;
        mIsPortal = src.mIsPortal;
    }

    /**
     * @param key 欄位
     */
    public String getExtra(final String key){
        // The base version ignores the key and returns an empty string, and setExtra below stores
        // nothing.
        return "";
    };

    public void setExtra(String key, String value){

    }

    public String getSourceName() {
        return "";
    }

    public abstract int getRequestCode();

    /**
     * 資料類型
     */
    public enum DataMode {
        /**
         * The value string is what getDataModeName returns and what the agent passes into its
         * query requests.
         */
        Spot("spot"),
        URL("1000"),
        HTML("1001");

        protected String mValue;

        DataMode(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * 關鍵字查詢使用的代碼
     */
    public abstract int getQueryCode();

    public SortOption getSortParam() {
        return mSortParam;
    }

    public boolean isFilter() {
        return mIsFilter;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public boolean isQuery() {
        return mIsQuery;
    }

    public boolean isPortal() {
        return mIsPortal;
    }

    public boolean isDetail() {
        return mIsDetail;
    }

    public boolean isProfit() {
        return mIsProfit;
    }

    public boolean isCost() {
        return mIsCost;
    }

    public boolean isCostDetail() {
        return mIsCostDetail;
    }

    public boolean isGetSpotFilter() {
        return mIsGetSpotFilter;
    }

    public boolean isNativeBillingEntry() {
        return mIsNativeBillingEntry;
    }

    public boolean isCale() {
        return mIsCale;
    }

    public boolean isQueryAsset() {
        return mIsQueryAsset;
    }

    public boolean isCaleAsset() {
        return mIsCaleAsset;
    }

    public String getDataModeName() {
        // With no mode set, falls back to the spot mode's value.
        if (mDataMode == null) {
            return BillingQueryParam.DataMode.Spot.getValue();
        } else {
            return mDataMode.getValue();
        }
    }
}
