/*
 * Describes a DomesticInstituteRatio indicator with no user settings and one line. Any two
 * instances compare equal, copy builds a fresh one, toValues returns an empty array, and
 * fromValues leaves the object unchanged and reports success whatever it is given.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DomesticInstituteRatio extends TAParam
{
    private final static int LINECOUNT = 1;

    @Override
    public TAParam copy()
    {
        return new TAParam_DomesticInstituteRatio();
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof TAParam_DomesticInstituteRatio))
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

    public TAParam_DomesticInstituteRatio()
    {
    }

    public TechnicalIndicator m_TAType = TechnicalIndicator.DomesticInstituteRatio;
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
        // The argument is never read, so a null or any-length array succeeds.
        return true;
    }

    @Override
    public boolean isLineEnable(int inputIndex)
    {
        // Only index 0 counts as enabled.
        if(inputIndex < 0 || inputIndex >= LINECOUNT)
            return false;
        return true;
    }
}
