/*
 * Parameter holder for the PVI indicator, which has no adjustable settings. fromValues accepts any
 * array and keeps nothing, toValues returns an empty array, and copy builds a fresh instance. Any
 * two PVI instances compare equal, and the single line, index 0, is reported as enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_PVI extends TAParam {
    private static final int LINECOUNT = 1;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.PVI;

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
        return new TAParam_PVI();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_PVI)) {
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
        // Only index 0 passes, because LINECOUNT is 1.
        if(line<0||line>=LINECOUNT) {
            return false;
        }
        return true;
    }
}
