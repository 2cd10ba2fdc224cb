/*
 * Derives display values for one symbol's quote table. Three columns are rescaled to the
 * configured precision, column 142 is divided by 100, and column 213 gets the percentage
 * difference between the buy price in column 210 and a reference price from the base quote table.
 * Each result goes to both the QuoteValue and its Field. When there is no base table or no
 * reference price, fillPlaceholders writes "-" instead; otherwise base rows 48, 78 and 79 are
 * copied into columns 268–270.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceChangeCalculator implements FeatureProcessor {
    private static final int roundScale = 2;

    private static final BigDecimal hundred = new BigDecimal("100");

    @Override
    public void process(SymbolQuoteTable symbolQuoteTable, FeatureContext context) {
        // Column 207 holds the price type that picks the sign of the percentage below. When it is
        // blank, the method returns before writing any value.
        QuoteValue ld = symbolQuoteTable.ensureQuoteField(207);
        String priceType = ld.getFieldValue();
        if (DjHelper.isNullOrEmpty(priceType)) {
            return;
        }

        QuoteValue buyPriceQV = symbolQuoteTable.ensureQuoteField(210);
        String buyPrice = buyPriceQV.getFieldValue();
        // Without a buy price nothing is compared, so formatting and placeholders are skipped as
        // well.
        if (QuoteFormatUtil.isBlankValue(buyPrice)) {
            return;
        }

        // These three columns are rescaled before the base-table checks. When those checks fail,
        // fillPlaceholders overwrites the formatted values with "-".
        formatField(454, symbolQuoteTable);
        formatField(319, symbolQuoteTable);
        formatField(265, symbolQuoteTable);

        // 数值除以100后保留两位小数
        QuoteValue tv = symbolQuoteTable.ensureQuoteField(142);
        // A literal "0" is left as is. For example, "12345" becomes 123.45 and "5" becomes 0.05. A
        // value that is not a decimal number makes the BigDecimal constructor throw
        // NumberFormatException.
        if (!QuoteFormatUtil.isBlankValue(tv.getFieldValue()) && !tv.getFieldValue().equalsIgnoreCase("0")) {
            String tvVal = new BigDecimal(tv.getFieldValue()).divide(hundred).setScale(roundScale, RoundingMode.HALF_UP).toString();
            tv.setFieldValue(tvVal);
            // When the column has no Field, a new ColorTextField is registered so the displayed
            // text stays in step with the quote value. The same pattern recurs for column 213 and
            // in formatField.
            Field field = symbolQuoteTable.getField2(142);
            if (field == null) {
                field = new ColorTextField();
                symbolQuoteTable.setField(142, field);
            }
            field.value = tvVal;
            field.color = tv.getFieldColor();
        }

        QuoteTable baseQuoteTable = symbolQuoteTable.getBaseQuoteTable();
        if (baseQuoteTable == null) {
            fillPlaceholders(symbolQuoteTable);
            return;
        }

        // The reference price comes from base row 48, falling back to row 6 when row 48 is blank.
        QuoteValue shQV = baseQuoteTable.getRowValue(48);
        String sh = shQV.getFieldValue();
        if (QuoteFormatUtil.isBlankValue(sh)) {
            shQV = baseQuoteTable.getRowValue(6);
            sh = shQV.getFieldValue();
        }

        if (QuoteFormatUtil.isBlankValue(sh)) {
            fillPlaceholders(symbolQuoteTable);
            return;
        }

        // 以基准价计算与买价之间的百分比差
        BigDecimal buyPriceBD = new BigDecimal(buyPrice);
        // A zero buy price skips the percentage, so there is no division by zero, but rows 268–270
        // are still copied.
        if (buyPriceBD.compareTo(BigDecimal.ZERO) != 0) {
            // Types "C" and "U" use (reference − buy) × 100 / buy, rounded HALF_UP to two places:
            // reference 105 and buy 100 give 5.00. Any type other than C, U, P or B leaves column
            // 213 untouched.
            if (priceType.equals("C") || priceType.equals("U")) {
                BigDecimal sefVal = new BigDecimal(sh);
                BigDecimal selfBD = sefVal.subtract(buyPriceBD);

                selfBD = selfBD.multiply(hundred).divide(buyPriceBD, 2, RoundingMode.HALF_UP);
                String val = selfBD.toString();

                QuoteValue CHPQV = symbolQuoteTable.ensureQuoteField(213);
                CHPQV.setFieldValue(val);
                Field field = symbolQuoteTable.getField2(213);
                if (field == null) {
                    field = new ColorTextField();
                    symbolQuoteTable.setField(213, field);
                }
                field.value = val;
                field.color = CHPQV.getFieldColor();
            } else if (priceType.equals("P") || priceType.equals("B")) {
                // Types "P" and "B" reverse the sign: buy 100 and reference 105 give -5.00.
                BigDecimal chp = buyPriceBD.subtract(new BigDecimal(sh));
                chp = chp.multiply(hundred).divide(buyPriceBD, 2, RoundingMode.HALF_UP);
                String val = chp.toString();

                QuoteValue CHPQV = symbolQuoteTable.ensureQuoteField(213);
                CHPQV.setFieldValue(val);
                Field field = symbolQuoteTable.getField2(213);
                if (field == null) {
                    field = new ColorTextField();
                    symbolQuoteTable.setField(213, field);
                }
                field.value = val;
                field.color = CHPQV.getFieldColor();
            }
        }

        symbolQuoteTable.putQuoteField(268, baseQuoteTable.getRowValue(48));
        symbolQuoteTable.putQuoteField(269, baseQuoteTable.getRowValue(78));
        symbolQuoteTable.putQuoteField(270, baseQuoteTable.getRowValue(79));

        // 同时放入对应的 Field
        symbolQuoteTable.setField(268, baseQuoteTable.getFieldById(48));
        symbolQuoteTable.setField(269, baseQuoteTable.getFieldById(78));
        symbolQuoteTable.setField(270, baseQuoteTable.getFieldById(79));

    }

    /**
     * Leaves a blank column untouched. Otherwise applyDecimalScale rewrites the value using the
     * symbol's configured precision, and the result is mirrored into the column's Field.
     */
    private void formatField(int columnId, SymbolQuoteTable symbolQuoteTable) {
        QuoteValue quoteValue = symbolQuoteTable.ensureQuoteField(columnId);

        if (QuoteFormatUtil.isBlankValue(quoteValue.getFieldValue())) {
            return;
        }

        String valueStr = QuoteFormatUtil.applyDecimalScale(quoteValue.getFieldValue(),
                        symbolQuoteTable.getConfig().getPrecision());
        quoteValue.setFieldValue(valueStr);
        Field field = symbolQuoteTable.getField2(columnId);
        if (field == null) {
            field = new ColorTextField();
            symbolQuoteTable.setField(columnId, field);
        }
        field.value = valueStr;
        field.color = quoteValue.getFieldColor();
    }

    /**
     * Writes "-" to the three base-table columns, the three formatted ones and column 142; column
     * 213 is not touched. Column 268 gets a PriceField, columns 269 and 270 get PriceChangeFields,
     * and the rest get ColorTextFields.
     */
    private void fillPlaceholders(SymbolQuoteTable symbolQuoteTable) {
        symbolQuoteTable.putQuoteField(268, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(269, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(270, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(142, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(454, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(319, new QuoteValue("-", 0, 1));
        symbolQuoteTable.putQuoteField(265, new QuoteValue("-", 0, 1));

        symbolQuoteTable.setField(268, new PriceField("-", 0, SettleState.Normal));
        symbolQuoteTable.setField(269, new PriceChangeField("-", 0, 1));
        symbolQuoteTable.setField(270, new PriceChangeField("-", 0, 1));
        symbolQuoteTable.setField(142, new ColorTextField("-", 0));
        symbolQuoteTable.setField(454, new ColorTextField("-", 0));
        symbolQuoteTable.setField(319, new ColorTextField("-", 0));
        symbolQuoteTable.setField(265, new ColorTextField("-", 0));
    }
}
