/*
 * Describes a DealerRatio indicator with no user settings and a single line. All instances are
 * equal, copy returns a fresh one, toValues yields an empty array, and fromValues accepts any
 * argument and returns true.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DealerRatio extends TAParam
{
    private final static int LINECOUNT = 1;

    @Override
    public TAParam copy()
    {
        return new TAParam_DealerRatio();
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof TAParam_DealerRatio))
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

    public TAParam_DealerRatio()
    {
    }

    public TechnicalIndicator m_TAType = TechnicalIndicator.DealerRatio;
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
        // The argument is never read, so even a null array succeeds.
        return true;
    }

    @Override
    public boolean isLineEnable(int inputIndex)
    {
        // Only index 0 passes.
        if(inputIndex < 0 || inputIndex >= LINECOUNT)
            return false;
        return true;
    }
}
