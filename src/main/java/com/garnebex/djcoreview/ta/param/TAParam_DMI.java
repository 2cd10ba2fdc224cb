/*
 * Holds the single day-count setting of the DMI indicator, which defaults to 14, and describes
 * three lines that are all always enabled. fromValues and toValues move the day through a
 * one-element string array. buildCommand appends it after the base prefix only when the indicator
 * is enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_DMI extends TAParam {
    public static final int MAX = 3;
    public int mDay;

    private final String Command_Param_Day = "day";

    public TechnicalIndicator m_TAType = TechnicalIndicator.DMI;
    public TAParam_DMI() {
        mDay = 14;
    }

    /**
     * Copies mDay only; the new object's enable flag and m_TAFreq keep their field defaults.
     */
    public TAParam_DMI(TAParam_DMI para) {
        mDay = para.mDay;
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        if (values.length < 1)
            return false;

        // Only values[0] is read; a non-numeric string throws NumberFormatException.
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
        return new TAParam_DMI(this);
    }

    @Override
    public String buildCommand() {
        String result = "";
        if (!isEnable())
            return super.buildCommand();

        result = super.buildCommand();
        // With the default of 14 this appends "&day=14".
        result += String.format("&%s=%d", Command_Param_Day, mDay);
        return result;
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_DMI) == false)
            return false;
        else {
            TAParam_DMI targetParam = (TAParam_DMI)another;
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
        // No setting switches lines off here, so each index from 0 to 2 is on and anything else is
        // off.
        if ((lineIndex >= MAX) || (lineIndex < 0))
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
