/*
 * Carries the parameters for opening or filling a trade screen: account, mode, side, product and
 * order types, symbols, quantity, price, billing view settings and list filters, all as public
 * mutable fields. The plain setters assign fields directly. Each symbol setter replaces
 * mSymbolData with a fresh SymbolQuery built from strings, SymbolInfo objects or a trade id.
 * copyFrom copies most fields from another instance by reference, and addFilter grows an
 * insertion-ordered filter map. Two different ProductType types appear: mTradeType holds the
 * djcore trade one and mTT the order one.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TradeParams
{
    public static final String CALLBACK_SYMBOL_TO_TRADE_ORDER = "CALLBACK_SYMBOL_TO_TRADE_ORDER";
    public static final String CALLBACK_TO_BILLING_CATEGORY = "CALLBACK_TO_BILLING_CATEGORY";

    // 交易參數
    public String mCmdUrl = "syspage://TRADE02";

    // 交易參數 (Context)
    public int mAID = -1;  //交易的帳號 ID
    public String mAidRowKey = ""; //交易的帳號的Key
    public com.garnebex.djcore.data.account.AccountType mAccountType;
    public TradeMode mTradeMode = TradeMode.Place; // 交易模式 default place
    public OrderSide mBS = OrderSide.None; // (B)uy / (S)ell
    public com.garnebex.djcore.data.trade.ProductType mTradeType = com.garnebex.djcore.data.trade.ProductType.None; // product type
    public AccountType mOT = AccountType.None;
    public ProductType mTT = ProductType.None;
    public PriceType mPT = PriceType.None;
    public TimeInForce mCond = TimeInForce.None;
    public SymbolQuery mSymbolData = null;
    public String mQty = "";
    public String mPrice = "";
    public String mListID = "";
    public boolean mIsQueryTradeID = false;
    public String mLotSize;

    // 交易參數 (No Context)
    public OrderSide mBS1 = OrderSide.None;
    public OrderSide mBS2 = OrderSide.None;
    /**
     * Boxed, so unlike the other flags it starts as null.
     */
    public Boolean mResetToPlace;


    public String mBillingModeName = null; // 判斷 Order, Macth, Holding 的 mode
    public String mBillingModeIndex = null; // 判斷明細
    public String mBillingTitleStr = null;
    public boolean mIsBillingDetailOnly = false;
    public boolean mIsTradeOrderOnly = false; // mode.order only

    public int mSupportTradeType = 0; //支援的交易類型
    public int mAnimationStyleIn = -1;
    public int mAnimationStyleOut = -1;
    public boolean mOpenWithoutPopup = true;

    public boolean mForceClearOrderUI = false; // 回到下單頁, 是否強制重設 UI
    public boolean mIsOpenTradeLastPage = false;      // 記住是否回到最後開啟的頁面
    public boolean mNeedSaveTradeOpenPage = false;    // 需要記住交易頁個 Product type
    public TradeAccount mTradeAccount = null;
    public HashMap<String, String> mFilters = null;
    public String mFilterID = null;
    public String mFilterSymbolDisplayName = "";
    public String mFilterSymbolListID = "";
    public boolean mReplaceFilterSymbol = false;

    /**
     * Each mode carries a numeric string that getName returns instead of the constant name, so
     * Order gives "2". fromValue looks the given string up in BY_VALUE_MAP, which is built from
     * every constant.
     */
    public static enum TradeMode implements NamedItem
    {
        None("-1"),
        Place("1"), //下單
        Order("2"), //委託
        Match("3"), //成交
        Holding("4"), //庫存
        Billing("5");

        private String mValue = "";
        TradeMode(String value) {
            mValue = value;
        }

        @Override
        public String getName() {
            return mValue;
        }

        static NamedMap<TradeMode> BY_VALUE_MAP = new NamedMap<TradeMode>(TradeMode.values());
        public static TradeMode fromValue(String enumName) {
            return BY_VALUE_MAP.get(enumName);
        }
    }

    public TradeParams() {}

    public void setBS(OrderSide bs) {
        mBS = bs;
    }
    public void setBS1(OrderSide bs1) {
        mBS1 = bs1;
    }
    public void setBS2(OrderSide bs2) {
        mBS2 = bs2;
    }
    public void setTradeType(com.garnebex.djcore.data.trade.ProductType tradeType) {
        mTradeType = tradeType;
    }
    public void setOT(AccountType ot) {
        mOT = ot;
    }
    public void setPT(PriceType pt) {
        mPT = pt;
    }
    public void setTT(ProductType tt) {
        mTT = tt;
    }
    public void setCond(TimeInForce cond) {
        mCond = cond;
    }
    public void setQty(String qty) {
        mQty = qty;
    }
    public void setPrice(String price) {
        mPrice = price;
    }
    public void setListID(String listId) {
        mListID = listId;
    }
    /**
     * Both infos are stored as given, null included, without parsing any symbol string.
     */
    public void setSymbolBaseInfos(SymbolInfo symbolBaseInfo, SymbolInfo symbolBaseInfo2) {
        mSymbolData = new SymbolQuery();
        mSymbolData.symbolBaseInfo = symbolBaseInfo;
        mSymbolData.symbolBaseInfo2 = symbolBaseInfo2;
    }

    /**
     * Each side needs a non-empty symbol. The given SymbolInfo is used if it is not null;
     * otherwise a TradeSymbolInfo is built from the symbol, its normalized base id twice and the
     * exchange id. A side whose symbol is null or empty stays unset even if its SymbolInfo was
     * passed.
     */
    public void setSymbolsWithInfo(String symbol, SymbolInfo symbolBaseInfo, String symbol2, SymbolInfo symbolBaseInfo2) {
        mSymbolData = new SymbolQuery();

        if(!DjHelper.isNullOrEmpty(symbol)) {
            if(symbolBaseInfo!=null)
                mSymbolData.symbolBaseInfo = symbolBaseInfo;
            else{
                // When parseExchange returns null the exchange id falls back to 0; on the non-null
                // path it is called twice.
                int iCountry = SymbolId.parseExchange(symbol, false) != null ? SymbolId.parseExchange(symbol, false).getID() : 0;
                TradeSymbolInfo symbolInfo = new TradeSymbolInfo(symbol, SymbolId.normalizeBaseId(symbol), SymbolId.normalizeBaseId(symbol), 0, 0, 0, iCountry);
                mSymbolData.symbolBaseInfo = symbolInfo;
            }
        }

        if(!DjHelper.isNullOrEmpty(symbol2)) {
            if(symbolBaseInfo2!=null)
                mSymbolData.symbolBaseInfo2 = symbolBaseInfo2;
            else{
                int iCountry = SymbolId.parseExchange(symbol2, false) != null ? SymbolId.parseExchange(symbol2, false).getID() : 0;
                TradeSymbolInfo symbolInfo = new TradeSymbolInfo(symbol2, SymbolId.normalizeBaseId(symbol2), SymbolId.normalizeBaseId(symbol2), 0, 0, 0, iCountry);
                mSymbolData.symbolBaseInfo2 = symbolInfo;
            }
        }


    }

    /**
     * Same result as setSymbolsWithInfo with both infos null: each non-empty symbol becomes a
     * built TradeSymbolInfo, and an empty one leaves its side unset.
     */
    public void setSymbols(String symbol, String symbol2) {
        mSymbolData = new SymbolQuery();

        if (!DjHelper.isNullOrEmpty(symbol)) {
            int iCountry = SymbolId.parseExchange(symbol, false) != null ? SymbolId.parseExchange(symbol, false).getID() : 0;
            TradeSymbolInfo symbolInfo = new TradeSymbolInfo(symbol, SymbolId.normalizeBaseId(symbol), SymbolId.normalizeBaseId(symbol), 0, 0, 0, iCountry);
            mSymbolData.symbolBaseInfo = symbolInfo;
        }

        if (!DjHelper.isNullOrEmpty(symbol2)) {
            int iCountry = SymbolId.parseExchange(symbol2, false) != null ? SymbolId.parseExchange(symbol2, false).getID() : 0;
            TradeSymbolInfo symbolInfo = new TradeSymbolInfo(symbol2, SymbolId.normalizeBaseId(symbol2), SymbolId.normalizeBaseId(symbol2), 0, 0, 0, iCountry);
            mSymbolData.symbolBaseInfo2 = symbolInfo;
        }
    }

    /**
     * The trade id is stored even when the symbol is empty. Unlike setSymbols, the raw symbol is
     * passed for all three ids without normalizing.
     */
    public void setSymbolAndTradeId(String symbol, String tradeId) {
        mSymbolData = new SymbolQuery();
        mSymbolData.tradeID = tradeId;

        if (!DjHelper.isNullOrEmpty(symbol)) {
            int iCountry = SymbolId.parseExchange(symbol, false) != null ? SymbolId.parseExchange(symbol, false).getID() : 0;
            mSymbolData.symbolBaseInfo = new TradeSymbolInfo(symbol, symbol, symbol, 0, 0, 0, iCountry);
        }
    }

    /**
     * A null source leaves this object unchanged. The copy is shallow, so mSymbolData and mFilters
     * end up shared with the source, and entries added through addFilter to an existing map show
     * in both. mAccountType, mTradeAccount, mIsTradeOrderOnly, mAnimationStyleIn,
     * mAnimationStyleOut, mOpenWithoutPopup, mNeedSaveTradeOpenPage, mFilterID,
     * mFilterSymbolDisplayName, mFilterSymbolListID and mReplaceFilterSymbol are not copied and
     * keep their current values.
     */
    public void copyFrom(TradeParams params){
        if (params == null) {
            return;
        }

        this.mCmdUrl = params.mCmdUrl;
        this.mAID = params.mAID;
        this.mAidRowKey = params.mAidRowKey;

        this.mTradeMode = params.mTradeMode;
        this.mBS = params.mBS;
        this.mTradeType = params.mTradeType;
        this.mTT = params.mTT;
        this.mOT = params.mOT;
        this.mPT = params.mPT;
        this.mCond = params.mCond;

        this.mSymbolData = params.mSymbolData;
        this.mQty = params.mQty;
        this.mPrice = params.mPrice;
        this.mListID = params.mListID;
        this.mIsQueryTradeID = params.mIsQueryTradeID;
        this.mLotSize = params.mLotSize;

        this.mBS1 = params.mBS1;
        this.mBS2 = params.mBS2;
        this.mBillingModeName = params.mBillingModeName;
        this.mBillingModeIndex = params.mBillingModeIndex;
        this.mBillingTitleStr = params.mBillingTitleStr;

        this.mIsBillingDetailOnly = params.mIsBillingDetailOnly;
        this.mIsQueryTradeID = params.mIsQueryTradeID;
        this.mSupportTradeType = params.mSupportTradeType;
        this.mForceClearOrderUI = params.mForceClearOrderUI;
        this.mIsOpenTradeLastPage = params.mIsOpenTradeLastPage;

        this.mResetToPlace = params.mResetToPlace;
        this.mFilters = params.mFilters;
    }

    /**
     * A repeated name replaces its value but keeps its first position in the iteration order.
     */
    public void addFilter(String name, String value) {
        if (mFilters == null) {
            mFilters = new LinkedHashMap<String, String>(); // keep the order
        }
        mFilters.put(name, value);
    }

}
