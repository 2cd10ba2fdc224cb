package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Value extends TAParam
{
    public TechnicalIndicator m_TAType = TechnicalIndicator.Value;
    private final static int LINECOUNT = 1;
    private final static int DATELINENUM = 1;
    private final static int[] LINEMAP={1};

    public TAParam_Value()
    {
    }

    public TAParam copy()
    {
        return new TAParam_Value();
    }

    public boolean fromValues(Object[] names)
    {
        return true;
    }

    public Object[] toValues()
    {
        return new Object[0];
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_Value)) return false;

        // Any instance of this class is equal to any other, as there is nothing to compare.
        return true;
    }

    public TechnicalIndicator getTAType()
    {
        return this.m_TAType;
    }

    public int getLineCount()
    {
        return LINECOUNT;
    }

    public boolean isLineEnable(int index)
    {
        if (index < 0 || index >= LINECOUNT) return false;

        return true;
    }

    /**
     * Indices past the table pass through unchanged, so 0 gives 1 and 3 gives 3. A negative index
     * is not guarded and throws ArrayIndexOutOfBoundsException.
     */
    public int getLineMappingIndex(int lineIndex)
    {
        if (lineIndex >= LINEMAP.length) return lineIndex;
        return LINEMAP[lineIndex];
    }
}
