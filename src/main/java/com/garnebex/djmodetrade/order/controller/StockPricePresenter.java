/*
 * Manages the price field of a trade order form for Stock, EmgStock and Oversea symbols through an
 * AbsTradeOrderView, on top of AbsPricePresenter's price and symbol state. Unlike the order
 * presenter, it keeps its own trade type, order type and one-shot force-update flag, set by
 * setTradeType, setOrderType and setForceUpdate. Those setters feed setResetToDefault, which picks
 * a refresh routine by mSymbolType. The routines copy mCurrentPrice into the view or fall back to
 * a select-price hint with input disabled. isPriceValid inspects the view's price text and answers
 * per product type.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockPricePresenter extends AbsPricePresenter { //股票
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Simple name of the runtime class, used as the prefix of every log line here.
     */
    private String TAG = getClass().getSimpleName();

    protected String mTSID; //標的代碼
    /**
     * Null until setTradeType runs. Null matches none of STK_NORMAL, STK_ODD or STK_AFTER, so
     * setSymbolData enables input and the stock refresh writes nothing.
     */
    protected com.garnebex.djcoretrade.data.order.ProductType mCurrentTT; //交易類別(ex: 零股, 盤後, ...)
    /**
     * Written only by setOrderType, and only for Stock symbols.
     */
    protected AccountType mCurrentOT; //委託類型
    /**
     * Raised by setForceUpdate and lowered by refreshStockPriceView after it writes the price to
     * the view.
     */
    protected boolean mForceUpdate = false;

    public StockPricePresenter(Context context, AbsTradeOrderView view, com.garnebex.djcore.data.trade.ProductType symbType) {
        super(context, view, symbType);
    }

    /**
     * Clears both limits and the current price string and disables input; the view's text is left
     * alone.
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
     * Empties only mCurrentPrice, keeping the limits, then has the view run its refreshPrice.
     */
    @Override
    public void resetPrice() {
        mCurrentPrice = "";
        logger.debug("{}, clearPriceView, mCurrentPrice={}", TAG, mCurrentPrice);
        mView.refreshPrice();
    }

    /**
     * Forgets the symbol query, super symbol info, spread and all three price strings without
     * touching the view.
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
     * resetData must come first: with mSymbolData null and forceClear true, each refresh routine
     * shows the select-price hint with input disabled.
     */
    @Override
    public void updatePriceLimit() {
        resetData();
        setResetToDefault(true);
    }

    @Override
    public void setSymbolData(SymbolQuery newSymbolData) {
        // The parent processes the new query before the trade-type check.
        super.setSymbolData(newSymbolData);
        // Enables input for any trade type but STK_AFTER, including a null one; STK_AFTER leaves
        // the current state unchanged.
        if (mCurrentTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
            mView.setPriceEnabled(true); 
        // A numeric view price such as "12.3" is dropped through resetPrice; an empty field or
        // label text stays.
        if (TradeUtil.isNumeric(mView.getCurrentPrice()))
            resetPrice();
    }

    /**
     * The result depends on call order: before any symbol data this disables input, and a later
     * setSymbolData enables it unless the type is STK_AFTER.
     */
    public void setTradeType(com.garnebex.djcoretrade.data.order.ProductType tt) {
        mCurrentTT = tt;
        logger.debug("{}, setTradeType, mCurrentTT={}", TAG, mCurrentTT);
        if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
            mView.setPriceEnabled(false);
        else {
            if (mSymbolData != null)
                mView.setPriceEnabled(true);
            else
                mView.setPriceEnabled(false);
        }
    }

    /**
     * Other product types ignore the call, leaving mCurrentOT unchanged.
     */
    public void setOrderType(AccountType ot) {
        if (mSymbolType == ProductType.Stock)
            mCurrentOT = ot;
    }

    //價格無效時回傳true
    @Override
    public boolean isPriceValid() {
        // Stock rejects empty text, NaN, values at or below zero like "0", and the up-limit,
        // down-limit and previous-price labels; EmgStock and Oversea use only the first three
        // tests; other types return false.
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
            if (current_price.length() == 0 ||
                Double.isNaN(dPrice) || (!Double.isNaN(dPrice) && dPrice <= 0))
                return true;
        }
        return false;
    }

    public void setForceUpdate(boolean flag) {
        mForceUpdate = flag;
    }

    @Override
    public void setResetToDefault(boolean forceClear) {
        // Does nothing for a product type outside these three.
        if (mSymbolType == ProductType.Stock)
            refreshStockPriceView(forceClear);
        else if (mSymbolType == ProductType.EmgStock)
            refreshEmergePriceView(forceClear);
        else if (mSymbolType == ProductType.Oversea)
            refreshOverseaPriceView(forceClear);
    }

    private void refreshStockPriceView(boolean forceClear) {
        logger.debug("{}, refreshStockPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);
        // forceClear takes this branch even when symbol data exists.
        if (forceClear || mSymbolData == null) {
            logger.debug("{}, refreshStockPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, forceClear, mSymbolData);
            mView.setPriceHintText(mContext.getResources().getString(R.string.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshStockPriceView, mCurrentTT={}", TAG, mCurrentTT);
            // STK_AFTER only swaps the hint text; trade types other than STK_NORMAL, STK_ODD and
            // STK_AFTER leave the view unchanged.
            if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                logger.debug("{}, refreshStockPriceView, STK_NORMAL or STK_ODD, mCurrentPrice={}", TAG, mCurrentPrice);
                String viewPrice = mView.getCurrentPrice();
                logger.debug("{}, refreshStockPriceView, viewPrice={}, progress={}, mCurrentPrice={}", TAG, viewPrice, mView.isOrderValid(), mCurrentPrice);
                // Without the force flag, mCurrentPrice is written only when the order is valid
                // and it is numeric, e.g. "25.5" but not "".
                if (mForceUpdate || (mView.isOrderValid() && TradeUtil.isNumeric(mCurrentPrice))) { //是否要更新view上的values
                    mView.setCurrentPrice(mCurrentPrice);
                    // One forced write spends the flag.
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
            // An empty field receives a numeric mCurrentPrice; text already in the field is never
            // overwritten.
            if (mView.getCurrentPrice().length() == 0 && TradeUtil.isNumeric(mCurrentPrice) &&
                    !mCurrentPrice.equals(viewPrice))
                mView.setCurrentPrice(mCurrentPrice);
        }
    }

    private void refreshOverseaPriceView(boolean forceClear) {
        logger.debug("{}, refreshOverseaPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);
        // A missing symbolBaseInfo also counts as no symbol for Oversea.
        if (forceClear || mSymbolData == null || mSymbolData.symbolBaseInfo == null) {
            logger.debug("{}, refreshOverseaPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, forceClear, mSymbolData);
            // Runs before disabling: null symbol data blanks and hides the unit, while a forced
            // clear with data present still sets the unit text.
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
            // A field still empty after the fill attempt makes the view refresh its price; a
            // filled one gets both enabled flags on.
            if (mView.getCurrentPrice().length() == 0)
                mView.refreshPrice();
            else
                mView.setPriceEnabledFlags(true, true);
            // Refreshes the unit text from the current account and currency after the price is
            // settled.
            updateBalanceView();
        }
    }

    /**
     * Uses the trade account number, or "" when the view has no account, together with the
     * symbol's currency code to set the unit text; without symbol data it blanks the text, hides
     * the unit and sets the flags to false and true.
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
