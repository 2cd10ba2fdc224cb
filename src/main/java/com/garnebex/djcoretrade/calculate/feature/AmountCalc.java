/*
 * Computes a stock's trade amount into field 802 and a unit-scaled display copy into field 30103;
 * trade statuses that are not stock types return with nothing written. One of two formulas is
 * chosen. When trading is not normal, the settle state is not final and field 150 has a value, the
 * amount is 150 times 149. Otherwise it is last price (39999) times last volume (77) times the
 * symbol's volume unit, times field 128 when that is set. Both paths write 802 first, then derive
 * 30103 from it and copy 802's color and up/down onto 30103.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import dj.collection.Pair;

import java.math.BigDecimal;

public class AmountCalc implements FeatureProcessor {
    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        if(QuoteFormatUtil.isStockType(context.getTradeStatus())){
            SettleState settleState = table.getDataSource();
            // A missing data source is treated as NotReady, so the state checks below never see
            // null.
            if(settleState==null){
                settleState = SettleState.NotReady;
            }

            String value802 = table.ensureQuoteField(150).getFieldValue();     //成交值
            String val = (String)table.getLayout().getValue(150);          //成交值

            if(!QuoteFormatUtil.isNormalTrading(settleState) && !settleState.isFinal() &&
            !QuoteFormatUtil.isBlankValue(value802)){
                // 非正常交易、非結算且 150 有值：以 150 x 149 計算
                String real;
                Pair<String, VolumeUnit>    formatVolume;         // 成交值

                real = table.ensureQuoteField(149).getFieldValue();
                // A blank or "0" 149 falls back to 1, so the amount becomes 150 alone; e.g. 150 =
                // "12.5" with 149 blank gives 12.5 × 1 = 12.5.
                if(QuoteFormatUtil.isBlankValue(real) || real.equals("0")){
                    real = "1";
                }
                if(!QuoteFormatUtil.isBlankValue(value802)) {
                    // Non-numeric text in 150 or 149 makes the BigDecimal constructor throw, and
                    // nothing in this method catches it.
                    BigDecimal val3 = new BigDecimal(value802).multiply(new BigDecimal(real));
                    real = QuoteFormatUtil.toFixedString(val3, context.getDecimalPlaces());
                    // 802 is written to both the quote table and the field table, and it must be
                    // set before 30103 reads its color and up/down below.
                    table.ensureQuoteField(802).setFieldValue(real);
                    table.ensureField(802).value = real;

                    // formatVolumeValue splits the amount into a display number and a unit; a null
                    // unit means the number is shown bare.
                    formatVolume = QuoteFormatUtil.formatVolumeValue(Double.parseDouble(real));

                    QuoteValue amountField  = table.ensureQuoteField(802);
                    VolumeQuoteField tmp4 = (VolumeQuoteField)table.ensureQuoteField(30103);
                    tmp4.setDisplayVolume(formatVolume.first);
                    tmp4.setFieldColor(amountField.getFieldColor());
                    tmp4.setFieldUpdown(amountField.getFieldUpdown());
                    tmp4.setFactor(formatVolume.second);
                    tmp4.setRealVolume(real);
                    table.putQuoteField(30103, tmp4);

                    Field vField = table.ensureField(30103);
                    if(formatVolume.second!=null) {
                        // The text field gets the display number with the unit's description
                        // appended, or the number alone when no unit applies.
                        vField.value = formatVolume.first + formatVolume.second.getDesc();
                    }else {
                        vField.value = formatVolume.first;
                    }
                    table.setField(30103, vField);
                }
            }
            else {
                QuoteValue field = table.ensureQuoteField(39999); // 最後成交價
                String lastPrice = field!=null ? field.getFieldValue() : "";

                // 77 is fetched with getQuoteField rather than ensureQuoteField and may be absent;
                // the null check turns that into a blank volume, which skips the calculation.
                field = table.getQuoteField(77);
                String lastVolume = field!=null ? field.getFieldValue() : "";

                // getVolumeUnit is used as the unit; 0 skips the calculation entirely.
                int unit = context.getSymbolInfo().getVolumeUnit();
                field = table.ensureQuoteField(128);
                String multiplier = field.getFieldValue();

                if(!QuoteFormatUtil.isBlankValue(lastPrice) && !QuoteFormatUtil.isBlankValue(lastVolume) && unit != 0) {
                    // 有最後成交價/量
                    BigDecimal tmp = new BigDecimal(lastPrice).multiply(new BigDecimal(lastVolume)).multiply(new BigDecimal(unit));
                    // A blank or "0" 128 leaves the product unchanged rather than zeroing it; e.g.
                    // price 100, volume 3 and unit 1000 give 300000, and a 128 of "4" makes it
                    // 1200000.
                    if (!QuoteFormatUtil.isBlankValue(multiplier)) {
                        if (!multiplier.equals("0")) {
                            tmp = tmp.multiply(new BigDecimal(multiplier));
                        }
                    }
                    // The exact BigDecimal is narrowed to double here and handed to the spread for
                    // scaling to the context's decimal places, whereas the first branch formats
                    // the BigDecimal directly.
                    String strValue = context.getSpread().scaleValue(tmp.doubleValue(), context.getDecimalPlaces());

                    table.ensureQuoteField(802).setFieldValue(strValue);
                    table.ensureField(802).value = strValue;

                    Pair<String, VolumeUnit> formatVolume = QuoteFormatUtil.formatVolumeValue(Double.parseDouble(strValue));
                    QuoteValue amountField  = table.ensureQuoteField(802);
                    // From here the 30103 steps mirror those of the first branch, reading 802 as
                    // just written.
                    VolumeQuoteField tmp4 = (VolumeQuoteField)table.ensureQuoteField(30103);
                    tmp4.setDisplayVolume(formatVolume.first);
                    tmp4.setFieldColor(amountField.getFieldColor());
                    tmp4.setFieldUpdown(amountField.getFieldUpdown());
                    tmp4.setFactor(formatVolume.second);
                    tmp4.setRealVolume(strValue);
                    table.putQuoteField(30103, tmp4);


                    Field vField = table.ensureField(30103);
                    if(formatVolume.second!=null) {
                        vField.value = formatVolume.first + formatVolume.second.getDesc();
                    }else {
                        vField.value = formatVolume.first;
                    }
                    table.setField(30103, vField);

                }
            }
        }

    }
}
