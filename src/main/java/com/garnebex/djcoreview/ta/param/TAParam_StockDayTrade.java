/*
 * Parameter holder for the StockDayTrade indicator, which has no adjustable settings but draws two
 * lines. fromValues ignores its input, toValues is empty, copy returns a fresh instance, and any
 * two instances are equal. Line indexes 0 and 1 are both enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_StockDayTrade extends TAParam {
    private static final int LINECOUNT = 2;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.StockDayTrade;

    @Override
    public boolean fromValues(Object [] values) {
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[0];
    }

    @Override
    public TAParam copy() {
        return new TAParam_StockDayTrade();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_StockDayTrade)) {
            return false;
        }
        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int line) {
        return line;
    }

    @Override
    public boolean isLineEnable(int line) {
        // Any index outside 0 to 1 is reported as disabled instead of throwing.
        if(line<0||line>=LINECOUNT) {
            return false;
        }
        return true;
    }
}
