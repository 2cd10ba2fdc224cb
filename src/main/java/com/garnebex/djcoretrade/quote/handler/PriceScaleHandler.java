/*
 * Rescales the raw integer Price, Bid and Ask values of every row by the context's decimal places
 * and writes the formatted string back into the row. apply recomputes the divisor 10^dp on each
 * call, while the exchange is parsed from the symbol id only on the first call and cached in mExId
 * and mSymbolID. Sentinel values are left untouched. Hong Kong prices whose TickType column is "P"
 * are printed as fixed decimals, and the rest go through the Spread's formatting.
 */
package com.garnebex.djcoretrade.quote.handler;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

import java.math.BigDecimal;
import java.util.Arrays;

public class PriceScaleHandler implements Feature {

    protected static final int Price = 48;
    protected static final int Bid = 49;
    protected static final int Ask = 50;

    private Exchange mExId;
    private String mSymbolID;
    private static final int TickType = 197;
    private static final Integer[] reCountTickFields = new Integer[]{Price, Bid, Ask};
    /**
     * Set at the start of apply and read by formatScaledPrice and formatPriceWithFlag, so those
     * helpers rely on an apply call having set it.
     */
    private BigDecimal mPowDp = null;

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        int dp = featureContext.getDp();
        Spread spread = featureContext.getSpread();
        mPowDp = new BigDecimal(Math.pow(10, dp));
        // Once mSymbolID is set, later calls with another symbol keep the first exchange, so an
        // instance serves one symbol.
        if (mSymbolID == null || (mSymbolID.isEmpty()))
            mExId = SymbolId.parseExchange(mSymbolID = tickData.getSymbolId(), false);

        final int[] fIds = tickData.getFieldIds();
        int fIdxTickType = -1;
        for (int j = 0; j < fIds.length; j++) {
            if (fIds[j] == TickType) fIdxTickType = j;
        }

        int[] fieldIds = tickData.getFieldIds();
        TickRow[] quotes = tickData.getData();
        for (int j = 0; j < fieldIds.length; j++) {
            if (isRecountField(fieldIds[j])) {
                for (int i = 0; i < quotes.length; i++) {
                    if (quotes[i] == null)
                        continue;
                    if (QuoteFormatUtil.isMinSentinel(quotes[i].getValue(j)) || QuoteFormatUtil.isMaxSentinel(quotes[i].getValue(j))) {
                        quotes[i].setValue(j, quotes[i].getValue(j));
                        continue;//避免負數最大值轉換後數字太小，失去哨兵值意義
                    }
                    if (QuoteFormatUtil.isHk(mExId) && fIdxTickType != -1 && fieldIds[j] == Price) {
                        quotes[i].setValue(j, formatPriceWithFlag(spread, quotes[i].getValue(j), dp, quotes[i].getValue(fIdxTickType)));
                    } else {
                        String formattedValue = formatScaledPrice(spread, quotes[i].getValue(j), dp);
                        formattedValue = spread.applyClearFields(formattedValue);
                        quotes[i].setValue(j, formattedValue);
                    }
                }
            }
        }
        return false;
    }

    private String formatScaledPrice(Spread spread, String value, int dp) {
        BigDecimal bigDecimal = new BigDecimal(value);
        // Example: dp 2 makes the divisor 100, so "12345" becomes 123.45 before Spread.formatPrice
        // formats it; the exact BigDecimal also goes to formatVolumeInHundredMillion along with
        // that string.
        bigDecimal = bigDecimal.divide(mPowDp);
        double originalNumber = bigDecimal.doubleValue();
        String formattedNumber = spread.formatPrice(originalNumber, dp);
        formattedNumber = QuoteFormatUtil.formatVolumeInHundredMillion(bigDecimal, formattedNumber);
        return formattedNumber;
    }

    private String formatPriceWithFlag(Spread spread, String value, int dp, String tick) {
        // A "P" tick prints the scaled value with dp decimals instead of using Spread; null, empty
        // or other ticks use formatScaledPrice. Neither path applies Spread.applyClearFields.
        if (tick != null && !tick.isEmpty() && tick.equals("P")) {
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.divide(mPowDp);
            return QuoteFormatUtil.toFixedString(bigDecimal, dp);
        } else {
            return formatScaledPrice(spread, value, dp);
        }
    }

    /**
     * Boxes fieldId and searches the three-entry list of Price, Bid and Ask.
     */
    protected static boolean isRecountField(int fieldId) {
        if (Arrays.asList(reCountTickFields).contains(fieldId)) {
            return true;
        }
        return false;
    }
}
