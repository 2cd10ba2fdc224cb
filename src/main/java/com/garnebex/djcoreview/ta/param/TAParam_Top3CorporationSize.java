/*
 * Parameter holder for the Top3CorporationSize indicator, which has no adjustable settings but
 * draws three lines. fromValues ignores its input, toValues is empty, copy returns a fresh
 * instance, and any two instances are equal. Line indexes 0 through 2 are enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Top3CorporationSize extends TAParam {
    private static final int LINECOUNT = 3;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.Top3CorporationSize;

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
        return new TAParam_Top3CorporationSize();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_Top3CorporationSize)) {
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
        // Any index outside 0 to 2 is reported as disabled instead of throwing.
        if(line<0||line>=LINECOUNT) {
            return false;
        }
        return true;
    }
}
