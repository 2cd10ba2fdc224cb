/*
 * Steps the price shown in a multi-order sub-view up or down by one tick, clamped to the up and
 * down limits. Symbol info picks a spread table from the shared store; the limit strings, current
 * price and product type sit in OrderPriceBase fields that the setters fill. Each button click
 * reads the view's price, decides whether to move it by a tick or snap it to the grid, and writes
 * the result back. Limit mode is switched on only while the view is in its NORMAL state, and a
 * force-update flag is kept for callers.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodetrade.order.base.OrderPriceBase;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import price.step.PriceStepValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderMultiPriceHelper2 extends OrderPriceBase implements AbsTradeOrderView2.PriceSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG  = this.getClass().getSimpleName();

    protected AbsTradeOrderMultiSubView2 mView;

    protected QuoteFields mTradePriceItem;
    protected String mSymbolData;
    /**
     * Starts false and is changed only through setForceUpdate in this class.
     */
    protected boolean mForceUpdate = false;

    public AbsTradeOrderMultiPriceHelper2(Context context, AbsTradeOrderMultiSubView2 view, ProductType symbolType) {
        mContext = context;
        mView = view;
        this.mSymbolType = symbolType;
    }

    public void setSymbolData(String symbolData) {
        mSymbolData = symbolData;

        // Limit mode is applied only while the sub-view reports NORMAL; in any other state the
        // view keeps its current mode.
        if (mView.getViewState() == AbsTradeOrderMultiSubView2.ViewState.NORMAL) {
            mView.setLimitMode(true);
        }
    }

    public void setSuperSymbolInfo(TradeSymbolInfo symbolInfo) {

        // Only a different instance triggers a new spread lookup; equal but distinct objects still
        // redo it. A null argument cannot pass this point, because its step and decimal places are
        // dereferenced next.
        if (mSuperSymbolInfo == symbolInfo) {
            return;
        }

        mSuperSymbolInfo = symbolInfo;

        int priceStep = mSuperSymbolInfo.getSp();
        int priceDp = mSuperSymbolInfo.getDp();
        // The spread table is fetched from AppObjectStore and indexed by step and decimal places;
        // the handlers below ignore clicks while no spread is set.
        mCurrentSpread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(priceStep, priceDp);
    }

    public void setTradePriceItem(QuoteFields tradePriceItem) {
        mTradePriceItem = tradePriceItem;
    }

    public void setUplimitPrice(String uplimitPrice) {
        mUplimitPrice = uplimitPrice;
    }

    public void setDownlimitPrice(String downlimitPrice) {
        mDownlimitPrice = downlimitPrice;
    }

    public String getUplimitPrice() {
        logger.debug("{}, getUplimitPrice, uplimitPrice={}", TAG, mUplimitPrice);
        return mUplimitPrice;
    }

    public String getDownlimitPrice() {
        return mDownlimitPrice;
    }

    public void setCurrentPriceValue(String currentPrice) {
        logger.debug("{}, setCurrentPrice, mCurrentPrice={}", TAG, mCurrentPrice);
        mCurrentPrice = currentPrice;
    }

    public void setForceUpdate(boolean isForceUpdate) {
        mForceUpdate = isForceUpdate;
    }

    @Override
    public void onPriceUp() {
        if (mSuperSymbolInfo == null || mCurrentSpread == null) {
            return;
        }
        String priceString = mView.getCurrentPrice();
        // If the base class's isPriceValid() returns true, stepping is skipped and onPriceLocked
        // runs instead.
        if (isPriceValid()) {
            onPriceLocked();
            return;
        }

        double currentPrice = parsePrice(priceString);
        // For futures and options a non-positive or NaN price blocks the update, since NaN > 0 is
        // false; all other product types proceed even from a blank price.
        boolean updatePrice = ((mSymbolType != ProductType.Future && mSymbolType != ProductType.Option) || currentPrice > 0);

        if (updatePrice) {
            // A price on the grid gets one tick size, measured at the current price, added to it:
            // 20.0 with tick 0.1 gives 20.1. A price off the grid is snapped up with
            // nearestSpread(..., true).
            if (PriceStepValidator.isValidTick(priceString, mSuperSymbolInfo.getSp(), mSuperSymbolInfo.getDp())) {
                double step = mCurrentSpread.getTickSize(currentPrice);
                String price = calculatePriceString(currentPrice + step);
                logger.debug("{}, onPriceIncreaseClicked, validPriceStep, currentPrice={}, step={}, calculatePriceString={}", TAG, currentPrice, step, price);
                // The new text is pushed to the view only if it differs from what was typed and
                // has nine characters or fewer; otherwise the field stays untouched.
                if (!price.equals(priceString)) {
                    if (price.length() <= 9) {
                        mView.setCurrentPrice(price);
                    }
                }
            } else {
                String price = calculatePriceString(mCurrentSpread.nearestSpread(currentPrice, true));
                logger.debug("{}, onPriceIncreaseClicked, invalidPriceStep, currentPrice={}, calculatePriceString={}", TAG, currentPrice, price);
                if (!price.equals(priceString)) {
                    if (price.length() <= 9) {
                        mView.setCurrentPrice(price);
                    }
                }
            }
        }
    }

    @Override
    public void onPriceDown() {
        if (mSuperSymbolInfo == null || mCurrentSpread == null) {
            return;
        }
        String priceString = mView.getCurrentPrice();
        if (isPriceValid()) {
            onPriceLocked();
            return;
        }

        double currentPrice = parsePrice(priceString);
        // Same gate as onPriceUp: futures and options need a positive parsed price to move.
        boolean updatePrice = ((mSymbolType != ProductType.Future && mSymbolType != ProductType.Option) || currentPrice > 0);
        logger.debug("{}, onPriceDecreaseClicked, updatePrice={}", TAG, updatePrice);


        if (updatePrice) {
            // A price on the grid has one tick subtracted, with the tick taken at the current
            // price (20.0 with tick 0.1 gives 19.9). A price off the grid snaps down with
            // nearestSpread(..., false).
            if (PriceStepValidator.isValidTick(priceString, mSuperSymbolInfo.getSp(), mSuperSymbolInfo.getDp())) {
                double step = mCurrentSpread.getTickSize(currentPrice);
                String price = calculatePriceString(currentPrice - step);
                logger.debug("{}, onPriceDecreaseClicked, validPriceStep, currentPrice={}, step={}, calculatePriceString={}", TAG, currentPrice, step, price);
                if (!price.equals(priceString)) {
                    if (price.length() <= 9) {
                        mView.setCurrentPrice(price);
                    }
                }
            } else {
                String price = calculatePriceString(mCurrentSpread.nearestSpread(currentPrice, false));
                logger.debug("{}, onPriceDecreaseClicked, invalidPriceStep, currentPrice={}, calculatePriceString={}", TAG, currentPrice, price);
                if (!price.equals(priceString)) {
                    if (price.length() <= 9) {
                        mView.setCurrentPrice(price);
                    }
                }
            }
        }
    }

    /**
     * By default this asks the view to reload its limit price; subclasses can override it.
     */
    protected void onPriceLocked() {
        mView.reloadLimitPrice();
    }

    /**
     * Clamps to the limit band before formatting: with limits 5.0 and 6.0, an input of 6.3 becomes
     * 6.0 and 4.9 becomes 5.0. If either limit is empty or unparsable, the price passes through
     * unclamped. Both limit strings must already be non-null, since length() is called on them.
     */
    protected String calculatePriceString(double currentPrice) {
        if (mCurrentSpread != null) {
            if (mUplimitPrice.length() > 0 && mDownlimitPrice.length() > 0) {
                double limitUpPrice = parsePrice(mUplimitPrice);
                double limitDownPrice = parsePrice(mDownlimitPrice);
                if (!Double.isNaN(limitUpPrice) && !Double.isNaN(limitDownPrice)) {
                    if (currentPrice > limitUpPrice) {
                        currentPrice = limitUpPrice;
                    } else if (currentPrice < limitDownPrice) {
                        currentPrice = limitDownPrice;
                    }
                }
            }
            return mCurrentSpread.formatSpread(currentPrice);
        }
        return "";
    }

    /**
     * Blank or non-numeric input yields NaN instead of an exception, and callers check for it with
     * Double.isNaN.
     */
    protected double parsePrice(String price) {
        if (!QuoteFormatUtil.isBlankValue(price)) {
            try {
                return Double.parseDouble(price);
            } catch (Exception e) {

            }
        }
        return Double.NaN;
    }
}
