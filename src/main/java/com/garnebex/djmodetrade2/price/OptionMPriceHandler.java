/*
 * Steps OptionM prices by a fixed 1.0 instead of a spread tick, so symbol info, spread and limit
 * prices are not consulted; only the inherited isInvalidPrice gates the step. Results are
 * formatted with at most two decimals, US symbols and no grouping.
 */
package com.garnebex.djmodetrade2.price;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import price.step.PriceLimitCalculator;

public class OptionMPriceHandler extends FutureOptionPriceHandler {
    private static final Logger logger = LoggerFactory.getLogger(OptionMPriceHandler.class);

    public OptionMPriceHandler(Context context, ProductType tradeType) {
        super(context, tradeType);
    }

    @Override
    public String increasePrice(String priceString, Pair2<String, String> limitPrice) {
        if (!isInvalidPrice(priceString)) {
            // For OptionM, isInvalidPrice has already rejected empty and unparsable text, so
            // parseDouble receives a number here.
            double currentPrice = Double.parseDouble(priceString);
            double calculatedPrice = PriceLimitCalculator.add(currentPrice, 1.0);
            // For example, "12.5" becomes 13.5 and formats as "13.5", while "9" becomes 10 and
            // formats as "10", with no trailing ".0".
            String calculatePriceString = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(new BigDecimal(calculatedPrice));
            if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
                //如果超過最高漲幅，則維持不變
                calculatePriceString = priceString;
            }
            return calculatePriceString;
        }
        return priceString;
    }

    @Override
    public String decreasePrice(String priceString, Pair2<String, String> limitPrice) {
        if (isInvalidPrice(priceString)) {
            return priceString;
        }
        double currentPrice = Double.parseDouble(priceString);
        double calculatedPrice = PriceLimitCalculator.subtract(currentPrice, 1.0);
        String calculatePriceString = new DecimalFormat("#0.##", QuoteFormatUtil.m_symbols_us).format(new BigDecimal(calculatedPrice));
        // A result equal to the input, or longer than DEFAULT_PRICE_LENGTH, leaves the input
        // unchanged.
        if (calculatePriceString.equals(priceString) || calculatePriceString.length() > DEFAULT_PRICE_LENGTH) {
            //如果超過最高漲幅，則維持不變
            calculatePriceString = priceString;
        }
        return calculatePriceString;
    }
}
