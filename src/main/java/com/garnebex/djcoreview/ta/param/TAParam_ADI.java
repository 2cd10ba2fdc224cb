/*
 * Holds the settings for the ADI indicator, which has none: it reads and writes an empty value
 * array, copies are fresh instances, and it draws one line that is always enabled at its own
 * index.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ADI extends TAParam {
    private static final int LINECOUNT = 1;
    public TechnicalIndicator m_TAType = TechnicalIndicator.ADI;

    @Override
    public boolean fromValues(Object[] values)
    {
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[]{};
    }

    @Override
    public TAParam copy() {
        return new TAParam_ADI();
    }

    @Override
    public boolean equals(Object another) {
        // There are no fields to compare, so the type alone decides equality; the enable flag is
        // not part of it.
        if ((another instanceof TAParam_ADI) == false)
            return false;
        else {
            return true;
        }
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
    public boolean isLineEnable(int lineIndex) {
        if (lineIndex < 0 || lineIndex >= getLineCount())
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
