/*
 * Holds the settings for the Aligator indicator, which has none: the value array is empty, copies
 * are fresh instances, every instance equals every other, and all three lines are always enabled
 * and drawn at their own indexes.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Aligator extends TAParam {
    private static final int LINECOUNT = 3;
    public TechnicalIndicator m_TAType = TechnicalIndicator.Aligator;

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
        return new TAParam_Aligator();
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_Aligator) == false)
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
        // Any index from 0 to 2 is on; indexes outside that range report off instead of throwing.
        if (lineIndex < 0 || lineIndex >= getLineCount())
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
