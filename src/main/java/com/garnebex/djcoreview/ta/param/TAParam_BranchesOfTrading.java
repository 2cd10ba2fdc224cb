package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BranchesOfTrading extends TAParam {
    private static final int LINEMAP[] = new int[]{ 1 };//line0 is mapped to index 1
    private static final int LINECOUNT = 1;

    public TechnicalIndicator m_TAType = TechnicalIndicator.BranchesOfTrading;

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
        return new TAParam_BranchesOfTrading();
    }

    @Override
    public boolean equals(Object another) {
        // There are no fields, so the type alone decides equality.
        if ((another instanceof TAParam_BranchesOfTrading) == false)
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
        if (lineIndex >= LINEMAP.length)
            return lineIndex;
        return LINEMAP[lineIndex];
    }
}
