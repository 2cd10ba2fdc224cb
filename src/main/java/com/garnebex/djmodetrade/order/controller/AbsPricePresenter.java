/*
 * Moves the price typed into an order screen by one step of the product's spread table when the
 * view reports an up or down click. setSuperSymbolInfo loads the spread table chosen by the
 * product's sp and dp values, and setSymbolData supplies quote data. onPriceUp and onPriceDown do
 * nothing until both are set for the same symbol id and a spread was found. Each step reads the
 * text from the view, adds or subtracts one tick, or asks nearestSpread for a price that is off
 * the tick grid. It then clamps the result to the stored limit prices, formats it and writes it
 * back to the view.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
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
public abstract class AbsPricePresenter extends OrderPriceBase implements AbsTradeOrderView.PriceSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();
    /**
     * Supplies the price text being edited and receives each stepped result; it is also asked to
     * reload the limit price when a step is refused.
     */
    protected AbsTradeOrderView mView;
    /**
     * Quote data whose symbol id must match mSuperSymbolInfo's before any step is made.
     */
    protected SymbolQuery mSymbolData;

    /**
     * 建構子
     *
     * @param mContext    Context
     * @param mView       下單畫面的UI介面
     * @param mSymbolType 建構Presenter的商品型態
     */
    public AbsPricePresenter(Context mContext, AbsTradeOrderView mView, ProductType mSymbolType) {
        this.mContext = mContext;
        this.mView = mView;
        this.mSymbolType = mSymbolType;
    }

    public void setSymbolData(SymbolQuery mSymbolData) {
        this.mSymbolData = mSymbolData;
    }

    /**
     * 更新商品交易資訊, 並取得對應的價格級距表
     *
     * @param mSuperSymbolInfo 商品交易資訊
     */
    public void setSuperSymbolInfo(TradeSymbolInfo mSuperSymbolInfo) {
        // Compared by reference, so passing the same object again skips the table lookup. The
        // argument must be non-null whenever it differs from the stored one, because getSp and
        // getDp are called on it.
        if (this.mSuperSymbolInfo != mSuperSymbolInfo) {
            this.mSuperSymbolInfo = mSuperSymbolInfo;
            int mUseTable = mSuperSymbolInfo.getSp();
            int mTableNo = mSuperSymbolInfo.getDp();
            // The shared SpreadTable is fetched from AppObjectStore and indexed by sp and dp. If
            // getSpread returns null, every later price step returns early.
            mCurrentSpread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(mUseTable, mTableNo);
        }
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
        return mUplimitPrice;
    }

    /**
     * 取得當前商品的跌停價
     *
     * @return 跌停價
     */
    public String getDownlimitPrice() {
        return mDownlimitPrice;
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
        // Guards against quote data and trade info that describe different products. If
        // setSymbolData and setSuperSymbolInfo are out of step, the price buttons have no effect.
        if (mSymbolData == null || (mSymbolData != null && !mSymbolData.symbolBaseInfo.getSymbolId().equals(mSuperSymbolInfo.getSymbolId()))) {
            return;
        }
        if (mCurrentSpread == null) {
            return;
        }

        int mUseTable = mSuperSymbolInfo.getSp();
        String mStrPrice = mView.getCurrentPrice();

        // The step runs only when isPriceValid() returns false. A true result sends control to
        // onPriceOutOfRange instead.
        if (!isPriceValid()) {
            // 依商品的table格式化傳入的價格
            if (TradeUtil.isInvalid(mUseTable)) {
                // For tables that TradeUtil.isInvalid flags, there is no spread-based format, so
                // the view text is normalised with formatNumber before the tick check and the
                // final string comparison.
                mStrPrice = String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mStrPrice), 2, 4));
            }

            if (PriceStepValidator.isValidTick(mStrPrice, mUseTable, mSuperSymbolInfo.getDp())) {
                double mPrice = parsePrice(mStrPrice);
                // The tick size is looked up at the current price, so it can differ between price
                // bands of the same table.
                double mPriceStep = mCurrentSpread.getTickSize(mPrice);

                if (mPrice == Double.NaN || mPriceStep == Double.NaN) {
                    return;
                }
                double mPlusResult = PriceLimitCalculator.add(mPrice, mPriceStep);
                // The sum is clamped and formatted. For example, with limits "110" and "90", 109.5
                // plus a tick of 1 gives 110.5, which is written back as the formatted 110.
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                // 與目前價格不同且長度不超過9時才更新
                if (!mFormatResult.equals(mStrPrice)
                        && mFormatResult.length() <= 9) {
                    mView.setCurrentPrice(mFormatResult);
                }
            } else {
                // An off-tick price is not stepped by a tick size. nearestSpread is called with
                // true for the upward direction.
                double mPrice = parsePrice(mStrPrice);
                double mPlusResult = mCurrentSpread.nearestSpread(mPrice, true);
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    mView.setCurrentPrice(mFormatResult);
                }
            }
        } else {
            // The view restores its limit price rather than stepping.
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
        if (mSymbolData == null || (mSymbolData != null && !mSymbolData.symbolBaseInfo.getSymbolId().equals(mSuperSymbolInfo.getSymbolId()))) {
            return;
        }
        if (mCurrentSpread == null) {
            return;
        }

        int mUseTable = mSuperSymbolInfo.getSp();
        String mStrPrice = mView.getCurrentPrice();
        // Mirrors onPriceUp, differing only in subtracting the tick and in passing false to
        // nearestSpread.
        if (!isPriceValid()) {
            // 依商品的table格式化傳入的價格
            if (TradeUtil.isInvalid(mUseTable)) {
                mStrPrice = String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mStrPrice), 2, 4));
            }
            // 檢查報價格式
            if (PriceStepValidator.isValidTick(mStrPrice, mUseTable, mSuperSymbolInfo.getDp())) {
                double mPrice = parsePrice(mStrPrice);
                double mPriceStep = mCurrentSpread.getTickSize(mPrice);

                if (mPrice == Double.NaN || mPriceStep == Double.NaN) {
                    return;
                }
                // 減去一個級距
                double mPlusResult = PriceLimitCalculator.subtract(mPrice, mPriceStep);
                // 格式化報價下一級的字串
                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                // 與目前價格不同且長度不超過9時才更新
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
                    mView.setCurrentPrice(mFormatResult);
                }
            } else {
                double mPrice = parsePrice(mStrPrice);
                // false marks the downward direction for an off-tick price.
                double mPlusResult = mCurrentSpread.nearestSpread(mPrice, false);

                String mFormatResult = formatPrice(mUseTable, mPlusResult);
                if (!mFormatResult.equals(mStrPrice) && mFormatResult.length() <= 9) {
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
        // Subclasses may override this to react differently when a step is refused.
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
            // Both limits must be non-empty and parse to numbers, or the result is passed through
            // unclamped.
            double mDouDownLimit = parsePrice(mDownlimitPrice);
            if (!Double.isNaN(mDouUpLimit) && !Double.isNaN(mDouDownLimit)) {
                // 重設結果為漲停或跌停
                if (mResult > mDouUpLimit) {
                    // The upper limit is checked first, and each branch replaces the value with
                    // the bound it crossed.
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
                // When the plain double text already passes isValidPriceFormat, it is returned as
                // is, without rounding.
                return String.valueOf(mResult);
            }
            return String.valueOf(SymbolTradeHelper.formatNumber(String.valueOf(mResult), 2, 4));
        }
        // 回傳最新的級距格式化過的字串
        if (mCurrentSpread != null) {
            // For normal tables the spread table decides the decimals of the returned text.
            return mCurrentSpread.formatSpread(mResult);
        }
        // onPriceUp and onPriceDown return before reaching here when mCurrentSpread is null, so
        // they do not receive this empty string.
        return "";
    }

    /**
     * 將報價字串轉換為 double 型態
     *
     * @param mPriceStr String 報價的字串
     * @return double 轉換後報價
     */
    protected double parsePrice(String mPriceStr) {
        // A blank string, as judged by QuoteFormatUtil.isBlankValue, leaves NaN. So does text that
        // Double.parseDouble rejects, such as "abc". Input "12.5" gives 12.5.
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
