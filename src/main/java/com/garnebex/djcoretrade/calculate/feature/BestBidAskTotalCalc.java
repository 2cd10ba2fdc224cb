/*
 * Totals the ten bid sizes (32–36 and 246–250) into field 107 and the ten ask sizes (22–26 and
 * 236–240) into field 106, for any symbol whose field 1 parses to an exchange. For TW_EMGSTOCK
 * symbols each ten-field sum is discarded and replaced by the five-field sum over 685–689 or
 * 675–679. Each total is rounded for display and given a unit for the trade status and exchange.
 * It is then stored both as a volume quote field holding the exact sum and as a text field colored
 * like that quote field.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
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

/*
委賣 22+23+24+25+26+236+237+238+239+240
委賣 (興櫃股) 675 + 676 + 677 + 678 + 679
委買 32+33+34+35+36+246+247+248+249+250
委買 (興櫃股) 685 + 686 + 687 + 688 + 689
* */
public class BestBidAskTotalCalc implements FeatureProcessor {

    /**
     * Gate read at the top of each call; false skips all reads and writes.
     */
    private boolean isNeedCalcTotalBestBidAskSize = true;
    /**
     * Rounds totals to at most one decimal for display, e.g. 12.0 prints as "12" and 0.04 as "0".
     */
    private DecimalFormat df = new DecimalFormat("#.#");

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        if(!isNeedCalcTotalBestBidAskSize){
            return;
        }
        VolumeQuoteField fieldVolume;
        Pair<String, VolumeUnit> formatVolume;

        // The exchange is parsed before any sum, so an unknown exchange leaves 106 and 107
        // untouched.
        Exchange exchange = SymbolId.parseExchange(table.ensureQuoteField(1).getFieldValue(),false);
        if(exchange==null){
            return;
        }
        // 委買量加總計算
        Double sum = 0.0;
        // The sum starts at 0.0 and each missing or empty level adds nothing, so partial books
        // still total; e.g. levels 500 and 300 plus blanks give 800.0.
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(32));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(33));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(34));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(35));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(36));

        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(246));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(247));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(248));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(249));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(250));
        StockDetail stockDetail =  context.getSymbolInfo();
        // For emerging stocks the sum is reset, so the ten ordinary levels are read but not used;
        // a null symbol info would throw here.
        if(MarketType.TW_EMGSTOCK == stockDetail.getMarketType()){
            // 興櫃股只取 685 ~ 689
            sum = 0.0;
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(685));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(686));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(687));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(688));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(689));

        }

        formatVolume = Pair.of(df.format(sum), VolumeUnit.VolumeBase);
        // A zero total skips formatVolume and keeps "0" with the default unit. A nonzero total is
        // re-parsed from its rounded text, so 800.04 is scaled as 800.
        if(!formatVolume.first.equals("0")){
            formatVolume = QuoteFormatUtil.formatVolume(context.getTradeStatus(), exchange, new BigDecimal(formatVolume.first));
        }else{
            formatVolume = Pair.of(df.format(sum), QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
        }
        fieldVolume = (VolumeQuoteField)table.ensureQuoteField(107);
        fieldVolume.setDisplayVolume(formatVolume.first);
        fieldVolume.setFactor(formatVolume.second);
        // The exact, unrounded total is kept as the real volume, e.g. "800.0".
        fieldVolume.setRealVolume(sum.toString());
        table.putQuoteField(107, fieldVolume);

        Field       field = table.getField2(107);
        // An absent text field is created and registered before being filled, so later reads of
        // 107 find it.
        if(field==null) {
            field = new TextField();
            table.setField(107,field);
        }
        if(formatVolume.second!=null) {
            // The display text is the scaled number followed by the unit's description when a unit
            // is returned.
            field.value = formatVolume.first + formatVolume.second.getDesc();
        }else{
            field.value = formatVolume.first;
        }
        // The color follows the quote field's existing color; this calculation never sets one.
        field.color = fieldVolume.getFieldColor();

        // 委賣量加總計算
        sum = 0.0;
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(22));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(23));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(24));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(25));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(26));

        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(236));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(237));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(238));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(239));
        sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(240));
        // The ask side repeats the market-type check with its own lookup of the same symbol info.
        StockDetail askStockDetail =  context.getSymbolInfo();
        if(MarketType.TW_EMGSTOCK == askStockDetail.getMarketType()){
            // 興櫃股只取 675 ~ 679
            sum = 0.0;
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(675));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(676));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(677));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(678));
            sum = sumValue(sum, (VolumeQuoteField)table.ensureQuoteField(679));
        }

        formatVolume = Pair.of(df.format(sum), VolumeUnit.VolumeBase);
        // As on the bid side, a zero ask total keeps the raw "0" text, paired with the exchange's
        // default unit.
        if(!formatVolume.first.equals("0")){
            formatVolume = QuoteFormatUtil.formatVolume(context.getTradeStatus(), exchange, new BigDecimal(formatVolume.first));
        }else{
            formatVolume = Pair.of(df.format(sum), QuoteFormatUtil.getVolumeUnit(context.getTradeStatus(), exchange));
        }
        // From here the ask total is stored into 106 the same way the bid total went into 107.
        fieldVolume = (VolumeQuoteField)table.ensureQuoteField(106);
        fieldVolume.setDisplayVolume(formatVolume.first);
        fieldVolume.setFactor(formatVolume.second);
        fieldVolume.setRealVolume(sum.toString());
        table.putQuoteField(106, fieldVolume);

        field = table.getField2(106);
        if(field==null) {
            field = new TextField();
            table.setField(106,field);
        }
        if(formatVolume.second!=null) {
            field.value = formatVolume.first + formatVolume.second.getDesc();
        }else {
            field.value = formatVolume.first;
        }
        field.color = fieldVolume.getFieldColor();
    }

    /**
     * Parses and adds one level's real volume. A null field or null/empty text contributes 0,
     * while non-numeric text throws NumberFormatException out of process.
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
