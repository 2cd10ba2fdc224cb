/*
 * Derives change fields from the price in field 6 and the last price in field 48. Each result is
 * written into the table's quote value and mirrored into a display field created on first use.
 * With a non-zero price it writes the difference (78) and percent (79), plus a percent against
 * field 39998 (39997). With a zero price and price-diff mode on, only the difference is written.
 * Independently it reformats an existing spread value in field 77 and computes the gap between B
 * (8) and A (9) relative to the price into field 225. Where inputs are blank, or zero or sentinel
 * where checked, outputs keep their earlier values.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Computes price change, percentage change, the formatted spread field and
 * the percentage gap between the A and B prices.
 */
public class PriceChangeFormatter implements FeatureProcessor{

    /**
     * Decimal places of every percent here, each rounded HALF_UP.
     */
    private static final int roundScale = 2;
    private static final BigDecimal hundred = new BigDecimal(100);

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        // Price change and percentage (delta and percent fields)
        Field field6 = table.getField2(6);
        // Field 6 is the divisor of every percent in this method.
        String PricePrice = field6 != null ? field6.value : "";
        Field REF_field48 = table.getField2(48);
        String REF_PricePrice = REF_field48 != null ? REF_field48.value : "";
        Field fieldZStatus = table.getField2(39998);
        String strStatusPrice = fieldZStatus != null ? fieldZStatus.value : "";
        if(!QuoteFormatUtil.isBlankValue(PricePrice)){

            BigDecimal vPrice = new BigDecimal(PricePrice);
            // A zero price would make the percent divisions throw ArithmeticException, so the zero
            // case is handled separately below.
            if(vPrice.compareTo(BigDecimal.ZERO)!=0) {
                if (!QuoteFormatUtil.isBlankValue(REF_PricePrice)) {
                    // Only in price-diff mode does a sentinel in either operand suppress 78 and
                    // 79.
                    if(context.isPriceDiff() && (QuoteFormatUtil.isMinSentinel(REF_PricePrice) || QuoteFormatUtil.isMinSentinel(PricePrice))){
                        //skip
                    }else {

                        BigDecimal vRef_FirstPrice = new BigDecimal(REF_PricePrice);
                        BigDecimal vFillPrice = vRef_FirstPrice.subtract(vPrice);
                        // Difference is field 48 minus field 6. Example: price 100 and field 48 =
                        // 102.5 give a difference of 2.5 and a percent of 2.5 * 100 / 100 = 2.50.
                        BigDecimal vFillPricePer = vFillPrice.multiply(hundred).divide(vPrice.abs(), roundScale, RoundingMode.HALF_UP);

                        int DecimalPlaces = context.getDecimalPlaces();
                        // When a spread is set, its own scale overrides the context's decimal
                        // places.
                        DecimalPlaces = context.getSpread() != null ? context.getSpread().getScale() : DecimalPlaces;
                        // Without a spread the difference is rounded to the context's decimal
                        // places.
                        String strVFill = context.formatBySpread(vFillPrice, DecimalPlaces);
                        QuoteValue multiField_VFill = table.ensureQuoteField(78);
                        Field field_VFill = table.getField2(78);
                        if (field_VFill == null) {
                            field_VFill = new PriceChangeField();
                            table.setField(78, field_VFill);
                        }
                        multiField_VFill.setFieldValue(strVFill);
                        field_VFill.value = strVFill;


                        QuoteValue multiField_VPer = table.ensureQuoteField(79);
                        Field field_VPer = table.getField2(79);
                        if (field_VPer == null) {
                            field_VPer = new PriceChangeField();
                            table.setField(79, field_VPer);
                        }

                        multiField_VPer.setFieldValue(vFillPricePer.toString());
                        // The field is read back from the quote value, so both hold the same text.
                        field_VPer.value = multiField_VPer.getFieldValue();
                    }
                }

                // This runs even when field 48 is blank, because it depends only on 39998 and the
                // price.
                if(!QuoteFormatUtil.isBlankValue(strStatusPrice)){
                    if(context.isPriceDiff() && (QuoteFormatUtil.isMinSentinel(strStatusPrice) || QuoteFormatUtil.isMinSentinel(PricePrice))) {
                        //skip
                    }else {

                        // Percent = (39998 - price) * 100 / |price|. Example: 39998 = 95 and price
                        // 100 give -5.00.
                        BigDecimal vStatusPer = new BigDecimal(strStatusPrice).subtract(vPrice).multiply(hundred).divide(vPrice.abs(), roundScale, RoundingMode.HALF_UP);

                        QuoteValue multiField = table.ensureQuoteField(39997);
                        Field field = table.getField2(39997);
                        if (field == null) {
                            field = new PriceChangeField();
                            table.setField(39997, field);
                        }
                        multiField.setFieldValue(vStatusPer.toString());
                        field.value = multiField.getFieldValue();
                    }
                }

            }else{

                // With a zero price no percent can be computed. Price-diff mode still gets the
                // difference, which equals field 48 itself because the price is zero.
                if(context.isPriceDiff()) {
                    if (!QuoteFormatUtil.isBlankValue(REF_PricePrice)) {
                        BigDecimal vRef_FirstPrice = new BigDecimal(REF_PricePrice);
                        BigDecimal vFillPrice = vRef_FirstPrice.subtract(vPrice);
                        int DecimalPlaces = context.getDecimalPlaces();
                        DecimalPlaces = context.getSpread() != null ? context.getSpread().getScale() : DecimalPlaces;
                        String strSpread = context.formatBySpread(vFillPrice, DecimalPlaces);

                        QuoteValue multiField_VFill = table.ensureQuoteField(78);
                        Field field_VFill = table.getField2(78);
                        if (field_VFill == null) {
                            field_VFill = new PriceChangeField();
                            table.setField(78, field_VFill);
                        }

                        multiField_VFill.setFieldValue(strSpread);
                        field_VFill.value = strSpread;
                    }
                }
            }
        }
        // Reformat the spread field with the spread's decimal places
        QuoteValue fieldZStatusSpread = table.getQuoteField(77);
        // A missing quote value is treated as an empty string.
        String strSpread = fieldZStatusSpread != null ? fieldZStatusSpread.getFieldValue() : "";
        if(!QuoteFormatUtil.isBlankValue(strSpread)){

            BigDecimal vStatus = new BigDecimal(strSpread);
            int DecimalPlaces = context.getDecimalPlaces();
            DecimalPlaces = context.getSpread() != null ? context.getSpread().getScale() : DecimalPlaces;
            // The quote value is overwritten with its own reformatted text, so the next run takes
            // that text as input.
            strSpread = context.formatBySpread(vStatus, DecimalPlaces);

            QuoteValue multiField = table.ensureQuoteField(77);
            Field field = table.getField2(77);
            if (field == null) {
                field = new ColorTextField();
                table.setField(77, field);
            }
            multiField.setFieldValue(strSpread);
            field.value = strSpread;

        }
        // Percentage gap between the A and B prices, relative to the price
        QuoteValue BidPrice_priQuoteA = table.ensureQuoteField(9);
        String BidPrice_priA = BidPrice_priQuoteA.getFieldValue();
        QuoteValue BidPrice_secondQuoteB = table.ensureQuoteField(8);
        String BidPrice_secondB = BidPrice_secondQuoteB.getFieldValue();
        // Needs A (9), B (8) and the price, all non-blank and non-zero.
        if(!QuoteFormatUtil.isBlankValue(BidPrice_priA) && !QuoteFormatUtil.isBlankValue(BidPrice_secondB) && !QuoteFormatUtil.isBlankValue(PricePrice)) {
            BigDecimal vPrice = new BigDecimal(PricePrice);
            BigDecimal vBidPrice_priA = new BigDecimal(BidPrice_priA);
            BigDecimal vBidPrice_secondB = new BigDecimal(BidPrice_secondB);
            if(vPrice.compareTo(BigDecimal.ZERO) != 0 && vBidPrice_priA.compareTo(BigDecimal.ZERO) != 0 && vBidPrice_secondB.compareTo(BigDecimal.ZERO) != 0) {
            	// Unlike the checks above, the sentinel skip here applies whether price-diff mode is
            	// on or off.
            	if (QuoteFormatUtil.isMinSentinel(BidPrice_priA) || QuoteFormatUtil.isMinSentinel(BidPrice_secondB) || QuoteFormatUtil.isMinSentinel(PricePrice)) {
		            //skip
	            } else {
		            // Divides by the absolute price, so the sign follows B - A. Example: B 101, A 100,
		            // price 50 or -50 give 1 * 100 / 50 = "2.00", shown as "+2.00".
		            BigDecimal vBidPrice_Per = vBidPrice_secondB.subtract(vBidPrice_priA).multiply(hundred).divide(vPrice.abs(), roundScale, RoundingMode.HALF_UP);

		            QuoteValue multiField = table.ensureQuoteField(225);
		            Field field = table.getField2(225);
		            if (field == null) {
			            field = new ColorTextField();
			            table.setField(225, field);
		            }
		            String plus = "";
		            // compareTo returns 1 only when B exceeds A. Equal values get no sign, and
		            // negative gaps keep the minus from toString.
		            if (vBidPrice_secondB.compareTo(vBidPrice_priA) == 1) {
			            plus = "+";
		            }
		            multiField.setFieldValue(plus + vBidPrice_Per.toString());
		            field.value = multiField.getFieldValue();
	            }
            }
        }
    }
}
