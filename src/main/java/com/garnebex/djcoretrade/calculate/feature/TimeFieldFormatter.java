/*
 * Rewrites four time fields (47, 467, 847, 30028) from their raw layout values into display text.
 * Each quote value and display field is reset before any check, so a blank input or an empty
 * conversion leaves both cleared.
 */
package com.garnebex.djcoretrade.calculate.feature;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.FeatureProcessor;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;

import dj.util.TimeUtil;

/**
 * Formats time fields for display; a raw "0" is shown as "-".
 */
public class TimeFieldFormatter implements FeatureProcessor{

    @Override
    public void process(SymbolQuoteTable table, FeatureContext context) {
        applyTimeField(table, context, 47);
        applyTimeField(table, context, 467);
        applyTimeField(table, context, 847);
        applyTimeField(table, context, 30028);
    }

    protected void applyTimeField(SymbolQuoteTable table, FeatureContext context, int fid) {
        // getLayout() must be non-null, because it is dereferenced without a check, and the value
        // must be a String for the cast.
        String rawtime = (String) table.getLayout().getValue(fid);
        QuoteValue multiField = table.ensureQuoteField(fid);
        Field field = table.ensureField(fid);

        multiField.reset();
        field.clear();

        if(QuoteFormatUtil.isBlankValue(rawtime)){
            return;
        }

        String result = null;
        // The "0" check comes before conversion, so that value never reaches TimeUtil.
        if(rawtime.equals("0")){
            result = "-";
        } else{
            result = TimeUtil.transTime(rawtime);
        }

        // A null or empty conversion result leaves both fields in their reset state.
        if(DjHelper.isNullOrEmpty(result)){
            return;
        }

        multiField.setFieldValue(result);
        field.value = result;
    }
}
