/*
 * Plain data holder for the options of a search or symbol-selection screen. The flags are boxed
 * Booleans, so each may be null as well as true or false. The Object fields carry caller-supplied
 * data.
 */
package com.garnebex.djcore.params;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.TradeSide;

public class SearchParams{
    public OverseaDataParam mOverseaDataParam;
    public Boolean mShowFullScreenHeader, mOnlySearchMode, mForceSymbolSelect;
    public Object mUseObj;
    public String mListID, mGivenSymbolIDList, mModeID,mOptionMonthID, mPortfolioList;
    public TradeSide mFutureMTradeType;
    public Boolean mShowAddSinglePageToPortfolioUI,mItemClickToAddPortfolio,mHideAddToPortfolioUI;
    public Boolean mIsPortfolioMode; // 自選
    public Boolean mIsSymbolTradeStockEmg;//注意股
    public Object mAnimationCallback;//動畫特效
    public Boolean mIsOverseaSymbolTradeSHSZ;
    public Boolean mHideRelatedSymbolItem;        //是否隱藏相關商品區
    public Boolean mDisableRelatedSymbolClick; //相關商品區點商品不要到另一個商品
    public Boolean mHideSearchPaneBar;
    public Boolean mLookupGroupForTreasuryStock;    //國債標示查詢商品群組
    public ProductType mTradeType;
    public Boolean mShowListTradeRow;            //該分頁是否需要顯示報買/賣/成交橫排
    public Boolean mChangeOddButtonToBoard;      //零股按鈕改到版面上
}
