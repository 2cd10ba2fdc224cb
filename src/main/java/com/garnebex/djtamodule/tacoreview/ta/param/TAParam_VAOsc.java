/*
 * Parameter object for the VAOsc indicator with no configurable values. It serializes to an empty
 * array, accepts any input on reading, and draws a single line.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_VAOsc extends TAParam
{
    private static final int LINECOUNT = 1;

    public TechnicalIndicator m_TAType = TechnicalIndicator.VAOsc;

    public TAParam_VAOsc()
    {
    }

    public TAParam copy()
    {
        final TAParam param = new TAParam_VAOsc();

        return param;
    }

    /**
     * Nothing is read from the argument, so this always succeeds.
     */
    public boolean fromValues(Object[] names)
    {
        return true;
    }

    public Object[] toValues()
    {
        final Object[] param = new Object[0];

        return param;
    }

    /**
     * Every instance of this class equals every other, since there are no fields.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_VAOsc)) return false;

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

    /**
     * Only index 0 is enabled, and all other indices return false.
     */
    public boolean isLineEnable(int index)
    {
        if (index < 0 || index >= LINECOUNT) return false;

        return true;
    }

    public int getLineMappingIndex(int lineIndex)
    {
        return lineIndex;
    }
}
