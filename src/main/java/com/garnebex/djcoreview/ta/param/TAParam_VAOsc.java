/*
 * Parameter holder for the VAOsc indicator, which has no adjustable settings. fromValues ignores
 * its input, toValues is empty, copy returns a fresh instance, and any two instances are equal.
 * Its single line, index 0, is enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_VAOsc extends TAParam {
    private static final int LINECOUNT = 1;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.VAOsc;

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
        return new TAParam_VAOsc();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_VAOsc)) {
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
