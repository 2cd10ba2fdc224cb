/*
 * Holds the settings for the CDP indicator, which has none: the value array is empty, copies are
 * fresh instances, instances of this type always compare equal, and its five lines, indexes 0 to
 * 4, are always enabled and drawn at their own indexes.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_CDP extends TAParam {
    private static final int LINECOUNT = 5;
    public TechnicalIndicator m_TAType = TechnicalIndicator.CDP;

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
        return new TAParam_CDP();
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_CDP) == false)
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
        // Indexes outside 0 to 4 report off instead of throwing.
        if (lineIndex < 0 || lineIndex >= getLineCount())
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
