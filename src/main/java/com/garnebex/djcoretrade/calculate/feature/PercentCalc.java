/*
 * For TW_STOCK quotes, writes field 30031 as field 52 divided by (field 573 divided by the
 * config's flags value), times 100, with two decimals. "-" is written when either input is missing
 * or empty or a parse fails. Other trade statuses leave 30031 untouched.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.util.Locale;

public class PercentCalc implements FeatureProcessor {
    @Override
    public void process(SymbolQuoteTable table, FeatureContext context){
        MarketData marketData;

        if(context.getTradeStatus()==MarketType.TW_STOCK) {

            marketData = table.getLayout();
            if(marketData==null){
                return;
            }
            Object oStr = marketData.getValue(52);
            String closePrice = oStr != null ? (String) oStr : "";
            oStr = marketData.getValue(573);
            String flagClosePrice = oStr != null ? (String) oStr : "";

            // The flags value is the divisor that rescales 573; e.g. 52 = "25", 573 = "50000" and
            // flags 1000 give 25 / 50 × 100 = "50.00".
            int intUnit = table.getConfig().getFlags();
            String text;

            // 30031 is created before the inputs are checked, so the "-" fallback always has a
            // field to land in.
            Field       field = table.getField2(30031);
            if(field==null) {
                field = new TextField();
                table.setField(30031,field);
            }
            if(!closePrice.isEmpty() && !flagClosePrice.isEmpty()){
                try {
                    double dClosePrice = Double.parseDouble(closePrice);
                    double dFlagClosePrice = Double.parseDouble(flagClosePrice);
                    // 52 / (573 / 單位) 的百分比
                    double dResult = (dClosePrice / ((dFlagClosePrice/intUnit) ))*100;

                    // Locale.US keeps a dot as the decimal separator whatever the default locale
                    // is.
                    text = String.format(Locale.US, "%.2f",dResult);
                }catch(Exception e2){
                    text = "-";
                }
            }else{
                text = "-";
            }
            field.value = text;
        }
    }
}
