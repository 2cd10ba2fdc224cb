/*
 * Describes a CDP indicator that takes no user settings and draws five lines, each enabled while
 * its index is in range. Every instance equals every other, copy returns a fresh one, toValues
 * yields an empty array, and fromValues ignores its argument and reports success.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_CDP extends TAParam
{
    private final static int LINECOUNT = 5;

    @Override
    public TAParam copy()
    {
        return new TAParam_CDP();
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof TAParam_CDP))
            return false;
        return true;
    }

    @Override
    public int getLineCount()
    {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int inputIndex)
    {
        return inputIndex;
    }

    public TAParam_CDP()
    {
    }

    public TechnicalIndicator m_TAType = TechnicalIndicator.CDP;
    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[0];
    }

    @Override
    public boolean fromValues(Object[] list)
    {
        return true;
    }

    @Override
    public boolean isLineEnable(int inputIndex)
    {
        // Indices 0 to 4 are enabled; any other index is not.
        if(inputIndex < 0 || inputIndex >= LINECOUNT)
            return false;
        return true;
    }
}
