/*
 * Turns the price up and down buttons of a multi-order sub-view into new price strings. Callers
 * pass in symbol info, which picks a spread table, plus up and down limit strings and quote data.
 * onPriceUp and onPriceDown then read the view's current price, move it one tick or snap it onto
 * the tick grid, clamp it into the limits and write it back. The spread, limits, current price and
 * product type live in fields inherited from OrderPriceBase, and stepping does nothing until
 * setSuperSymbolInfo has supplied a spread.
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
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import price.step.PriceStepValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderMultiPriceHelper extends OrderPriceBase implements AbsTradeOrderView.PriceSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG  = this.getClass().getSimpleName();

    /**
     * The sub-view is both the source of the typed price and the target of the stepped one.
     */
    protected AbsTradeOrderMultiSubView mView;

    protected QuoteFields mTradePriceItem;

    protected String mSymbolData;

    public AbsTradeOrderMultiPriceHelper(Context context, AbsTradeOrderMultiSubView view, ProductType symbolType) {
        mContext = context;
        mView = view;
        this.mSymbolType = symbolType;
    }

    /**
     * Storing symbol data always switches the view into limit mode, whatever the string holds.
     */
    public void setSymbolData(String symbolData) {
        mSymbolData = symbolData;

        mView.setLimitMode(true);
    }

    public void setSuperSymbolInfo(TradeSymbolInfo symbolInfo) {

        // The check is by identity: the same instance skips the spread lookup, while a different
        // instance with equal values repeats it. The argument must not be null, because its step
        // and decimal places are read right after.
        if (mSuperSymbolInfo == symbolInfo) {
            return;
        }

        mSuperSymbolInfo = symbolInfo;

        int priceStep = mSuperSymbolInfo.getSp();
        int priceDp = mSuperSymbolInfo.getDp();
        // The spread comes from the shared spread table, keyed by price step and decimal places;
        // both step handlers return early while it is null.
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

    @Override
    public void onPriceUp() {
        if (mSuperSymbolInfo == null || mCurrentSpread == null) {
            return;
        }
        String priceString = mView.getCurrentPrice();
        // When isPriceValid() from the base class reports true, the price is not stepped; the view
        // reloads its limit price instead.
        if (isPriceValid()) {
            onPriceLocked();
            return;
        }

        double currentPrice = parsePrice(priceString);
        // Futures and options only step from a positive price, and since NaN > 0 is false, a blank
        // or unparsable entry leaves them unchanged; other product types carry on.
        boolean updatePrice = ((mSymbolType != ProductType.Future && mSymbolType != ProductType.Option) || currentPrice > 0);

        if (updatePrice) {
            // A price on the grid gains one tick, taken at the current price: 10.5 with tick 0.5
            // becomes 11.0 before clamping and formatting. A price off the grid snaps up to the
            // nearest spread value instead.
            if (PriceStepValidator.isValidTick(priceString, mSuperSymbolInfo.getSp(), mSuperSymbolInfo.getDp())) {
                double step = mCurrentSpread.getTickSize(currentPrice);
                String price = calculatePriceString(currentPrice + step);
                logger.debug("{}, onPriceIncreaseClicked, validPriceStep, currentPrice={}, step={}, calculatePriceString={}", TAG, currentPrice, step, price);
                // The field is written only when the text changes and is at most nine characters
                // long, so a clamp that lands on the same value, or a longer result, leaves it as
                // it was.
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
        boolean updatePrice = ((mSymbolType != ProductType.Future && mSymbolType != ProductType.Option) || currentPrice > 0);
        logger.debug("{}, onPriceDecreaseClicked, updatePrice={}", TAG, updatePrice);


        if (updatePrice) {
            // This mirrors onPriceUp. A price on the grid loses one tick (10.5 with tick 0.5 gives
            // 10.0), and the tick is still measured at the current price. A price off the grid
            // snaps down through nearestSpread(..., false).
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
     * This is called in place of stepping, and subclasses can override it.
     */
    protected void onPriceLocked() {
        mView.reloadLimitPrice();
    }

    /**
     * Clamps a raw price into the limit band, then formats it with the spread. With limits 9.0 and
     * 11.0, an input of 11.5 gives 11.0 and 8.2 gives 9.0. If either limit is empty or unparsable,
     * no clamp is applied. Both limit strings must be non-null, since their lengths are read
     * directly. A NaN input fails both comparisons and goes to formatSpread unchanged.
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
     * Returns NaN instead of throwing, both for values QuoteFormatUtil.isBlankValue treats as
     * blank and for text Double.parseDouble rejects, so callers test the result with Double.isNaN.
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
