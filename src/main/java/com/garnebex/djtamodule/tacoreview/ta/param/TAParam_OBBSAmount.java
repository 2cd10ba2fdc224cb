/*
 * Describes the OBBS amount indicator, which draws two lines and has no stored values. fromValues
 * ignores its input and toValues returns an empty array. Because nothing is stored, copy builds a
 * fresh instance and equals accepts any instance of this class.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_OBBSAmount extends TAParam
{
    private final static int LINECOUNT = 2;

    public TechnicalIndicator m_TAType = TechnicalIndicator.OBBSAmount;

    @Override
    public TAParam copy() {
        return new TAParam_OBBSAmount();
    }

    @Override
    public boolean equals(Object o) {

        if( !(o instanceof TAParam_OBBSAmount) )
            return false;

        return true;
    }

    @Override
    public boolean fromValues(Object[] values) {
        return true;
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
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

        // Indexes 0 and 1 are valid; every other index returns false.
        if( lineIndex >= 0 && lineIndex < LINECOUNT )
            return true;
        return false;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        // Each line index is used unchanged.
        return lineIndex;
    }
}
