/*
 * Parameter object for the large-transaction indicator, which has no settings of its own. It reads
 * and writes an empty value array, copies to a fresh instance, equals any other instance of its
 * class, and reports two lines, both always enabled within range.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_LargeTrans extends TAParam
{
    private static final int LINECOUNT = 2;
    public TechnicalIndicator m_TAType = TechnicalIndicator.LargeTrans;

    @Override
    public boolean fromValues(Object[] s)
    {
        // The input is ignored and always accepted.
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[0];
    }

    @Override
    public TAParam copy()
    {
        return new TAParam_LargeTrans();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_LargeTrans))
            return false;
        return true;
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    public int getLineCount()
    {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int idx)
    {
        return idx;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        return idx >= 0 && idx < LINECOUNT;
    }

}
