/*
 * Steps stock order prices one tick up or down for Stock, EmgStock, Oversea and any other type the
 * factory routes here. Each call first requires symbol info and a spread from setSymbolInfo and a
 * price that isInvalidPrice accepts. It normalises the input when the symbol's sp is invalid. It
 * then moves a valid-tick price by the helper's next tick, or snaps an off-tick price to the
 * spread's nearest price. Finally it clamps and formats through formatStockPrice. An unchanged or
 * over-long result returns the caller's original string.
 */
package com.garnebex.djmodetrade2.price;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.AppResIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import price.step.PriceLimitCalculator;
import price.step.PriceStepValidator;

/**
 * 股票價格加減處理
 */
public class StockPriceHandler extends BasePriceHandler {
    private static final Logger logger = LoggerFactory.getLogger(StockPriceHandler.class);

    public StockPriceHandler(Context context, ProductType tradeType) {
        super(context, tradeType);
    }

    @Override
    public String increasePrice(String priceString, Pair2<String, String> limitPrice) {
        String upLimitPrice = null;
        String downLimitPrice = null;
        if (limitPrice != null) {
            upLimitPrice = limitPrice.first;
            downLimitPrice = limitPrice.second;
        }
        if (mSymbolInfo != null && mCurrentSpread != null && !isInvalidPrice(priceString)) {
            String formattedPrice = priceString;
            // When TradeUtil reports the sp invalid, the input is reformatted with
            // formatNumber(..., 2, 4). That form, not priceString, then feeds the tick check, the
            // parse and the no-change comparison.
            if (TradeUtil.isInvalid(mSymbolInfo.getSp())) {
                formattedPrice = SymbolTradeHelper.formatNumber(String.valueOf(priceString), 2, 4);
            }
            if (PriceStepValidator.isValidTick(formattedPrice, mSymbolInfo.getSp(), mSymbolInfo.getDp())) {
                double currentPrice = parsePrice(formattedPrice);
                if (currentPrice == Double.NaN) {
                    //僅允許有效的現股報價執行加減
                    return priceString;
                }
                double nextTickUpValue = SymbolTradeHelper.getNextTickUp(currentPrice, mSymbolInfo.getSp(), mCurrentSpread);
                double calculatedPrice = PriceLimitCalculator.add(currentPrice, nextTickUpValue);
                String calculatePriceString = formatStockPrice(mSymbolInfo.getSp(), calculatedPrice, upLimitPrice, downLimitPrice);
                // The comparison is against formattedPrice, but on no change the caller's
                // priceString is returned, so an input reformatted above is handed back in its
                // original form.
                if (calculatePriceString.equals(formattedPrice) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                    //如果超過最高漲幅，則維持不變
                    return priceString;
                }
                return calculatePriceString;
            } else {
                double currentPrice = parsePrice(formattedPrice);
                // Off the tick grid, the price is snapped upward with nearestSpread(currentPrice,
                // true) rather than moved a full tick.
                String calculatePriceString = formatStockPrice(mSymbolInfo.getSp(), mCurrentSpread.nearestSpread(currentPrice, true), upLimitPrice, downLimitPrice);
                if (calculatePriceString.equals(formattedPrice) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                    //如果超過最高漲幅，則維持不變
                    return priceString;
                }
                return calculatePriceString;
            }
        }
        return priceString;
    }

    @Override
    public String decreasePrice(String priceString, Pair2<String, String> limitPrice) {
        String upLimitPrice = null;
        String downLimitPrice = null;
        if (limitPrice != null) {
            upLimitPrice = limitPrice.first;
            downLimitPrice = limitPrice.second;
        }
        if (mSymbolInfo != null && mCurrentSpread != null && !isInvalidPrice(priceString)) {
            String formattedPrice = priceString;
            if (TradeUtil.isInvalid(mSymbolInfo.getSp())) {
                formattedPrice = SymbolTradeHelper.formatNumber(String.valueOf(priceString), 2, 4);
            }
            if (PriceStepValidator.isValidTick(formattedPrice, mSymbolInfo.getSp(), mSymbolInfo.getDp())) {
                double currentPrice = parsePrice(formattedPrice);
                if (currentPrice == Double.NaN) {
                    //僅允許有效的現股報價執行加減
                    return priceString;
                }
                // Mirrors increasePrice using getNextTickDown and subtraction. For example, with
                // an input at a down limit of 50, the stepped price is clamped back to 50; if that
                // formats to the same string, the original is returned.
                double nextTickDownValue = SymbolTradeHelper.getNextTickDown(currentPrice, mSymbolInfo.getSp(), mCurrentSpread);
                double calculatedPrice = PriceLimitCalculator.subtract(currentPrice, nextTickDownValue);
                String calculatePriceString = formatStockPrice(mSymbolInfo.getSp(), calculatedPrice, upLimitPrice, downLimitPrice);
                if (calculatePriceString.equals(formattedPrice) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                    //如果超過最高漲幅，則維持不變
                    return priceString;
                }
                return calculatePriceString;
            } else {
                double currentPrice = parsePrice(formattedPrice);
                // Off-tick prices snap downward with nearestSpread(currentPrice, false).
                String calculatePriceString = formatStockPrice(mSymbolInfo.getSp(), mCurrentSpread.nearestSpread(currentPrice, false), upLimitPrice, downLimitPrice);
                if (calculatePriceString.equals(formattedPrice) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                    //如果超過最高漲幅，則維持不變
                    return priceString;
                }
                return calculatePriceString;
            }
        }
        return priceString;
    }

    /**
     * Stock rejects empty, unparsable, zero or negative prices, plus the up-limit, down-limit and
     * previous-price labels. EmgStock and Oversea reject only empty, unparsable, zero or negative
     * prices. Any other type is never reported invalid here, so stepping then depends only on
     * symbol info and spread.
     */
    public boolean isInvalidPrice(String priceStr) {
        double price = parsePrice(priceStr);
        boolean isInvalidPrice = false;
        if (mTradeType == ProductType.Stock) {
            isInvalidPrice = priceStr.length() == 0 || Double.isNaN(price) || (!Double.isNaN(price) && price <= 0)
                    || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_uplimit_price))
                    || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_downlimit_price))
                    || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_pre_price)) ? true : false;
        } else if (mTradeType == ProductType.EmgStock || mTradeType == ProductType.Oversea) {
            isInvalidPrice = priceStr.length() == 0 || Double.isNaN(price) || (!Double.isNaN(price) && price <= 0) ? true : false;
        }
        return isInvalidPrice;
    }

    /**
     * Clamps the same way as FutureOptionPriceHandler.formatPrice, only when both limits are
     * numeric; for example, 52 with limits 50/45 becomes 50. With an invalid sp,
     * String.valueOf(calculatedPrice) is returned when SymbolTradeHelper accepts its format;
     * otherwise it is reformatted with formatNumber(..., 2, 4). With a valid sp the spread formats
     * the price, and without a spread DEFAULT_PRICE comes back.
     */
    private String formatStockPrice(int sp, double calculatedPrice, String upLimitPrice, String downLimitPrice) {
        //限制在漲跌停範圍內
        if (TradeUtil.isNumeric(upLimitPrice) && TradeUtil.isNumeric(downLimitPrice)) {
            double upLimit = parsePrice(upLimitPrice);
            double downLimit = parsePrice(downLimitPrice);
            if (!Double.isNaN(upLimit) && !Double.isNaN(downLimit)) {
                //有漲跌停價才做判斷
                if (calculatedPrice > upLimit) {
                    calculatedPrice = upLimit;
                } else if (calculatedPrice < downLimit) {
                    calculatedPrice = downLimit;
                }
            }
        }
        if (TradeUtil.isInvalid(sp)) {
            if (SymbolTradeHelper.isValidPriceFormat(String.valueOf(calculatedPrice))) {
                return String.valueOf(calculatedPrice);
            } else {
                return SymbolTradeHelper.formatNumber(String.valueOf(calculatedPrice), 2, 4);
            }
        } else if (mCurrentSpread != null) {
            return mCurrentSpread.formatSpread(calculatedPrice);
        } else {
            return DEFAULT_PRICE;
        }
    }
}
