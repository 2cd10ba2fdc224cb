/*
 * Steps the order screen's price by one spread-table tick on up and down clicks, clamping to the
 * limit prices and writing the formatted text both to the view and to mCurrentPrice.
 * setSuperSymbolInfo picks the spread table from the product's sp and dp values, and setSymbolData
 * supplies quote data. Steps only run when both refer to the same symbol id. setTradeType also
 * turns price editing on or off from the trade type, the presence of quote data and the view
 * state, so setSymbolData should be called first. Tick sizes pass through
 * SymbolTradeHelper.getPriceStep with the product's table before being applied.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.order.base.OrderPriceBase;
import price.step.PriceLimitCalculator;
import price.step.PriceStepValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 輔助下單畫面依報價級距調整價格的類別.
 */
public abstract class AbsTradeOrderPresenter extends OrderPriceBase implements AbsTradeOrderView2.PriceSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefixed to debug log lines so they show the concrete subclass name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * 現在交易的type
     */
    protected com.garnebex.djcoretrade.data.order.ProductType mCurrentTT;
    /**
     * 現在交易的otype
     */
    protected AccountType mCurrentOT;
    /**
     * Source of the price text being edited, and target of each stepped result and of the enable
     * state set in setTradeType.
     */
    protected AbsTradeOrderView2 mView;
    /**
     * Its presence is a precondition both for enabling the price field in setTradeType and for any
     * price step.
     */
    protected SymbolQuery mSymbolData;
    protected boolean mForceUpdate = false;

    /**
     * 建構子
     *
     * @param mContext    Context
     * @param mView       下單畫面的UI介面
     * @param mSymbolType 建構Presenter的商品型態
     */
    public AbsTradeOrderPresenter(Context mContext, AbsTradeOrderView2 mView, ProductType mSymbolType) {
        this.mContext = mContext;
        this.mView = mView;
        this.mSymbolType = mSymbolType;
    }

    /**
     * 更新報價資料
     *
     * @param mSymbolData 報價資料
     */
    public void setSymbolData(SymbolQuery mSymbolData) {
        this.mSymbolData = mSymbolData;
    }

    /**
     * 更新商品交易資訊, 並取得對應的價格級距表
     *
     * @param mSuperSymbolInfo 商品交易資訊
     */
    public void setSuperSymbolInfo(TradeSymbolInfo mSuperSymbolInfo) {
        // Reference comparison: repeating the same object does not reload the spread. A differing
        // argument must be non-null because getSp and getDp are called on it.
        if (this.mSuperSymbolInfo != mSuperSymbolInfo) {
            this.mSuperSymbolInfo = mSuperSymbolInfo;
            int mUseTable = mSuperSymbolInfo.getSp();
            int mTableNo = mSuperSymbolInfo.getDp();
            // If no spread matches the sp and dp pair, mCurrentSpread becomes null and both step
            // methods return early.
            mCurrentSpread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(mUseTable, mTableNo);
        }
    }

    /**
     * 設定交易類型
     *
     * @param mCurrentTT 交易類型
     */
    public void setTradeType(com.garnebex.djcoretrade.data.order.ProductType mCurrentTT) {
        this.mCurrentTT = mCurrentTT;
        logger.debug("{}, setTradeType, mCurrentTT={}", TAG, this.mCurrentTT);
        // 盤後交易不開放價格級距調整
        if (this.mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            // After-hours stock trading disables the price field regardless of quote data or view
            // state.
            mView.setPriceEnabled(false);
        } else {
            if (mSymbolData != null) {
                // With quote data present, the field is enabled only in the NORMAL view state; in
                // any other state its enabled flag is left unchanged.
                if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                    mView.setPriceEnabled(true);
                }
            } else {
                // Without quote data there is nothing to step against, so the field is disabled.
                // This is why setSymbolData should precede this call.
                mView.setPriceEnabled(false);
            }
        }
    }
    public void setOrderType(AccountType mCurrentOT) {
        // This ProductType is the djcore trade type given to the constructor, not the order
        // ProductType used by setTradeType. The order type is stored only for stock presenters and
        // is ignored otherwise.
        if (mSymbolType == ProductType.Stock) {
            this.mCurrentOT = mCurrentOT;
        }
    }
    public void setForceUpdate(boolean mForceUpdate) {
        this.mForceUpdate = mForceUpdate;
    }
    /**
     * 設定當前商品的漲停價
     *
     * @param mUplimitPrice 漲停價
     */
    public void setUplimitPrice(String mUplimitPrice) {
        this.mUplimitPrice = mUplimitPrice;
    }

    /**
     * 設定當前商品的跌停價
     *
     * @param mDownlimitPrice 跌停價
     */
    public void setDownlimitPrice(String mDownlimitPrice) {
        this.mDownlimitPrice = mDownlimitPrice;
    }

    /**
     * 取得當前商品的漲停價
     *
     * @return 漲停價
     */
    public String getUplimitPrice() {
        return this.mUplimitPrice;
    }

    /**
     * 取得當前商品的跌停價
     *
     * @return 跌停價
     */
    public String getDownlimitPrice() {
        return this.mDownlimitPrice;
    }

    /**
     * 取得目前的成交價
     *
     * @return 成交價
     */
    public String getCurrentPrice() {
        // Returns the last price stored by setCurrentPrice or by a successful step in onPriceUp or
        // onPriceDown.
        return this.mCurrentPrice;
    }

    /**
     * 設定最新成交價
     *
     * @param mCurrentPrice 最新成交價
     */
    public void setCurrentPrice(String mCurrentPrice) {
        this.mCurrentPrice = mCurrentPrice;
    }

    /**
     * 將輸入框的價格上調一個級距
     */
    @Override
    public void onPriceUp() {
        if (mSuperSymbolInfo == null) {
            return;
        }
        // Stops when quote data is missing or its symbol id differs from the trade info's, so a
        // price is never stepped with another product's table.
        if (mSymbolData == null || mSymbolData != null && !mSymbolData.symbolBaseInfo.getSymbolId().equals(mSuperSymbolInfo.getSymbolId())) {
            return;
        }
        if (mCurrentSpread == null) {
            return;
        }
        int mUseTable = mSuperSymbolInfo.getSp();
        String mStrPrice = mView.getCurrentPrice();
        // Stepping happens only when isPriceValid() returns false. Otherwise onPriceOutOfRange has
        // the view reload its limit price.
        if (!isPriceValid()) {
            if (TradeUtil.isInvalid(mUseTable)) {
                // Tables flagged by TradeUtil.isInvalid have no spread format, so the text is
                // normalised with formatNumber before the tick check and the equality test.
                mStrPrice = String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mStrPrice), 2, 4));
            }
            if (PriceStepValidator.isValidTick(mStrPrice, mUseTable, mSuperSymbolInfo.getDp())) {
                double mPrice = parsePrice(mStrPrice);
                // The spread table's tick size at this price is passed with the table number
                // through SymbolTradeHelper.getPriceStep, which yields the step actually added.
                double mPriceStep = SymbolTradeHelper.getPriceStep(mUseTable, mCurrentSpread.getTickSize(mPrice));
                if (mPrice == Double.NaN || mPriceStep == Double.NaN) {
                    return;
                }
                double mPlusResult = PriceLimitCalculator.add(mPrice, mPriceStep);
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                // A result equal to the current text, or longer than 9 characters, is dropped. For
                // example, "123456.789" has 10 characters and leaves the view unchanged.
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    // Updated before the view, so getCurrentPrice matches the text the view is
                    // given.
                    mCurrentPrice = mFormatResult;
                    mView.setCurrentPrice(mFormatResult);
                }
            } else {
                // A price off the tick grid is handed to nearestSpread with true for the upward
                // direction instead of adding a step.
                double mPrice = parsePrice(mStrPrice);
                double mPlusResult = mCurrentSpread.nearestSpread(mPrice, true);
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    mCurrentPrice = mFormatResult;
                    mView.setCurrentPrice(mFormatResult);
                }
            }
        } else {
            onPriceOutOfRange();
        }
    }

    /**
     * 將輸入框的價格下調一個級距
     */
    @Override
    public void onPriceDown() {
        if (mSuperSymbolInfo == null) {
            return;
        }
        if (mSymbolData == null || mSymbolData != null && !mSymbolData.symbolBaseInfo.getSymbolId().equals(mSuperSymbolInfo.getSymbolId())) {
            return;
        }
        if (mCurrentSpread == null) {
            return;
        }
        // Mirrors onPriceUp, except that it subtracts the step and passes false to nearestSpread.
        int mUseTable = mSuperSymbolInfo.getSp();
        String mStrPrice = mView.getCurrentPrice();
        if (!isPriceValid()) {
            if (TradeUtil.isInvalid(mUseTable)) {
                mStrPrice = String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mStrPrice), 2, 4));
            }
            if (PriceStepValidator.isValidTick(mStrPrice, mUseTable, mSuperSymbolInfo.getDp())) {
                double mPrice = parsePrice(mStrPrice);
                // Same tick lookup as in onPriceUp, so a step down and a step up at one price
                // use the same size.
                double mPriceStep = SymbolTradeHelper.getPriceStep(mUseTable, mCurrentSpread.getTickSize(mPrice));
                if (mPrice == Double.NaN || mPriceStep == Double.NaN) {
                    return;
                }
                double mPlusResult = PriceLimitCalculator.subtract(mPrice, mPriceStep);
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    mCurrentPrice = mFormatResult;
                    mView.setCurrentPrice(mFormatResult);
                }
            } else {
                double mPrice = parsePrice(mStrPrice);
                // false selects the downward direction for an off-tick price.
                double mPlusResult = mCurrentSpread.nearestSpread(mPrice, false);
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    // Keeps mCurrentPrice in step with the view, as in onPriceUp.
                    mCurrentPrice = mFormatResult;
                    mView.setCurrentPrice(mFormatResult);
                }
            }
        } else {
            onPriceOutOfRange();
        }
    }

    /**
     * 修改後的價格不合法時回彈
     */
    protected void onPriceOutOfRange() {
        // Hook that subclasses can override to handle a refused step in another way.
        mView.reloadLimitPrice();
    }

    /**
     * 先以漲跌停價限制結果, 再依商品的table格式化字串,
     * 並且根據當前的報價級距表格式化
     *
     * @param mUseTable int 商品使用的table
     * @param mResult   double 需要格式化的數字
     * @return String 格式化後字串
     */
    private String formatPrice(int mUseTable, double mResult) {
        // 判斷是否有傳入漲跌停限制
        if (mUplimitPrice != null && mUplimitPrice.length() > 0
                && mDownlimitPrice != null && mDownlimitPrice.length() > 0) {
            // 轉換漲跌停價格
            double mDouUpLimit = parsePrice(mUplimitPrice);
            // Clamping applies only when both limit strings are non-empty and both parse to
            // numbers.
            double mDouDownLimit = parsePrice(mDownlimitPrice);
            if (!Double.isNaN(mDouUpLimit) && !Double.isNaN(mDouDownLimit)) {
                // 重設結果為漲停或跌停
                if (mResult > mDouUpLimit) {
                    // Example: with limits "110" and "90", a result of 88.5 fails this test and is
                    // raised to 90 by the next branch.
                    mResult = mDouUpLimit;
                } else if (mResult < mDouDownLimit) {
                    mResult = mDouDownLimit;
                }
            }
        }
        // 依商品的table格式化傳入的價格
        if (TradeUtil.isInvalid(mUseTable)) {
            // 檢查是否為有效的報價字串
            if (SymbolTradeHelper.isValidPriceFormat(String.valueOf(mResult))) {
                // A double whose plain text already passes isValidPriceFormat is returned
                // unchanged.
                return String.valueOf(mResult);
            }
            return String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mResult), 2, 4));
        }
        // 回傳最新的級距格式化過的字串
        if (mCurrentSpread != null) {
            // For normal tables the spread table decides the decimals of the returned text.
            return mCurrentSpread.formatSpread(mResult);
        }
        // Not reached from the step methods, which return earlier when mCurrentSpread is null.
        return "";
    }

    /**
     * 將報價字串轉換為 double 型態
     *
     * @param mPriceStr String 報價的字串
     * @return double 轉換後報價
     */
    protected double parsePrice(String mPriceStr) {
        // Blank input as judged by QuoteFormatUtil.isBlankValue stays NaN, and so does text that
        // Double.parseDouble rejects. "12.5" parses to 12.5.
        double mResult = Double.NaN;
        try {
            if (!QuoteFormatUtil.isBlankValue(mPriceStr)) {
                mResult = Double.parseDouble(mPriceStr);
            }
        } catch (Exception e) {
            return mResult;
        }
        return mResult;
    }
}
