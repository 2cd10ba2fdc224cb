/*
 * Rewrites field 181's text as its layout value divided by 100 with two decimals, e.g. "1234"
 * becomes "12.34"; it returns early when there is no layout.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.util.Locale;

public class PercentValueFormatter implements FeatureProcessor {
    @Override
    public void process(SymbolQuoteTable table, FeatureContext context){
        MarketData marketData = table.getLayout();
        if(marketData==null){
            return;
        }

        Object oStr = marketData.getValue(181);
        // A missing layout value becomes "0", which formats to "0.00"; empty or unparsable text
        // also yields "0.00".
        String text = oStr != null ? (String)oStr : "0";
        Field field = table.getField2(181);
        if(field==null) {
            field = new TextField();
            table.setField(181,field);
        }
        if(text.isEmpty()){
            field.value = "0.00";
        }else {
            try {
                double tmp = Double.parseDouble(text);
                // Locale.US fixes the dot as the decimal separator.
                field.value = String.format(Locale.US, "%.2f", tmp / 100.0);
            } catch (Exception e) {
                field.value = "0.00";
            }
        }
    }
}
