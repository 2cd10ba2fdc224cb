/*
 * Steps futures and options order prices one tick up or down using the spread chosen in
 * setSymbolInfo, clamped to optional up and down limit prices. Both step methods have the same
 * shape. First they require symbol info, a spread and a price that isInvalidPrice accepts. A price
 * on a valid tick then moves by the helper's next tick; an off-tick price snaps to the spread
 * instead. The result is then clamped and formatted through formatPrice. When stepping yields no
 * change or an over-long string, the caller's string comes back as is.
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

public class FutureOptionPriceHandler extends BasePriceHandler {
    private static final Logger logger = LoggerFactory.getLogger(FutureOptionPriceHandler.class);

    public FutureOptionPriceHandler(Context context, ProductType tradeType) {
        super(context, tradeType);
    }

    /**
     * limitPrice.first is the up limit and second is the down limit. A null pair, or a side that
     * is not numeric, turns clamping off in formatPrice.
     */
    @Override
    public String increasePrice(String priceString, Pair2<String, String> limitPrice) {
        String upLimitPrice = null;
        String downLimitPrice = null;
        if (limitPrice != null) {
            upLimitPrice = limitPrice.first;
            downLimitPrice = limitPrice.second;
        }
        if (mSymbolInfo != null && mCurrentSpread != null && !isInvalidPrice(priceString)) {

            double currentPrice = parsePrice(priceString);
            // For Future and Option the price must be positive. FutureM, whose isInvalidPrice
            // accepts zero and negatives, steps from any numeric value.
            boolean canPriceIncrease = (mTradeType != ProductType.Future && mTradeType != ProductType.Option) || currentPrice > 0;

            if (canPriceIncrease) {
                double calculatedPrice;
                String calculatePriceString;
                // On a valid tick, the step size is requested from SymbolTradeHelper for this
                // price and sp rather than being a constant.
                if (PriceStepValidator.isValidTick(priceString, mSymbolInfo.getSp(), mSymbolInfo.getDp())) {
                    //最小單位點增加
                    double nextTickUpValue = SymbolTradeHelper.getNextTickUp(currentPrice, mSymbolInfo.getSp(), mCurrentSpread);
                    calculatedPrice = PriceLimitCalculator.add(currentPrice, nextTickUpValue);
                    calculatePriceString = formatPrice(calculatedPrice, upLimitPrice, downLimitPrice);
                    // Returning the input when the formatted result matches it covers a price
                    // already at the up limit. For example, with an up limit of 100 and an input
                    // at 100, the stepped value is clamped back to 100.
                    if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                        //如果超過最高漲幅，則維持不變
                        return priceString;
                    }
                } else {
                    //非最小單位增加
                    calculatePriceString = formatPrice(mCurrentSpread.nearestSpread(currentPrice, true), upLimitPrice, downLimitPrice);
                    // An off-tick price is snapped with nearestSpread(currentPrice, true), the
                    // upward direction, rather than moved by a full tick. The result still goes
                    // through the same limit clamp and the same unchanged-or-too-long check.
                    logger.debug("onPriceIncreaseClicked, invalidPriceStep, currentPrice={}, calculatePriceString={}", currentPrice, calculatePriceString);
                    if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                        //如果超過最高漲幅，則維持不變
                        return priceString;
                    }
                }
                return calculatePriceString;
            }
        }
        //不符合條件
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
            double currentPrice = parsePrice(priceString);
            boolean canPriceDecrease = (mTradeType != ProductType.Future && mTradeType != ProductType.Option) || currentPrice > 0;
            logger.debug("onPriceDecreaseClicked, updatePrice={}", canPriceDecrease);
            if (canPriceDecrease) {
                double calculatedPrice;
                String calculatePriceString;
                if (PriceStepValidator.isValidTick(priceString, mSymbolInfo.getSp(), mSymbolInfo.getDp())) {
                    //最小單位點減少
                    double nextTickDownValue = SymbolTradeHelper.getNextTickDown(currentPrice, mSymbolInfo.getSp(), mCurrentSpread);
                    // getNextTickDown is used rather than negating the upward tick, so each
                    // direction gets its own step size from the helper.
                    calculatedPrice = PriceLimitCalculator.subtract(currentPrice, nextTickDownValue);
                    calculatePriceString = formatPrice(calculatedPrice, upLimitPrice, downLimitPrice);
                    logger.debug("onPriceDecreaseClicked, validPriceStep, currentPrice={}, calculatePriceString={}", currentPrice, calculatePriceString);
                    if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                        return priceString;
                    }
                } else {
                    //非最小單位減少
                    calculatePriceString = formatPrice(mCurrentSpread.nearestSpread(currentPrice, false), upLimitPrice, downLimitPrice);
                    // Off-tick prices snap with nearestSpread(currentPrice, false), the downward
                    // direction.
                    logger.debug("onPriceDecreaseClicked, invalidPriceStep, currentPrice={}, calculatePriceString={}", currentPrice, calculatePriceString);
                    if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                        return priceString;
                    }
                }
                return calculatePriceString;
            }
        }
        return priceString;
    }

    /**
     * Clamps only when both limits are numeric and parse to numbers. For example, with limits
     * 103/90, a price of 105 becomes 103 and 85 becomes 90; with only one limit given, nothing is
     * clamped. The result is then formatted by the spread, or DEFAULT_PRICE is returned when no
     * spread is set.
     */
    protected String formatPrice(double calculatedPrice, String upLimitPrice, String downLimitPrice) {
        if (mCurrentSpread != null) {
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
            return mCurrentSpread.formatSpread(calculatedPrice);
        } else {
            return DEFAULT_PRICE;
        }
    }

    /**
     * Future and Option reject empty, unparsable, zero or negative prices, plus the market-price
     * and market-range-price labels. FutureM rejects the same but accepts zero and negatives.
     * OptionM rejects only empty, unparsable and the market-price label. Any other type is never
     * reported invalid here.
     */
    public boolean isInvalidPrice(String priceStr) {
        double price = parsePrice(priceStr);
        boolean isInvalidPrice = false;
        if (mTradeType == ProductType.Future || mTradeType == ProductType.Option) {
            isInvalidPrice = priceStr.length() == 0 || Double.isNaN(price) || (!Double.isNaN(price) && price <= 0) || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_market_price)) || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_marketrange_price)) ? true : false;
        } else if (mTradeType == ProductType.FutureM) {
            isInvalidPrice = priceStr.length() == 0 || Double.isNaN(price) || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_market_price)) || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_marketrange_price)) ? true : false;
        } else if (mTradeType == ProductType.OptionM) {
            isInvalidPrice = priceStr.length() == 0 || Double.isNaN(price) || priceStr.equals(mContext.getResources().getString(AppResIds.StringIds.string_market_price)) ? true : false;
        }
        return isInvalidPrice;
    }
}
