/*
 * Works only for symbols whose config exists and reports isForeign(); for any other it returns
 * without changes. For those symbols it copies quote fields 855 and 856 into display fields with
 * colors 7 and 8. When both values are non-blank and their sum is non-zero, it writes 855's
 * percentage share to field 30040 and the remainder to 30041.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WarrantBuySellRatioCalculator — 以欄位 855/856 計算比率，寫入欄位 30040/30041。
 */
public class WarrantBuySellRatioCalculator implements FeatureProcessor {

    private static final Logger logger = LoggerFactory.getLogger(WarrantBuySellRatioCalculator.class);

    private BigDecimal hundred = new BigDecimal(100);
    private int roundScale = 2;

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        StockDetail stockDetail = table.getConfig();
        // A missing config or a non-foreign symbol ends the call before any field is created or
        // written.
        if (stockDetail == null) {
            return;
        }
        if(!stockDetail.isForeign()){
         return;
        }

        // ---- 比率計算 ----
        QuoteValue quoteValue855 = table.ensureQuoteField(855);
        QuoteValue quoteValue856 = table.ensureQuoteField(856);
        String value855 = quoteValue855.getFieldValue();
        String value856 = quoteValue856.getFieldValue();

        Field field855 = table.getField(855);
        if (field855 == null) {
            field855 = new ColorTextField();
            table.setField(855, field855);
        }
        // Only the display fields get colors 7 and 8; the quote fields' colors are left as they
        // are.
        field855.value = value855;
        field855.color = 7;

        Field field856 = table.getField(856);
        if (field856 == null) {
            field856 = new ColorTextField();
            table.setField(856, field856);
        }
        field856.value = value856;
        field856.color = 8;

        // Example: 855 = "30" and 856 = "70" give sum 100, share 30×100/100 = 30.00 for field
        // 30040, and 70.00 for field 30041.
        if (!QuoteFormatUtil.isBlankValue(value855) && !QuoteFormatUtil.isBlankValue(value856)) {
            BigDecimal sum = new BigDecimal(value855).add(new BigDecimal(value856));
            // A zero sum skips both writes, which avoids the divide-by-zero ArithmeticException,
            // and leaves fields 30040/30041 as they were.
            if (sum.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal buyRatio = new BigDecimal(value855).multiply(hundred).divide(sum, roundScale, RoundingMode.HALF_UP);
                // Deriving the second share by subtraction keeps the pair summing to exactly 100
                // after rounding; for example, 1 and 2 give 33.33 and 66.67.
                BigDecimal sellRatio = hundred.subtract(buyRatio);

                QuoteValue quoteValueSellRatio = table.ensureQuoteField(30041);
                Field fieldSellRatio = table.getField2(30041);
                if (fieldSellRatio == null) {
                    fieldSellRatio = new TextField();
                    table.setField(30041, fieldSellRatio);
                }
                // The quote value is written first and the display field copies its text, so both
                // hold the same string.
                quoteValueSellRatio.setFieldValue(sellRatio.toString());
                fieldSellRatio.value = quoteValueSellRatio.getFieldValue();

                QuoteValue quoteValueBuyRatio = table.ensureQuoteField(30040);
                Field fieldBuyRatio = table.getField2(30040);
                if (fieldBuyRatio == null) {
                    fieldBuyRatio = new TextField();
                    table.setField(30040, fieldBuyRatio);
                }
                quoteValueBuyRatio.setFieldValue(buyRatio.toString());
                fieldBuyRatio.value = quoteValueBuyRatio.getFieldValue();
            }
        }
    }
}
