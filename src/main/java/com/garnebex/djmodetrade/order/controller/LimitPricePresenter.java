/*
 * Drives the price input of a trade order screen for Stock, EmgStock and Oversea symbols through
 * an AbsTradeOrderView2. The current price, limit prices, symbol data, trade type and force flag
 * come from AbsTradeOrderPresenter; the methods here clear them, copy them into the view and judge
 * the price text the view holds. setResetToDefault picks one of three refresh routines by
 * mSymbolType. updatePriceLimit calls resetData before a forced refresh, so every routine ends on
 * its clearing branch. setSymbolData re-enables input for a new symbol unless the trade type is
 * after-hours, and drops a numeric price left in the view.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LimitPricePresenter extends AbsTradeOrderPresenter { //股票
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Holds the runtime class's simple name, so a subclass logs under its own name; it prefixes
     * each debug message here.
     */
    private String TAG = getClass().getSimpleName();

    protected String mTSID; //標的代碼

    public LimitPricePresenter(Context context, AbsTradeOrderView2 view, com.garnebex.djcore.data.trade.ProductType symbType) {
        super(context, view, symbType);
    }

    /**
     * Empties the upper limit, lower limit and current price strings and disables price input,
     * while the text already in the view stays as it is.
     */
    @Override
    public void refreshPrice() {
        mUplimitPrice = "";
        mDownlimitPrice = "";
        mCurrentPrice = "";
        mView.setPriceEnabled(false); 

        logger.debug("{}, init, uplimitPrice={}", TAG, mUplimitPrice);
    }

    /**
     * Empties only mCurrentPrice and keeps both limits, then calls the view's refreshPrice.
     */
    @Override
    public void resetPrice() {
        mCurrentPrice = "";
        logger.debug("{}, clearPriceView, mCurrentPrice={}", TAG, mCurrentPrice);
        mView.refreshPrice();
    }

    /**
     * Nulls the symbol query, super symbol info and spread and empties all three price strings,
     * leaving no symbol chosen; nothing on the view changes here.
     */
    public void resetData() {
        mSymbolData = null;
        mSuperSymbolInfo = null;
        mCurrentSpread = null;

        mUplimitPrice = "";
        mDownlimitPrice = "";
        mCurrentPrice = "";
        logger.debug("{}, resetData, uplimitPrice={}", TAG, mUplimitPrice);
    }

    /**
     * Order matters: resetData nulls mSymbolData first, and the forced refresh then shows the
     * select-price hint with input disabled; for Oversea the null symbol data also blanks and
     * hides the price unit.
     */
    @Override
    public void updatePriceLimit() {
        resetData();
        setResetToDefault(true);
    }

    @Override
    public void setSymbolData(SymbolQuery newSymbolData) {
        // The parent handles the new query before the view is touched here.
        super.setSymbolData(newSymbolData);
        // Input is enabled only when the trade type is not STK_AFTER and the view is in its NORMAL
        // state; otherwise the enabled state is left untouched.
        if (mCurrentTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL)
            mView.setPriceEnabled(true);
        // A numeric text in the view, e.g. "25.5", triggers resetPrice, which empties
        // mCurrentPrice; empty or non-numeric text is kept.
        if (TradeUtil.isNumeric(mView.getCurrentPrice()))
            resetPrice();
    }

    //價格無效時回傳true
    @Override
    public boolean isPriceValid() {
        // For Stock, the price is bad when the text is empty, parses to NaN or to a value at or
        // below zero (e.g. "0" or "-1"), or equals one of the up-limit, down-limit or
        // previous-price label strings.
        String current_price = mView.getCurrentPrice();
        double dPrice = parsePrice(current_price);
        if (mSymbolType == ProductType.Stock) {
            if (current_price.length() == 0 ||
                Double.isNaN(dPrice) || (!Double.isNaN(dPrice) && dPrice <= 0) ||
                current_price.equals(mContext.getResources().getString(R.string.string_uplimit_price)) ||
                current_price.equals(mContext.getResources().getString(R.string.string_downlimit_price)) ||
                current_price.equals(mContext.getResources().getString(R.string.string_pre_price)))
                return true;
        } else if (mSymbolType == ProductType.EmgStock || mSymbolType == ProductType.Oversea) {
            // EmgStock and Oversea skip the label checks and use only the empty, NaN and
            // non-positive tests.
            if (current_price.length() == 0 ||
                Double.isNaN(dPrice) || (!Double.isNaN(dPrice) && dPrice <= 0))
                return true;
        }
        // Any other product type, and any price passing the checks, ends here.
        return false;
    }

    @Override
    public void setResetToDefault(boolean forceClear) {
        // A product type other than these three makes this call do nothing.
        if (mSymbolType == ProductType.Stock)
            refreshStockPriceView(forceClear);
        else if (mSymbolType == ProductType.EmgStock)
            refreshEmergePriceView(forceClear);
        else if (mSymbolType == ProductType.Oversea)
            refreshOverseaPriceView(forceClear);
    }

    private void refreshStockPriceView(boolean forceClear) {
        logger.debug("{}, refreshStockPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);
        // A forced clear wins even when symbol data is present.
        if (forceClear || mSymbolData == null) {
            logger.debug("{}, refreshStockPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, forceClear, mSymbolData);
            mView.setPriceHintText(mContext.getResources().getString(R.string.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshStockPriceView, mCurrentTT={}", TAG, mCurrentTT);
            // Only STK_NORMAL and STK_ODD copy mCurrentPrice into the view; STK_AFTER sets its own
            // hint and any other trade type changes nothing.
            if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                logger.debug("{}, refreshStockPriceView, STK_NORMAL or STK_ODD, mCurrentPrice={}", TAG, mCurrentPrice);
                    // viewPrice is read only for the log line below.
                    String viewPrice = mView.getCurrentPrice();
                    logger.debug("{}, refreshStockPriceView, viewPrice={}, progress={}, mCurrentPrice={}", TAG, viewPrice, mView.isOrderValid(), mCurrentPrice);
                    // mForceUpdate writes mCurrentPrice even when it is empty or the order is not
                    // valid; otherwise "25.5" is written only while the order is valid, and ""
                    // never is.
                    if (mForceUpdate || (mView.isOrderValid() && TradeUtil.isNumeric(mCurrentPrice))) { //是否要更新view上的values
                        mView.setCurrentPrice(mCurrentPrice);
                        // The flag is spent by one write, so the next refresh falls back to the
                        // validity check.
                        mForceUpdate = false;
                    }
            }
            else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                logger.debug("{}, refreshStockPriceView, STK_AFTER", TAG);
                mView.setPriceHintText(mContext.getResources().getString(R.string.string_after_price));
            }
        }
    }

    private void refreshEmergePriceView(boolean forceClear) {
        logger.debug("{}, refreshEmergePriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);
        if (forceClear || mSymbolData == null) {
            logger.debug("{}, refreshPriceSelectPicker, DEFAULT forceClear = {}, mSymbolData = {}", TAG, forceClear, mSymbolData);
            mView.setPriceHintText(mContext.getResources().getString(R.string.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshEmergePriceView, mCurrentTT={}, mCurrentPrice={}", TAG, mCurrentTT, mCurrentPrice);
            String viewPrice = mView.getCurrentPrice();
            // Fills the view only when its field is empty and mCurrentPrice is numeric, so a price
            // already in the field is never replaced.
            if (mView.getCurrentPrice().length() == 0 && TradeUtil.isNumeric(mCurrentPrice) &&
                    !mCurrentPrice.equals(viewPrice))
                mView.setCurrentPrice(mCurrentPrice);
        }
    }

    private void refreshOverseaPriceView(boolean forceClear) {
        logger.debug("{}, refreshOverseaPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);
        // Oversea also needs symbolBaseInfo; without it the clearing branch runs.
        if (forceClear || mSymbolData == null || mSymbolData.symbolBaseInfo == null) {
            logger.debug("{}, refreshOverseaPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, forceClear, mSymbolData);
            // With null symbol data this blanks and hides the unit; with a forced clear but symbol
            // data present it still sets the unit text.
            updateBalanceView();
            mView.setPriceHintText(mContext.getResources().getString(R.string.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshOverseaPriceView, mCurrentTT={}, mCurrentPrice={}, mSymbolData.preClose={}", TAG, mCurrentTT, mCurrentPrice, mSymbolData.preClose);

            mView.setPriceHasUnit(true);
            String viewPrice = mView.getCurrentPrice();
            if (mView.getCurrentPrice().length() == 0 && TradeUtil.isNumeric(mCurrentPrice) &&
                    !mCurrentPrice.equals(viewPrice))
                mView.setCurrentPrice(mCurrentPrice);
            // If the field is still empty after the fill attempt, because mCurrentPrice was empty
            // or not numeric, the view refreshes its price; otherwise both enabled flags are set
            // on.
            if (mView.getCurrentPrice().length() == 0)
                mView.refreshPrice();
            else
                mView.setPriceEnabledFlags(true, true);
            // Runs last, so the unit text follows the current trade account and currency code.
            updateBalanceView();
        }
    }

    /**
     * Passes the view's trade account number (empty when there is no account) and the symbol's
     * currency code to TradeUtil.resolveBrokerName for the unit text; with no symbol data it
     * blanks the text, hides the unit and sets the flags to false and true.
     */
    private void updateBalanceView() {
        if (mSymbolData != null) {
            String accountNo = "";
            if (mView.getTradeAccount() != null)
                accountNo = mView.getTradeAccount().getAccountNo();
            mView.setPriceUnitText(TradeUtil.resolveBrokerName(accountNo, mSymbolData.currencyCode));

        } else {
            mView.setPriceUnitText("");
            mView.setPriceHasUnit(false);
            mView.setPriceEnabledFlags(false, true);
        }
    }
}
