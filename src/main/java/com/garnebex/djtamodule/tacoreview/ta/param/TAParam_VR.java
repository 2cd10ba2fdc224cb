/*
 * Holds one integer day count for the VR indicator, defaulting to 26, and converts it between a
 * one-string array, a query fragment and a display label. A single line is drawn.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_VR extends TAParam
{
    public TechnicalIndicator m_TAType=TechnicalIndicator.VR;
    public int mDay;

    private final String Command_Param_Day = "day";
    /**
     * Number of serialized values, also used for the length check in fromValues.
     */
    public final static int MAX = 1;

    public TAParam_VR()
    {
        mDay= 26;
    }

    public TAParam_VR(final TAParam_VR copy)
    {
        this.mDay= copy.mDay;
    }

    /**
     * Needs at least one String entry, and extra entries are ignored. An empty array returns false
     * without touching mDay, and a non-integer string throws NumberFormatException.
     */
    public boolean fromValues(Object[] names)
    {
        if (names.length < MAX) return false;

        this.mDay= Integer.valueOf((String) names[0]);
        return true;
    }

    public Object[] toValues()
    {
        final Object[] param = new Object[MAX];
        param[0] = String.valueOf(this.mDay);
        return param;
    }

    public TAParam copy()
    {
        return new TAParam_VR(this);
    }

    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        // With the default the appended text is "&day=26". Nothing is appended when the indicator
        // is disabled.
        String command= super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay);

        return command;
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_VR)) return false;

        TAParam_VR f = (TAParam_VR) object;

        return mDay == f.mDay;
    }

    public TechnicalIndicator getTAType()
    {
        return this.m_TAType;
    }

    protected String composeDisplayString(String title)
    {
        return String.format("%s (%d)", title,mDay);
    }

    /**
     * Returns the literal 1 rather than MAX, which counts serialized values, not lines.
     */
    public int getLineCount()
    {
        return 1;
    }

    public boolean isLineEnable(int index)
    {
        if (index < 0 || index >= 1) return false;

        return true;
    }

    public int getLineMappingIndex(int lineIndex)
    {
        return lineIndex;
    }
}
