/*
 * Copies quote fields 14 and 15 into display fields with starting colors 7 and 8. For TW_TSE and
 * TW_SECTOR configs, it then overrides both from the first tick map of a market-specific data
 * type, showing "-" with color 6 when a value is missing. Last, it turns the two numbers into
 * percentage shares: field 2001 gets field 14's share and field 2002 gets the remainder. Each
 * Field is kept in step with its QuoteValue by writing the value, and usually the color, to both.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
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
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BuySellRatioCalculator — 內外盤比率計算 + 注入 InOutVolume / ExceptWarrantInOutVol 到 Field(14/15)。
 */
public class BuySellRatioCalculator implements FeatureProcessor {

    private static final Logger logger = LoggerFactory.getLogger(BuySellRatioCalculator.class);
    /**
     * Used with the scale-2 HALF_UP division below, so field 14's share is rounded to hundredths;
     * for example, 1 and 2 give 33.33.
     */
    private BigDecimal hundred = new BigDecimal(100);
    private int roundScale = 2;

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        // ---- 注入 InOutVolume / ExceptWarrantInOutVol 到 Field(14/15) ----
        QuoteValue quoteValue14 = table.ensureQuoteField(14);
        QuoteValue quoteValue15 = table.ensureQuoteField(15);
        String inValue = quoteValue14.getFieldValue();
        String outValue = quoteValue15.getFieldValue();

        Field field14 = table.getField(14);
        // The display field is created on first use so every later write has a target; the fixed
        // color 7 here and 8 for field 15 are replaced by 6 only when a value turns out missing.
        if (field14 == null) {
            field14 = new ColorTextField();
            table.setField(14, field14);
        }
        field14.value = inValue;
        field14.color = 7;
        quoteValue14.setFieldColor(field14.color);

        Field field15 = table.getField(15);
        if (field15 == null) {
            field15 = new ColorTextField();
            table.setField(15, field15);
        }
        field15.value = outValue;
        field15.color = 8;
        quoteValue15.setFieldColor(field15.color);

        MarketData marketData = table.getLayout();
        StockDetail stockDetail = table.getConfig();

        // Without both a layout and a config, the tick override is skipped, and both fields keep
        // the quote values and colors set above.
        if (marketData != null && stockDetail != null) {
            MarketType marketType = stockDetail.getMarketType();
            QuoteDataType quoteDataType = QuoteDataType.Unknown;
            // ---- 依市場別決定要讀取的資料類型 ----
            switch (marketType) {
                case TW_TSE:
                    quoteDataType = QuoteDataType.ExceptWarrantInOutVol;
                    break;
                case TW_SECTOR:
                    quoteDataType = QuoteDataType.InOutVolume;
                    break;
                default:
                    break;
            }

            if (quoteDataType != QuoteDataType.Unknown) {
                // Only the first map of the list is read; containsKey(14) autoboxes to an Integer
                // key, so a map keyed by the String "14" would not match.
                List<HashMap> listItemData = marketData.getTickMaps(quoteDataType);
                if (listItemData != null && listItemData.size() != 0) {
                    HashMap map = listItemData.get(0);
                    String outVal = null;
                    String inVal = null;

                    if (map.containsKey(14)) {
                        inVal = (String) map.get(14);
                    }
                    // inValue is replaced only by non-empty tick text; when the text is missing
                    // the display shows "-" in color 6, but inValue keeps the value read at the
                    // start.
                    if ((inVal != null) && (!inVal.isEmpty())) {
                        field14.value = inVal;
                        inValue = inVal;
                    } else {
                        field14.value = "-";
                        field14.color = 6;
                    }
                    // The display value and color are pushed back into the quote field so both
                    // hold the same text and color.
                    quoteValue14.setFieldValue(field14.value);
                    quoteValue14.setFieldColor(field14.color);

                    if (map.containsKey(15)) {
                        outVal = (String) map.get(15);
                    }
                    if ((outVal != null) && (!outVal.isEmpty())) {
                        field15.value = outVal;
                        outValue = outVal;
                    } else {
                        field15.value = "-";
                        field15.color = 6;
                    }
                    quoteValue15.setFieldValue(field15.value);
                    quoteValue15.setFieldColor(field15.color);

                } else {
                    // A null or empty tick list marks both fields as missing in the display and
                    // the quote fields alike.
                    field14.value = "-";
                    field14.color = 6;
                    field15.value = "-";
                    field15.color = 6;
                    quoteValue14.setFieldValue(field14.value);
                    quoteValue14.setFieldColor(field14.color);
                    quoteValue15.setFieldValue(field15.value);
                    quoteValue15.setFieldColor(field15.color);
                }
            }
        }

        // ---- 比率計算 ----
        if (!QuoteFormatUtil.isBlankValue(inValue) && !QuoteFormatUtil.isBlankValue(outValue)) {
            // Worked example: "300" and "100" sum to 400, so the share is 300×100/400 = 75.00 and
            // the remainder is 25.00; because the second figure is derived by subtraction, the
            // pair always totals exactly 100.
            BigDecimal sum = new BigDecimal(inValue).add(new BigDecimal(outValue));
            // A zero sum skips both writes, which avoids the ArithmeticException that divide would
            // throw, and leaves fields 2001/2002 as they were.
            if (sum.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal buyRatio = new BigDecimal(inValue).multiply(hundred).divide(sum, roundScale, RoundingMode.HALF_UP);
                BigDecimal sellRatio = hundred.subtract(buyRatio);

                QuoteValue quoteValueSellRatio = table.ensureQuoteField(2002);
                Field fieldSellRatio = table.getField2(2002);
                if (fieldSellRatio == null) {
                    fieldSellRatio = new TextField();
                    table.setField(2002, fieldSellRatio);
                }
                // The quote value is set first and the Field copies it back, so both carry the
                // same plain-decimal text, such as "25.00".
                quoteValueSellRatio.setFieldValue(sellRatio.toString());
                fieldSellRatio.value = quoteValueSellRatio.getFieldValue();

                QuoteValue quoteValueBuyRatio = table.ensureQuoteField(2001);
                Field fieldBuyRatio = table.getField2(2001);
                if (fieldBuyRatio == null) {
                    fieldBuyRatio = new TextField();
                    table.setField(2001, fieldBuyRatio);
                }
                quoteValueBuyRatio.setFieldValue(buyRatio.toString());
                fieldBuyRatio.value = quoteValueBuyRatio.getFieldValue();
            }
        }
    }
}
