/*
 * Merges odd-lot quantities into board-lot quantities when the trade status is TW_EMGSTOCK and
 * field 1 parses to an exchange. Two volume fields, 30105 and 30106, are each built as one value
 * plus another divided by the symbol's lot size, then scaled and labeled with a unit. Fields 52,
 * 13 and 51 are overwritten in place with their own value plus an odd-lot value divided by a
 * constant. Each merge runs only when both of its inputs are non-blank. The in-place merges feed
 * on their own output, so each call adds the odd-lot part again to whatever 52, 13 and 51 already
 * hold.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;

import dj.collection.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OddLotMergeCalc implements FeatureProcessor {
//    最新成交量 = 一般 (公式52+1001/1000)
//    委買數量   = 一般 (公式13+1004/1000)
//    委賣數量   = 一般 (公式51+229/1000)
    private static int roundScale = 3;
    /**
     * Divisor of 1000 used for the in-place merges of 52, 13 and 51.
     */
    private static BigDecimal hundred = new BigDecimal(1000);

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        // Any trade status other than TW_EMGSTOCK returns before anything is read or written.
        if(context.getTradeStatus() != MarketType.TW_EMGSTOCK) {
            // 台股零股合併處理
            return;
        }
        Exchange exchange = SymbolId.parseExchange(table.ensureQuoteField(1).getFieldValue(),false);
        if(exchange==null){
            return;
        }

        StockDetail stockInfo = context.getSymbolInfo();
        // getVolumeUnit is used as the lot size; 0 falls back to 1 so the division in setMergedField
        // cannot divide by zero.
        int lotSize = stockInfo.getVolumeUnit();
        if(lotSize == 0){
            lotSize = 1;
        }
        // 零股處理
        String oddLotIntegerStr;
        String oddLotDecimalStr;
        oddLotIntegerStr = table.ensureQuoteField(1002).getFieldValue();
        // For 30105, 6013 is the base and 1002 is divided by the lot size; e.g. 6013 = "5", 1002 =
        // "500" and a lot size of 1000 give 5 + 0.500 = 5.500.
        oddLotDecimalStr = table.ensureQuoteField(6013).getFieldValue();

        if(!QuoteFormatUtil.isBlankValue(oddLotIntegerStr) && !QuoteFormatUtil.isBlankValue(oddLotDecimalStr)) {
            setMergedField(table, MarketType.TW_EMGSTOCK, exchange,30105, lotSize, oddLotDecimalStr, oddLotIntegerStr);
        }

        oddLotIntegerStr = table.ensureQuoteField(1003).getFieldValue();
        // 30106 is built the same way, with 6014 as the base and 1003 as the divided part.
        oddLotDecimalStr = table.ensureQuoteField(6014).getFieldValue();
        if(!QuoteFormatUtil.isBlankValue(oddLotIntegerStr) && !QuoteFormatUtil.isBlankValue(oddLotDecimalStr)) {
            setMergedField(table, MarketType.TW_EMGSTOCK, exchange, 30106, lotSize, oddLotDecimalStr, oddLotIntegerStr);
        }

        // 最新成交量   一般 = 一般 (公式52+零股公式1001/1000)
        String commonVolume = table.ensureQuoteField(52).getFieldValue();
        String oddLotVolume = table.ensureQuoteField(1001).getFieldValue();
        if(!QuoteFormatUtil.isBlankValue(commonVolume) && !QuoteFormatUtil.isBlankValue(oddLotVolume)) {
            // E.g. 52 = "12" and 1001 = "345" give 12 + 0.345 = "12.345". A 1001 of "1" adds
            // 0.001, and anything under 0.0005 rounds to 0.000.
            BigDecimal tmp = new BigDecimal(oddLotVolume).divide(hundred, roundScale, RoundingMode.HALF_UP);
            BigDecimal bigMergedVolume = new BigDecimal(commonVolume).add(tmp);
            // The merged text replaces 52 in both the quote table and the text field, which is
            // created if absent.
            table.ensureQuoteField(52).setFieldValue(bigMergedVolume.toString());
            Field field = table.getField2(52);
            if (field == null) {
                field = new TextField();
                table.setField(52, field);
            }
            field.value = bigMergedVolume.toString();

        }

        // 委買數量 一般 = 一般 (公式13+零股公式1004/1000)
        commonVolume = table.ensureQuoteField(13).getFieldValue();
        oddLotVolume = table.ensureQuoteField(1004).getFieldValue();
        if(!QuoteFormatUtil.isBlankValue(commonVolume) && !QuoteFormatUtil.isBlankValue(oddLotVolume)) {
            // Same merge for 13 with 1004; non-numeric text in either field throws from the
            // BigDecimal constructor.
            BigDecimal tmp = new BigDecimal(oddLotVolume).divide(hundred, roundScale, RoundingMode.HALF_UP);
            BigDecimal bigMergedVolume = new BigDecimal(commonVolume).add(tmp);
            table.ensureQuoteField(13).setFieldValue(bigMergedVolume.toString());
            Field field = table.getField2(13);
            if (field == null) {
                field = new TextField();
                table.setField(13, field);
            }
            field.value = bigMergedVolume.toString();

        }

        // 委賣數量 一般 = 一般 (公式51+零股公式229/1000)
        commonVolume = table.ensureQuoteField(51).getFieldValue();
        oddLotVolume = table.ensureQuoteField(229).getFieldValue();
        if(!QuoteFormatUtil.isBlankValue(commonVolume) && !QuoteFormatUtil.isBlankValue(oddLotVolume)) {
            // Same merge for 51 with 229.
            BigDecimal tmp = new BigDecimal(oddLotVolume).divide(hundred, roundScale, RoundingMode.HALF_UP);
            BigDecimal bigMergedVolume = new BigDecimal(commonVolume).add(tmp);
            table.ensureQuoteField(51).setFieldValue(bigMergedVolume.toString());
            Field field = table.getField2(51);
            if (field == null) {
                field = new TextField();
                table.setField(51, field);
            }
            field.value = bigMergedVolume.toString();
        }

    }

    /**
     * Stores baseValue + lotValue / lotSize into fieldId, both as a scaled volume quote field and
     * as a text field. marketType and exchange only choose the unit, and lotSize must be nonzero.
     */
    private void setMergedField(SymbolQuoteTable quote, MarketType marketType, Exchange exchange,int fieldId, int lotSize, String baseValue, String lotValue) {
        String              mergedVolume;
        Pair<String, VolumeUnit> vu;

        // The quotient is rounded to 3 decimals half-up, e.g. a lot size of 3 with value 1 gives
        // 0.333; BigDecimal toString may also give forms
        // like "5.50", which are not equal to "0" even when the value is zero.
        BigDecimal bigMergedVolume = new BigDecimal(baseValue).add(new BigDecimal(lotValue).divide(new BigDecimal(lotSize), roundScale, RoundingMode.HALF_UP));
        mergedVolume = bigMergedVolume.toString();
        if(!mergedVolume.equals("0")){
            vu = QuoteFormatUtil.formatVolume(marketType, exchange,new BigDecimal(mergedVolume));
        }else{
            vu = Pair.of(mergedVolume, QuoteFormatUtil.getVolumeUnit(marketType, exchange));
        }
        VolumeQuoteField fieldVolume = (VolumeQuoteField)quote.ensureQuoteField(fieldId);
        fieldVolume.setDisplayVolume(vu.first);
        fieldVolume.setFactor(vu.second);
        // The real volume holds the full three-decimal text, while the display number and factor
        // come from the scaled pair.
        fieldVolume.setRealVolume(mergedVolume);
        quote.putQuoteField(fieldId, fieldVolume);

        Field       field = quote.getField2(fieldId);
        if(field==null) {
            field = new TextField();
            quote.setField(fieldId,field);
        }
        // The text field gets the display number plus the unit description, or the number alone
        // when the unit is null; unlike the bid/ask totals, no color is set here.
        if(vu.second!=null) {
            field.value = vu.first + vu.second.getDesc();
        }else {
            field.value = vu.first;
        }
    }
}
