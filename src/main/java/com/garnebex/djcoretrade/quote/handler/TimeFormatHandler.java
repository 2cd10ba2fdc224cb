/*
 * Rewrites each row's Time column in place through TimeUtil.transTime; only the first Time column
 * is converted, because the loop breaks after handling it, and null rows are skipped.
 */
package com.garnebex.djcoretrade.quote.handler;

import static dj.util.TimeUtil.transTime;

import com.garnebex.djcoretrade.h.model.Feature;
import com.garnebex.djcoretrade.h.model.FeatureContext;
import com.garnebex.djcoretrade.h.model.TickData;
import com.garnebex.djcoretrade.h.model.TickRow;

public class TimeFormatHandler implements Feature {

    protected static final int Time = 47;

    @Override
    public boolean apply(TickData tickData, FeatureContext featureContext) {
        final int[] fieldIds = tickData.getFieldIds();
        for (int j = 0; j < fieldIds.length; j++) {
            if (fieldIds[j] != Time)
                continue;

            for (TickRow quote : tickData.getData()) {
                if (quote == null)
                    continue;
                quote.setValue(j, transTime(quote.getValue(j)));
            }
            break;
        }
        return false;
    }
}
