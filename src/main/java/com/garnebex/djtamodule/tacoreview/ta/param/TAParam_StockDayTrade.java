/*
 * Parameter holder for an indicator with no settings: it serializes to an empty array, accepts any
 * input, and reports two drawable lines, both always enabled.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_StockDayTrade extends TAParam
{
    public TechnicalIndicator m_TAType=TechnicalIndicator.StockDayTrade;

    private static final int LINECOUNT = 2;

    public TAParam_StockDayTrade()
    {
    }

    public TAParam copy()
    {
        return new TAParam_StockDayTrade();
    }

    public boolean fromValues(Object[] names)
    {
        return true;
    }

    public Object[] toValues()
    {
        return new Object[0];
    }

    /**
     * Any instance equals any other, since there is no state to compare.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_StockDayTrade)) return false;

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
     * Only indices 0 and 1 are valid. Anything else is reported as disabled rather than throwing.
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
