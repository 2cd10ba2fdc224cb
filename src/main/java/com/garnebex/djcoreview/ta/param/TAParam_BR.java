/*
 * Holds the single day-count setting of the BR indicator, which defaults to 26. fromValues and
 * toValues move it through a one-element string array. buildCommand appends it after the base
 * prefix only when the indicator is enabled. The indicator draws one always-enabled line at its
 * own index.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BR extends TAParam{
    public static final int MAX = 1;
    public int mDay;

    private final String Command_Param_Day = "day";

    public TechnicalIndicator m_TAType = TechnicalIndicator.BR;
    public TAParam_BR() {
        mDay = 26;
    }

    /**
     * Copies mDay only; the new object's enable flag and m_TAFreq start at their field defaults.
     */
    public TAParam_BR(TAParam_BR para) {
        mDay = para.mDay;
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        if (values.length < 1)
            return false;

        // Only values[0] is read; a non-numeric string throws NumberFormatException and a
        // non-String element throws ClassCastException.
        mDay = Integer.valueOf((String) values[0]);
        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] para = new Object[1];
        para[0] = String.valueOf(mDay);
        return para;
    }

    @Override
    public TAParam copy() {
        return new TAParam_BR(this);
    }

    @Override
    public String buildCommand() {
        String result = "";
        if (!isEnable())
            return super.buildCommand();

        result = super.buildCommand();
        // With mDay 26 this appends "&day=26".
        result += String.format("&%s=%d", Command_Param_Day, mDay);
        return result;
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_BR) == false)
            return false;
        else {
            TAParam_BR targetParam = (TAParam_BR)another;
            // Equality looks at mDay alone, not at the enable flag.
            return (targetParam.mDay == mDay);
        }
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        if ((lineIndex >= MAX) || (lineIndex < 0))
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
