/*
 * Formats TW option fields from raw layout values into display text. For TW option spot, the quote
 * value of field 219 is multiplied by 100 and formatted to two places through the context's
 * spread. For TW options, fields 143 and 151 are rounded to two places using the context's decimal
 * places. The other listed fields are scaled by a fixed 2 or 4 places. Each helper writes the same
 * text into the quote value and the display field, creating a TextField on first use, and a blank
 * raw value becomes the placeholder from volumeText.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Applies percent and decimal-place formatting for TW option fields.
 */
public class PercentFieldFormatter implements FeatureProcessor{

    private static BigDecimal HUNDRED = new BigDecimal("100");

    private static int DIVIDE_SCALE_TWO = 2;
    private static int DIVIDE_SCALE_FOUR = 4;

    /**
     * Fields whose raw values carry the context's decimal places and are shown with exactly two.
     */
    private static int[] APPLY_WITH_DP = {143, 151};
    private static int[] DIVIDE_SCALE_TWO_FIELDS = {142};
    /**
     * Fields whose raw values are scaled by four decimal places.
     */
    private static int[] DIVIDE_SCALE_FOUR_FIELDS = {137, 138, 139, 140, 144};

    /**
     * The pattern "#0.00" prints at least one integer digit and exactly two decimals, so 0.5
     * becomes "0.50".
     */
    public static final DecimalFormat Format0twoZero = new DecimalFormat("#0.00");

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        // Scale field 219 by 100 for TW option spot
        if (QuoteFormatUtil.isTwOptionSpot(context.getTradeStatus())) {
            QuoteValue multiField = table.ensureQuoteField(219);
            if (!QuoteFormatUtil.isBlankValue(multiField.getFieldValue())) {
                BigDecimal vsPrice = new BigDecimal(multiField.getFieldValue());
                vsPrice = vsPrice.multiply(HUNDRED);
                double price = vsPrice.doubleValue();
                // Example: a stored 0.1234 becomes 12.3400 before the spread formats it to two
                // places. getSpread() must be non-null on this path, since it is called without a
                // check.
                String strsPrice = context.getSpread().format(price, 2);

                multiField.setFieldValue(strsPrice);
                Field field_price = table.ensureField(219);
                if (field_price == null) {
                    field_price = new ColorTextField();
                    table.setField(219, field_price);
                }
                field_price.value = strsPrice;
                // Copies the quote value's color so the display field matches it.
                field_price.color = multiField.getFieldColor();
            }
        }

        if (QuoteFormatUtil.isTwOption(context.getTradeStatus())) {
            // The three field sets are disjoint, so the order of these calls does not change the
            // results.
            fillRoundedFields(APPLY_WITH_DP, context.getDecimalPlaces(), table);
            fillTextFields(DIVIDE_SCALE_TWO_FIELDS, DIVIDE_SCALE_TWO, table);
            fillTextFields(DIVIDE_SCALE_FOUR_FIELDS, DIVIDE_SCALE_FOUR, table);
        }
    }

    /** Fill text fields with the raw value scaled to the given decimal places */
    private void fillTextFields(int[] fids, int decimalPlaces, SymbolQuoteTable table) {
        // Raw values come from the layout, so each run starts from the raw value rather than from
        // text written by an earlier run.
        MarketData marketData = table.getLayout();
        if (marketData == null) return;

        Field field;
        for (int fid : fids) {
            // The cast requires the layout to hold this field's value as a String.
            String rawvalue = (String) marketData.getValue(fid);

            field = table.getField2(fid);
            QuoteValue multiField = table.ensureQuoteField(fid);
            if (field == null) {
                field = new TextField();
                table.setField(fid, field);
            }
            if (QuoteFormatUtil.isBlankValue(rawvalue)) {
                // A blank raw value shows the field's placeholder from volumeText instead of an
                // empty string.
                field.value = QuoteFormatUtil.volumeText(fid);
            } else {
                rawvalue = QuoteFormatUtil.applyDecimalScale(rawvalue, decimalPlaces);
                field.value = rawvalue;
            }

            // Both branches end here, so the quote value always matches the displayed text.
            multiField.setFieldValue(field.value);
        }
    }

    /** Fill text fields with value rounded to two decimal places */
    private void fillRoundedFields(int[] fids, int decimalPlaces, SymbolQuoteTable table) {
        MarketData marketData = table.getLayout();
        if (marketData == null) return;

        // Set on every call because the formatter is a shared static.
        Format0twoZero.setRoundingMode(RoundingMode.HALF_UP);

        Field field;
        for (int fid : fids) {
            String rawvalue = (String) marketData.getValue(fid);

            field = table.getField2(fid);
            QuoteValue multiField = table.ensureQuoteField(fid);
            if (field == null) {
                field = new TextField();
                table.setField(fid, field);
            }
            if (QuoteFormatUtil.isBlankValue(rawvalue)) {
                field.value = QuoteFormatUtil.volumeText(fid);
            } else {
                // With zero decimal places the raw value is shown as it is.
                if (decimalPlaces > 0){
                    // parseScaledDouble applies the decimal places, then the pattern fixes the
                    // output at two places whatever decimalPlaces was.
                    double value = QuoteFormatUtil.parseScaledDouble(rawvalue, decimalPlaces);
                    rawvalue = Format0twoZero.format(value);
                }
                field.value = rawvalue;
            }

            multiField.setFieldValue(field.value);
        }
    }

}
