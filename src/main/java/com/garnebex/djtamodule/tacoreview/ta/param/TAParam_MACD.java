/*
 * Holds the MACD settings: the short and long DIF periods and the signal day count, defaulting to
 * 12, 26 and 9. The three values travel as a three-string array through toValues and fromValues,
 * as the query parameters short, long and day through buildCommand, and as a label through
 * composeDisplayString. All three lines are enabled within range and drawn in the order given by
 * drawChartSequence, and IsParamValid accepts a setting only when the short period does not exceed
 * the long one.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MACD extends TAParam
{
    public static final int MAX = 3;
    public int mDIF_SHORT, mDIF_LONG, mMACD;
    public TechnicalIndicator m_TAType = TechnicalIndicator.MACD;
    private static String Command_Param_SHOTR = "short";
    private static String Command_Param_LONG = "long";
    private static String Command_Param_DAY = "day";
    private int[] drawChartSequence =
            {2, 0, 1};
    public TAParam_MACD()
    {
        mDIF_SHORT = 12;
        mDIF_LONG = 26;
        mMACD = 9;
    }

    public TAParam_MACD(TAParam_MACD o)
    {
        mDIF_SHORT = o.mDIF_SHORT;
        mDIF_LONG = o.mDIF_LONG;
        mMACD = o.mMACD;

    }

    @Override
    public boolean fromValues(Object[] s)
    {
        // At least three entries are needed; extra entries are ignored.
        if (s.length < 3) return false;

        mDIF_SHORT = Integer.valueOf((String) s[0]);
        mDIF_LONG = Integer.valueOf((String) s[1]);
        mMACD = Integer.valueOf((String) s[2]);
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[]{String.valueOf(mDIF_SHORT), String.valueOf(mDIF_LONG), String.valueOf(mMACD)};
    }


    @Override
    public TAParam copy()
    {
        return new TAParam_MACD(this);
    }

    @Override
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        // The defaults give &short=12&long=26&day=9.
        return super.buildCommand() + String.format("&%s=%d", Command_Param_SHOTR, mDIF_SHORT) +
                String.format("&%s=%d", Command_Param_LONG, mDIF_LONG) +
                String.format("&%s=%d", Command_Param_DAY, mMACD);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_MACD))
            return false;

        TAParam_MACD oo = (TAParam_MACD) o;
        if (oo.mDIF_SHORT != mDIF_SHORT) return false;
        if (oo.mDIF_LONG != mDIF_LONG) return false;
        if (oo.mMACD != mMACD) return false;

        return true;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        return (idx < MAX && idx >= 0);
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    public int[] getDrawingSequence()
    {
        return drawChartSequence;
    }

    @Override
    public boolean IsParamValid()
    {
        // Equal periods pass: 12,26 and 26,26 are valid, while 26,12 is not.
        if (mDIF_SHORT <= mDIF_LONG) return true;
        return false;
    }

    @Override
    protected String composeDisplayString(String strTAName)
    {
        return String.format("%s (%d,%d,%d)", strTAName, mDIF_SHORT, mDIF_LONG, mMACD);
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
}
