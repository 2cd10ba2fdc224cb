/*
 * Holds one set of user trade preferences as public fields, each starting at a built-in default:
 * buy/sell direction, odd-lot and account modes, order conditions, price sources, default and
 * maximum quantities per product, confirm flags and per-event field reset modes. Constructing an
 * instance asks the account service for logins and, when one exists, replaces the quantity ranges
 * with limits looked up for the first login's TSID. copy builds a fresh instance, so that lookup
 * runs again, then copyTo overwrites the copied fields with this object's values. toString and
 * describeConfirmMap render a subset of the fields as text.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.DefaultTradeSettings;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeSettingData {

    /**
     * Maps each product type to a confirm flag; it starts empty, and copyTo merges it into the
     * target with putAll.
     */
    public Map<ProductType, Boolean> confirmMap = new HashMap<>();
    public ReverseMode mBSDirect = ReverseMode.Reverse; //default Reverse
    /**
     * Each *List field pairs with the single-value setting above it; the lists start empty,
     * nothing in this class fills them, and copyTo appends their elements one by one.
     */
    public List<ReverseMode> mBSDirectList = new ArrayList<>();
    public OddLotMode mDefaultTradeStockTT = OddLotMode.NONE; //default NONE
    public List<OddLotMode> mDefaultTradeStockTTList = new ArrayList<>();
    public AccountType mDefaultStockOT = AccountType.STK_CASH; //default 現股
    public List<AccountType> mDefaultStockOTList = new ArrayList<>();
    public TimeInForce mDefaultStockCond = TimeInForce.ROD; //default ROD
    public List<TimeInForce> mDefaultStockCondList = new ArrayList<>();
    public TimeInForce mDefaultFutureCond = TimeInForce.ROD; //default ROD
    public List<TimeInForce> mDefaultFutureCondList = new ArrayList<>();
    public TimeInForce mDefaultOptionCond = TimeInForce.ROD; //default ROD
    public List<TimeInForce> mDefaultOptionCondList = new ArrayList<>();
    public QuoteField mTradePriceType_B = QuoteField.Price; //default 現價
    public List<QuoteField> mTradePriceType_BList = new ArrayList<>();
    public QuoteField mTradePriceType_S = QuoteField.Price; //default 現價
    public List<QuoteField> mTradePriceType_SList = new ArrayList<>();

    public int mDefaultSTKQty = 1; //default 1
    /**
     * Stock quantity range, with min as first and max as second, is (1, 499) until
     * loadDefaultRanges finds a stored limit for the login.
     */
    public Pair2<Integer, Integer> mDefaultSTKRangePair = new Pair2<>(Integer.parseInt("1"), Integer.parseInt("499"));
    public int mDefaultSTKOddQty = 1; //default 1
    public Pair2<Integer, Integer> mDefaultSTKOddRangePair = new Pair2<>(Integer.parseInt("1"), Integer.parseInt("999"));
    public int mDefaultFUTQty = 1; //default 1
    public Pair2<Integer, Integer> mDefaultFUTRangePair = new Pair2<>(Integer.parseInt("1"), Integer.parseInt("100"));
    public int mDefaultOPTQty = 1; //default 1
    public Pair2<Integer, Integer> mDefaultOPTRangePair = new Pair2<>(Integer.parseInt("1"), Integer.parseInt("200"));
    public Pair2<Integer, Integer> mDefaultOverseaFUTRangePair = new Pair2<>(Integer.parseInt("1"), Integer.parseInt("100"));
    /**
     * The flag and the mMax* caps are only stored, copied and printed in this class; each cap
     * starts at 1.
     */
    public boolean mMaxQtyEnable = false;
    public int mMaxSTKQty = 1;
    public int mMaxSTKOddQty = 1;
    public int mMaxFUTQty = 1;
    public int mMaxOPTQty = 1;
    public int mMaxOverseaFUTQty = 1;

    /**
     * Has no initializer, so it stays null until assigned; copyTo hands the same reference to the
     * copy.
     */
    public Map<EventType, Map<String, Pair2<String[], String[]>>> mOrderActionResetActionListMap;

    /**
     * Null until assigned, but copyTo reads its key set, so it and each inner map must be non-null
     * before copy or clone, or a NullPointerException is thrown.
     */
    public Map<EventType, Map<TradeFieldId, ClearMode>> mOrderActionResetActionMap;
    public boolean mEnableConfirmUI = true;

    /**
     * Never calls super.clone, so the declared CloneNotSupportedException is not thrown here; the
     * result is a TradeSettingData built by copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Every construction, including the one inside copy, queries AccountService to resolve the
     * ranges.
     */
    public TradeSettingData() {
        loadDefaultRanges();
    }

    private void loadDefaultRanges() {

        // get tsid
        List<LoginInfo> loginInfos = AccountService.getInstance().getAllLogins();
        // A null or empty login list leaves all five ranges at their field defaults; otherwise
        // only the first login's TSID is used.
        if (loginInfos != null && loginInfos.size() > 0) {
            String tsid = loginInfos.get(0).mTSID;
            //stock
            TradeLimit stkXml = DefaultTradeSettings.getDefaultVolumeItem(tsid, ProductType.Stock,com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL);
            // Each lookup passes the broad djcore product category plus a specific order product
            // type; a null result keeps the current pair, so with no stock limit the range stays
            // (1, 499).
            if (stkXml != null) {
                // A new pair replaces the old one rather than changing it.
                mDefaultSTKRangePair = new Pair2<>(stkXml.min, stkXml.max);
            }
            //stock odd
            TradeLimit stkOddXml = DefaultTradeSettings.getDefaultVolumeItem(tsid, ProductType.Stock,com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
            if (stkOddXml != null) {
                mDefaultSTKOddRangePair = new Pair2<>(stkOddXml.min, stkOddXml.max);
            }

            //fut
            TradeLimit futXml = DefaultTradeSettings.getDefaultVolumeItem(tsid, ProductType.Future,com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
            if (futXml != null) {
                mDefaultFUTRangePair = new Pair2<>(futXml.min, futXml.max);
            }

            //option
            TradeLimit optXml = DefaultTradeSettings.getDefaultVolumeItem(tsid, ProductType.Option,com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
            if (optXml != null) {
                mDefaultOPTRangePair = new Pair2<>(optXml.min, optXml.max);
            }

            //國外
            TradeLimit fltB = DefaultTradeSettings.getDefaultVolumeItem(tsid, ProductType.OverseaFuture,com.garnebex.djcoretrade.data.order.ProductType.OF_FUTURE);
            if (fltB != null) {
                mDefaultOverseaFUTRangePair = new Pair2<>(fltB.min, fltB.max);
            }
        }

    }

    /**
     * The new instance first loads ranges for the current login, but copyTo then overwrites all
     * five ranges with this object's, so the copy matches the source rather than the login.
     */
    public TradeSettingData copy() {
        TradeSettingData ans = new TradeSettingData();
        copyTo(ans);
        return ans;
    }

    /**
     * Scalars and enums are assigned; confirmMap and the *List fields are added into the target's
     * existing containers, so calling this on a target that already holds entries merges rather
     * than replaces them.
     */
    protected void copyTo(TradeSettingData ans) {

        ans.confirmMap.putAll(this.confirmMap);
        ans.mBSDirect = this.mBSDirect;
        for (ReverseMode reverseMode : mBSDirectList) {
            ans.mBSDirectList.add(reverseMode);
        }
        ans.mDefaultTradeStockTT = this.mDefaultTradeStockTT;
        for (OddLotMode oddLotMode : this.mDefaultTradeStockTTList) {
            ans.mDefaultTradeStockTTList.add(oddLotMode);
        }
        ans.mDefaultStockOT = this.mDefaultStockOT;
        for (AccountType accountType : this.mDefaultStockOTList) {
            ans.mDefaultStockOTList.add(accountType);
        }
        ans.mDefaultStockCond = this.mDefaultStockCond;
        for (TimeInForce timeInForce : this.mDefaultStockCondList) {
            ans.mDefaultStockCondList.add(timeInForce);
        }
        ans.mDefaultFutureCond = this.mDefaultFutureCond;
        for (TimeInForce timeInForce : this.mDefaultFutureCondList) {
            ans.mDefaultFutureCondList.add(timeInForce);
        }
        ans.mDefaultOptionCond = this.mDefaultOptionCond;
        for (TimeInForce timeInForce : this.mDefaultOptionCondList) {
            ans.mDefaultOptionCondList.add(timeInForce);
        }
        ans.mTradePriceType_B = this.mTradePriceType_B;
        for (QuoteField quoteField : this.mTradePriceType_BList) {
            ans.mTradePriceType_BList.add(quoteField);
        }
        ans.mTradePriceType_S = this.mTradePriceType_S;
        for (QuoteField quoteField : this.mTradePriceType_SList) {
            ans.mTradePriceType_SList.add(quoteField);
        }
        ans.mDefaultSTKQty = this.mDefaultSTKQty;
        // Range pairs are assigned by reference, so source and copy hold the same Pair2 objects.
        ans.mDefaultSTKRangePair = this.mDefaultSTKRangePair;
        ans.mDefaultSTKOddQty = this.mDefaultSTKOddQty;
        ans.mDefaultSTKOddRangePair = this.mDefaultSTKOddRangePair;
        ans.mDefaultFUTQty = this.mDefaultFUTQty;
        ans.mDefaultFUTRangePair = this.mDefaultFUTRangePair;
        ans.mDefaultOPTQty = this.mDefaultOPTQty;
        ans.mDefaultOPTRangePair = this.mDefaultOPTRangePair;
        ans.mDefaultOverseaFUTRangePair = this.mDefaultOverseaFUTRangePair;
        // A new outer map and new inner maps are built so edits to the copy's per-field modes do
        // not reach the source; the ClearMode values themselves are reused.
        ans.mOrderActionResetActionMap = new HashMap<>();
        for (EventType eventType : this.mOrderActionResetActionMap.keySet()) {
            Map<TradeFieldId, ClearMode> tModeMap = this.mOrderActionResetActionMap.get(eventType);
            Map<TradeFieldId, ClearMode> nModeMap = new HashMap<TradeFieldId, ClearMode>();
            for (TradeFieldId tradeFieldId : tModeMap.keySet()) {
                nModeMap.put(tradeFieldId, tModeMap.get(tradeFieldId));
            }
            ans.mOrderActionResetActionMap.put(eventType, nModeMap);
        }
        // Unlike the map above, this one is shared by reference, so both objects see the same
        // nested maps and arrays, or both see null.
        ans.mOrderActionResetActionListMap = this.mOrderActionResetActionListMap;
        ans.mEnableConfirmUI = this.mEnableConfirmUI;

        ans.mMaxQtyEnable = this.mMaxQtyEnable;
        ans.mMaxSTKQty = this.mMaxSTKQty;
        ans.mMaxSTKOddQty = this.mMaxSTKOddQty;
        ans.mMaxFUTQty = this.mMaxFUTQty;
        ans.mMaxOPTQty = this.mMaxOPTQty;
        ans.mMaxOverseaFUTQty = this.mMaxOverseaFUTQty;

    }

    /**
     * Builds one line per confirmMap entry in HashMap iteration order; the counter i adds a
     * newline only between entries, so codes X and Y give "TradeType: X isConfirm:
     * true\nTradeType: Y isConfirm: false" with no trailing newline, and an empty map gives an
     * empty string.
     */
    private String describeConfirmMap() {
        StringBuilder ans = new StringBuilder();
        int i = 0;

        for (ProductType tt : confirmMap.keySet()) {
            i++;
            // A key mapped to null prints its flag as "null" through String.valueOf.
            ans.append("TradeType: ").append(tt.getVersionCode()).append(" isConfirm: ").append(String.valueOf(confirmMap.get(tt)));
            if (i < confirmMap.size()) {
                ans.append("\n");
            }
        }

        return ans.toString();
    }

    /**
     * Prints the chosen values and each range pair's first and second; the lists, both
     * reset-action maps, mDefaultTradeStockTT and mEnableConfirmUI are left out.
     */
    @Override
    public String toString() {
        return "TradeSettingData={confirmMap=" + describeConfirmMap() + ",mBSDirect=" + mBSDirect + ",mDefaultStockOT=" +
                mDefaultStockOT + ",mDefaultFutureCond=" + mDefaultFutureCond + ",mDefaultOptionCond=" + mDefaultOptionCond +
                ",mTradePriceType_B=" + mTradePriceType_B + ",mTradePriceType_S=" + mTradePriceType_S +
                ",mDefaultSTKQty=" + mDefaultSTKQty + ",mDefaultSTKRangePair={" + mDefaultSTKRangePair.first + "," +
                mDefaultSTKRangePair.second + "},mDefaultSTKOddQty=" + mDefaultSTKOddQty + ",mDefaultSTKOddRangePair={"
                + mDefaultSTKOddRangePair.first + "," + mDefaultSTKOddRangePair.second + "},mDefaultFUTQty=" +
                mDefaultFUTQty + ",mDefaultFUTRangePair={" + mDefaultFUTRangePair.first + "," + mDefaultFUTRangePair.second
                + "},mDefaultOPTQty=" + mDefaultOPTQty + ",mDefaultOPTRangePair={" + mDefaultOPTRangePair.first + "," +
                mDefaultOPTRangePair.second + "},mDefaultOverseaFUTRangePair={" + mDefaultOverseaFUTRangePair.first +
                "," + mDefaultOverseaFUTRangePair.second + "},mMaxQtyEnable=" + mMaxQtyEnable + ",mMaxStkQty=" +
                mMaxSTKQty + ",mMaxSTKOddQty=" + mMaxSTKOddQty + ",mMaxFUTQty=" + mMaxFUTQty + ",mMaxOPTQty=" +
                mMaxOPTQty + ",mMaxOverseaFUTQty=" + mMaxOverseaFUTQty;
    }
}
