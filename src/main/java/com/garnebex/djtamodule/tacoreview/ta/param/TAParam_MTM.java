/*
 * Holds the single day-count setting of the MTM indicator, default 10, and carries it as a
 * one-string array, a day query parameter and a label such as 'MTM (10)'. Two lines are reported,
 * both enabled within range.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MTM extends TAParam
{
    public static final int MAX = 2;
    public int mDay;
    public TechnicalIndicator m_TAType = TechnicalIndicator.MTM;
    private final String Command_Param_Day = "day";

    public TAParam_MTM()
    {
        mDay = 10;
    }

    public TAParam_MTM(TAParam_MTM o)
    {
        mDay = o.mDay;
    }

    @Override
    public boolean fromValues(Object[] s)
    {
        // At least one entry is needed. Entries past the first are ignored, and a non-numeric
        // first entry makes Integer.valueOf throw.
        if (s.length < 1) return false;

        mDay = Integer.valueOf((String) s[0]);
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[]{String.valueOf(mDay)};
    }


    @Override
    public TAParam copy()
    {
        return new TAParam_MTM(this);
    }

    @Override
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        // With the default this appends &day=10 to the base command.
        return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_MTM))
            return false;

        TAParam_MTM oo = (TAParam_MTM) o;
        if (oo.mDay == mDay) return true;
        return false;
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(String strTAName)
    {
        return String.format("%s (%d)", strTAName, mDay);
    }

    @Override
    public int getLineCount()
    {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int idx)
    {
        return idx;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        return (idx < MAX && idx >= 0);
    }
}
