/*
 * Holds the band indicator's period, upper and lower widths and number of groups to show.
 * fromValues and toValues move these through a four-element string array in that order.
 * buildCommand turns them into query parameters when the indicator is enabled. The line methods
 * describe seven lines, which the group count switches on, drawn in a fixed order that replaces
 * the base identity sequence.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

public class TAParam_BBand extends TAParam{
    public int m_period;
    public float m_upPercent;
    public float m_downPercent;
    public int m_lines;

    public TechnicalIndicator m_TAType = TechnicalIndicator.BBand;
    private static final int LINEMAX = 3;
    /**
     * Draw order for the seven lines is 3, 2, 1, then 0, then 4, 5, 6; both the drawing and lookup
     * sequence methods return this same array.
     */
    private int m_drawSequence[] = new int[]{3 , 2, 1, 0, 4,5,6 };

    private static String Command_Param_Day = "day";
    private static String Command_Param_Up = "up";
    private static String Command_Param_Down = "down";
    private static String Command_Param_Group = "group";

    public TAParam_BBand() {
        m_period = 20;
        m_upPercent = 2;
        m_downPercent = 2;
        m_lines = 1;
    }

    public TAParam_BBand(TAParam_BBand para) {
        m_period = para.m_period;
        m_upPercent = para.m_upPercent;
        m_downPercent = para.m_downPercent;
        m_lines = para.m_lines;
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        if (values.length < 4)
            return false;

        m_period = Integer.valueOf((String) values[0]);
        m_upPercent = Float.valueOf((String) values[1]);
        m_downPercent = Float.valueOf((String) values[2]);
        // A float written by toValues, such as "2.0", parses back to the same value, so a
        // toValues/fromValues round trip keeps all four fields.
        m_lines = Integer.valueOf((String) values[3]);
        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] para = new Object[4];
        para[0] = String.valueOf(m_period);
        para[1] = String.valueOf(m_upPercent);
        para[2] = String.valueOf(m_downPercent);
        para[3] = String.valueOf(m_lines);

        return para;
    }

    @Override
    public TAParam copy() {
        return new TAParam_BBand(this);
    }

    @Override
    public String buildCommand() {
        String result = "";
        if (isEnable() == false)
            return super.buildCommand();

        result += super.buildCommand();
        result += String.format("&%s=%d", Command_Param_Day, m_period);
        // %f writes six decimals with a dot as the decimal mark, so 2 becomes "2.000000".
        result += String.format(Locale.US, "&%s=%f", Command_Param_Up, m_upPercent);
        result += String.format(Locale.US, "&%s=%f", Command_Param_Down, m_downPercent);
        result += String.format("&%s=%d", Command_Param_Group, m_lines);

        return result;
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_BBand) == false)
            return false;

        TAParam_BBand targetPara = (TAParam_BBand)another;
        // Widths must match exactly under ==; the enable flag is not compared.
        return (m_period == targetPara.m_period) &&
                (m_upPercent == targetPara.m_upPercent) &&
                (m_downPercent == targetPara.m_downPercent) &&
                (m_lines == targetPara.m_lines);
    }

    @Override
    public int getLineCount() {
        return LINEMAX + 3 + 1;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        if (lineIndex == 0)
            return true;

        for (int idx = 1; idx < m_lines + 1; idx ++) {
            if (lineIndex == idx || lineIndex == idx + LINEMAX)
                return true;
        }
        return false;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

    @Override
    public int [] getDrawingSequence() {
        return this.m_drawSequence;
    }

    @Override
    public int[] getDrawingLookupSequence() {
        return this.m_drawSequence;
    }
}
