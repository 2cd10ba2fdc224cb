/*
 * Derives display fields for foreign symbols from quote fields 48, 850, 30022, 851 and 852. Each
 * result is written into the table's quote value and then mirrored into a display field, which is
 * created on first use, so both hold the same text. A reference base comes from field 850, or from
 * field 30022 in debuggable builds when 850 is absent. That base feeds the difference and percent
 * fields and the A/B gap field. The change field 30029 compares field 48 with 30022 without using
 * that base. Where inputs are blank, or zero or sentinel where checked, the outputs keep their
 * earlier values.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceChangeField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Computes index-specific price fields for foreign stocks:
 * 30023 (price diff), 30024 (percent), 30025 (spread ratio), 30029 (price change).
 * Only processes symbols with StockDetail.isForeign()==true.
 */
public class IndexChangeFormatter implements FeatureProcessor {

    /**
     * Decimal places of both percent results, each rounded HALF_UP.
     */
    private static final int roundScale = 2;
    private static final BigDecimal hundred = new BigDecimal(100);

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        // Without a config the symbol cannot be checked for being foreign, so nothing is computed.
        StockDetail stockId = table.getConfig();
        if(stockId == null){
            return;
        }
        boolean bOnlyForeignOnly = stockId.isForeign();
        if(bOnlyForeignOnly==false){
            return;
        }
        Field field48 = table.getField2(48);
        // A missing field is read as an empty string rather than null.
        String PricePrice = field48!=null ? field48.value : "";
        Field REF30022_field = table.getField2(30022);
        String REF_ExtraPrice = REF30022_field!=null ? REF30022_field.value : "";
        Field REF850_field = table.getField2(850);
        // Base for the difference and percent is field 850 when present. In debuggable builds a
        // missing 850 falls back to 30022, which makes the difference below zero.
        String sRefPrice;
        if (REF850_field != null) {
            sRefPrice = REF850_field.value;
        } else if (AppDebug.isDebuggable()) {
            sRefPrice = REF_ExtraPrice;
        } else {
            sRefPrice = "";
        }

        // Index price diff and percent
        if(!QuoteFormatUtil.isBlankValue(sRefPrice)){

            BigDecimal vFirstPrice = new BigDecimal(sRefPrice);
            // A zero base would make the percent division throw ArithmeticException, so the whole
            // block is skipped.
            if(vFirstPrice.compareTo(BigDecimal.ZERO) !=0) {
                if (!QuoteFormatUtil.isBlankValue(REF_ExtraPrice)) {
                    // Only in price-diff mode does a sentinel in either operand suppress 30023 and
                    // 30024; otherwise both values are used as they are.
                    if(context.isPriceDiff() && (QuoteFormatUtil.isMinSentinel(REF_ExtraPrice) || QuoteFormatUtil.isMinSentinel(sRefPrice))){
                        //skip
                    }else {

                        BigDecimal vRef_FirstPrice = new BigDecimal(REF_ExtraPrice);
                        BigDecimal vFillPrice = vRef_FirstPrice.subtract(vFirstPrice);
                        // Percent = (30022 - base) * 100 / |base| at two places. Example: 30022 =
                        // 99 and base = -100 give -1 * 100 / 100 = -1.00, because dividing by the
                        // absolute base keeps the sign of the difference.
                        BigDecimal vFillPricePer = vFillPrice.multiply(hundred).divide(vFirstPrice.abs(), roundScale, RoundingMode.HALF_UP);

                        int DecimalPlaces = context.getDecimalPlaces();
                        // When a spread is set, its scale replaces the context's decimal places.
                        DecimalPlaces = context.getSpread() != null ? context.getSpread().getScale() : DecimalPlaces;
                        String strVFill = context.formatBySpread(vFillPrice, DecimalPlaces);
                        // The quote value is fetched before the field is created, and both receive
                        // the same formatted text.
                        QuoteValue multiField_VFill = table.ensureQuoteField(30023);
                        Field field_VFill = table.getField2(30023);
                        if (field_VFill == null) {
                            field_VFill = new PriceChangeField();
                            table.setField(30023, field_VFill);
                        }
                        multiField_VFill.setFieldValue(strVFill);
                        field_VFill.value = strVFill;


                        QuoteValue multiField_VPer = table.ensureQuoteField(30024);
                        Field field_VPer = table.getField2(30024);
                        if (field_VPer == null) {
                            field_VPer = new PriceChangeField();
                            table.setField(30024, field_VPer);
                        }

                        multiField_VPer.setFieldValue(vFillPricePer.toString());
                        // The field is read back from the quote value, so it shows exactly what
                        // was stored.
                        field_VPer.value = multiField_VPer.getFieldValue();
                    }
                }
            }
        }


        // A/B percentage gap (index)
        QuoteValue BidPriceA = table.ensureQuoteField(852);
        String strBidA = BidPriceA.getFieldValue();
        QuoteValue BidPriceB = table.ensureQuoteField(851);
        String strBidB = BidPriceB.getFieldValue();
        // The gap needs A (852), B (851) and the base all non-blank. A zero in any of them also
        // skips it, so an earlier 30025 value stays.
        if(!QuoteFormatUtil.isBlankValue(strBidA) && !QuoteFormatUtil.isBlankValue(strBidB)){

            if(!QuoteFormatUtil.isBlankValue(sRefPrice)){

                BigDecimal vFirstPrice = new BigDecimal(sRefPrice);
                BigDecimal vBidA = new BigDecimal(strBidA);
                BigDecimal vBidB= new BigDecimal(strBidB);

                if(vFirstPrice.compareTo(BigDecimal.ZERO) !=0 && vBidA.compareTo(BigDecimal.ZERO) !=0 && vBidB.compareTo(BigDecimal.ZERO) != 0) {
                	// As in the price formatter, the sentinel skip applies whether price-diff
                	// mode is on or off.
                	if (QuoteFormatUtil.isMinSentinel(strBidA) || QuoteFormatUtil.isMinSentinel(strBidB) || QuoteFormatUtil.isMinSentinel(sRefPrice)) {
		                //skip
	                } else {
		                // Divides by the absolute base, so the sign of the result follows
		                // B > A, as the "+" does.
		                BigDecimal vBidPrice_Per = vBidB.subtract(vBidA).multiply(hundred).divide(vFirstPrice.abs(), roundScale, RoundingMode.HALF_UP);

		                QuoteValue multiField = table.ensureQuoteField(30025);
		                Field field = table.getField2(30025);
		                if (field == null) {
			                field = new ColorTextField();
			                table.setField(30025, field);
		                }
		                String plus = "";
		                // compareTo returns 1 only when B exceeds A. Equal prices get no sign, and
		                // a negative gap already carries its minus from toString.
		                if (vBidB.compareTo(vBidA) == 1) {
			                plus = "+";
		                }
		                multiField.setFieldValue(plus + vBidPrice_Per.toString());
		                field.value = multiField.getFieldValue();
	                }
                }
            }
        }

        // Index price change (current - field 30022) with color
        if(!QuoteFormatUtil.isBlankValue(REF_ExtraPrice) && !QuoteFormatUtil.isBlankValue(PricePrice)) {

            // Change = last price (48) minus field 30022. There are no zero or sentinel checks
            // here, so a zero reference still yields a value.
            BigDecimal vFillPrice = new BigDecimal(PricePrice).subtract(new BigDecimal(REF_ExtraPrice));
            int DecimalPlaces = context.getDecimalPlaces();
            DecimalPlaces = context.getSpread() != null ? context.getSpread().getScale() : DecimalPlaces;
            // The double serves only to read the sign, which picks the prefix and color.
            double dataFillPrice = vFillPrice.doubleValue();
            String strVFill = context.formatBySpread(vFillPrice, DecimalPlaces);
            QuoteValue multiField = table.ensureQuoteField(30029);
            Field field_VFill = table.getField2(30029);
            if (field_VFill == null) {
                field_VFill = new PriceChangeField();
                table.setField(30029, field_VFill);
            }
            // A positive change gets a "+" and color 2; a negative change gets color 3 and zero
            // gets color 1.
            if(dataFillPrice>0){
                strVFill = "+" + strVFill;
                field_VFill.color = 2;
            }else if(dataFillPrice<0){
                field_VFill.color = 3;
            }else{
                field_VFill.color = 1;
            }
            multiField.setFieldValue(strVFill);
            field_VFill.value = strVFill;
        }

    }
}
