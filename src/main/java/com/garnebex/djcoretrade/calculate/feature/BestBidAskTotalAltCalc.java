/*
 * Totals the five bid sizes in fields 842–846 into field 30035 and the five ask sizes in 832–836
 * into 30034, for foreign stocks only. Each total is summed from the fields' real volumes and
 * rounded to one decimal for display. It gets a volume unit from the trade status and the exchange
 * parsed from field 1. It is then written both to a volume quote field and to a text field that
 * takes that quote field's color. A missing config, a non-foreign stock, a false gate or an
 * unparsable exchange ends the method with nothing written.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import dj.collection.Pair;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BestBidAskTotalAltCalc implements FeatureProcessor {
    /**
     * Gate checked at the start of each call; when false the method writes nothing.
     */
    private boolean isNeedCalcTotalBestBidAskSize = true;
    /**
     * Formats sums with at most one decimal and no grouping, so 1500.0 prints as "1500" and 0.04
     * prints as "0".
     */
    private DecimalFormat df = new DecimalFormat("#.#");

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        VolumeQuoteField fieldVolume;
        Pair<String, VolumeUnit> formatVolume;

        StockDetail stockInfo = table.getConfig();
        if (stockInfo == null) {
            return;
        }
        if(!stockInfo.isForeign()){
            return;
        }
        if(!isNeedCalcTotalBestBidAskSize){
            return;
        }
        // The exchange decides the volume unit for both totals, so the whole method stops without
        // it.
        Exchange exchange = SymbolId.parseExchange(table.ensureQuoteField(1).getFieldValue(),false);
        if(exchange==null){
            return;
        }
        // 委買量加總計算
        Double sum = 0.0;
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(842));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(843));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(844));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(845));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(846));

        formatVolume = Pair.of(df.format(sum), VolumeUnit.VolumeBase);
        // Only a nonzero rounded text is passed to formatVolume; "0" keeps the raw text, paired
        // with the default unit from getVolumeUnit.
        if(!formatVolume.first.equals("0")){
            formatVolume = QuoteFormatUtil.formatVolume(context.getTradeStatus(), exchange, new BigDecimal(formatVolume.first));
        }else{
            formatVolume = Pair.of(df.format(sum), QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
        }
        fieldVolume = (VolumeQuoteField)table.ensureQuoteField(30035);
        fieldVolume.setDisplayVolume(formatVolume.first);
        fieldVolume.setFactor(formatVolume.second);
        // The real volume keeps the unrounded Double text, e.g. "1500.0", while the display uses
        // the rounded, unit-scaled form.
        fieldVolume.setRealVolume(sum.toString());
        table.putQuoteField(30035, fieldVolume);

        Field       field = table.getField2(30035);
        // The text field is created and registered when absent, then filled in place.
        if(field==null) {
            field = new TextField();
            table.setField(30035,field);
        }
        if(formatVolume.second!=null) {
            field.value = formatVolume.first + formatVolume.second.getDesc();
        }else {
            field.value = formatVolume.first;
        }
        // The color is copied from the quote field, which this method does not recolor, so it
        // carries whatever color that field already had.
        field.color = fieldVolume.getFieldColor();

        // 委賣量加總計算
        sum = 0.0;
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(832));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(833));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(834));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(835));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(836));

        formatVolume = Pair.of(df.format(sum), VolumeUnit.VolumeBase);
        // A zero ask total keeps "0" with the exchange's default unit, as in the bid branch.
        if(!formatVolume.first.equals("0")){
            formatVolume = QuoteFormatUtil.formatVolume(context.getTradeStatus(), exchange, new BigDecimal(formatVolume.first));
        }else{
            formatVolume = Pair.of(df.format(sum), QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
        }
        fieldVolume = (VolumeQuoteField)table.ensureQuoteField(30034);
        fieldVolume.setDisplayVolume(formatVolume.first);
        fieldVolume.setFactor(formatVolume.second);
        fieldVolume.setRealVolume(sum.toString());
        table.putQuoteField(30034, fieldVolume);

        field = table.getField2(30034);
        if(field==null) {
            field = new TextField();
            table.setField(30034,field);
        }
        if(formatVolume.second!=null) {
            field.value = formatVolume.first + formatVolume.second.getDesc();
        }else {
            field.value = formatVolume.first;
        }
        field.color = fieldVolume.getFieldColor();
    }

    /**
     * Adds one field's real volume to the running total. A null field or null/empty real volume
     * adds nothing, and non-numeric text throws NumberFormatException; e.g. sizes "10", "" and
     * "25" give 35.0.
     */
    private Double sumValue(Double sum, VolumeQuoteField field){
        if(field != null){
            String tmp = field.getRealVolume();
            if(!DjHelper.isNullOrEmpty(tmp)) {
                sum += Double.parseDouble(tmp);
            }
        }
        return sum;
    }
}
