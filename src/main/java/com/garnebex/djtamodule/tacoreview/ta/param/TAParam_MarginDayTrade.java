/*
 * Describes the margin day-trade indicator, which keeps no user-set values. copy builds a fresh
 * instance, fromValues ignores its input and toValues returns an empty array, so any two instances
 * compare equal. The number of plotted lines follows AppConfig.mSupportMarginDayTradeRatio, which
 * is read on every call.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MarginDayTrade extends TAParam {

    private final static int LINECOUNT = 2;

    public TechnicalIndicator m_TAType = TechnicalIndicator.MarginDayTrade;

    @Override
    public TAParam copy() {
        return new TAParam_MarginDayTrade();
    }

    @Override
    public boolean equals(Object o) {

        if( !(o instanceof TAParam_MarginDayTrade) )
            return false;

        return true;
    }

    @Override
    public boolean fromValues(Object[] values) {
        return true;
    }

    @Override
    public int getLineCount() {
        // The ratio flag adds a second line: 2 lines with it on, 1 with it off.
        return AppConfig.mSupportMarginDayTradeRatio ? LINECOUNT : 1;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public Object[] toValues() {
        return new Object[0];
    }

    @Override
    public boolean isLineEnable(int lineIndex) {

        // Indexes 0 and 1 both pass whatever the flag says, because the bound is LINECOUNT rather
        // than getLineCount().
        if( lineIndex >= 0 && lineIndex < LINECOUNT )
            return true;
        return false;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
