package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Value extends TAParam {

    private static final int DATELINENUM = 1;
    private static final int LINECOUNT = 1;
    private static final int[] LINEMAP = {1};

    public TechnicalIndicator m_TAType = TechnicalIndicator.Value;

    @Override
    public Object[] toValues()
    {
        Object[] result;
        result = new Object[0];
        return result;
    }
    @Override
    public boolean fromValues(Object[] values)
    {
        return true;
    }
    @Override
    public TAParam copy()
    {
        return new TAParam_Value();
    }
    @Override
    public boolean equals(Object o)
    {
       boolean result;
       // With no fields to compare, equality depends only on the runtime type.
       result = o instanceof TAParam_Value;
       return result;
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
    public int getLineMappingIndex(int lineIndex) {
        // Index 0 maps through the table to 1, while an index at or past the table length passes
        // through unchanged (for example 3 returns 3).
        if (lineIndex >= LINEMAP.length) return lineIndex;
        return LINEMAP[lineIndex];
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        return ((lineIndex >= 0) && (lineIndex < LINECOUNT));
    }
}
