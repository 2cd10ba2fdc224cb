/*
 * Holds the three settings of the SAR indicator (start step, step increment and upper limit) and
 * converts them between a three-string array, a query fragment and a display label. fromValues and
 * toValues are inverse string forms of the same three floats. copy and the copy constructor
 * duplicate them. buildCommand appends them to the base class's text only while the indicator is
 * enabled.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

public class TAParam_SAR extends TAParam
{
    private static final int LINECOUNT = 1;

    /**
     * Query keys written by buildCommand, in the order start, add, limit.
     */
    private static String Command_Param_Start = "start";
    private static String Command_Param_Add = "add";
    private static String Command_Param_Limit = "limit";

    public TechnicalIndicator m_TAType = TechnicalIndicator.SAR;

    public float mStart;
    public float mAccumulate;
    public float mHighest;

    public TAParam_SAR()
    {
        this.mStart = 0.02f;
        this.mAccumulate = 0.02f;
        this.mHighest = 0.20f;
    }

    public TAParam_SAR(final TAParam_SAR copy)
    {
        this.mStart = copy.mStart;
        this.mAccumulate = copy.mAccumulate;
        this.mHighest = copy.mHighest;
    }

    /**
     * Needs exactly three String entries, in the order start, accumulate, highest. Any other
     * length returns false and leaves the fields unchanged, and a non-numeric string throws
     * NumberFormatException.
     */
    public boolean fromValues(Object[] names)
    {
        if (names.length != 3) return false;

        this.mStart = Float.valueOf((String) names[0]);
        this.mAccumulate = Float.valueOf((String) names[1]);
        this.mHighest = Float.valueOf((String) names[2]);

        return true;
    }

    public Object[] toValues()
    {
        final Object[] param=new Object[3];

        param[0] = String.valueOf(this.mStart);
        param[1] = String.valueOf(this.mAccumulate);
        param[2] = String.valueOf(this.mHighest);

        return param;
    }

    public TAParam copy()
    {
        final TAParam param = new TAParam_SAR(this);

        return param;
    }

    /**
     * With the defaults the appended text is "&start=0.02&add=0.02&limit=0.20". Locale.US keeps a
     * dot as the decimal separator whatever the device locale, and values with more than two
     * decimals are rounded in the request.
     */
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        String command= super.buildCommand() + String.format(Locale.US, "&%s=%.2f", Command_Param_Start, mStart)
                + String.format(Locale.US, "&%s=%.2f", Command_Param_Add, mAccumulate)
                + String.format(Locale.US, "&%s=%.2f", Command_Param_Limit, mHighest);

        return  command;
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_SAR)) return false;

        TAParam_SAR f = (TAParam_SAR) object;

        // Exact float comparison, so values parsed from strings match only when they parse to the
        // same float.
        return mStart == f.mStart && mAccumulate == f.mAccumulate && mHighest == f.mHighest;
    }

    public TechnicalIndicator getTAType()
    {
        return this.m_TAType;
    }

    /**
     * Valid only while the start step is strictly below the limit, so the defaults 0.02 and 0.20
     * pass and equal values fail. The increment is not checked.
     */
    public boolean IsParamValid()
    {
        if (this.mStart >= this.mHighest)
            return false;

        return true;
    }

    protected String composeDisplayString(String title)
    {
        // Uses the default locale, unlike buildCommand, and shows the limit with one decimal, so
        // the default 0.20 appears as 0.2.
        return String.format("%s (%.2f,%.2f,%.1f)", title,mStart,mAccumulate,mHighest);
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

    public int getLineMappingIndex(int lineIndex)
    {
        return lineIndex;
    }
}
