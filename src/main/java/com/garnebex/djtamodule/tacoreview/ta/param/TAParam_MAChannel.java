/*
 * Holds the moving-average channel settings: a period, an upper and a lower percentage and a group
 * count, defaulting to 20, 3, 3 and 1. They travel as a four-string array through toValues and
 * fromValues, as the day, up, down and group query parameters through buildCommand, and as a label
 * through composeDisplayString. The channel exposes seven lines; isLineEnable derives which are
 * shown from the group count, and one fixed array serves as both the drawing and the lookup
 * sequence.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MAChannel extends TAParam
{
    private static final int LINEMAX = 3;
    private static String Command_Param_Day = "day";
    private static String Command_Param_Up = "up";
    private static String Command_Param_Down = "down";
    private static String Command_Param_Group = "group";
    private int[] m_drawSequence =
            {3, 2, 1, 0, 4, 5, 6};
    public TechnicalIndicator m_TAType = TechnicalIndicator.MAChannel; // TI type

    public int m_period, m_upPercent, m_downPercent, m_lines;

    public TAParam_MAChannel()
    {
        m_period = 20;
        m_upPercent = 3;
        m_downPercent = 3;
        m_lines = 1;
    }

    public TAParam_MAChannel(TAParam_MAChannel o)
    {
        m_period = o.m_period;
        m_upPercent = o.m_upPercent;
        m_downPercent = o.m_downPercent;
        m_lines = o.m_lines;
    }

    @Override
    public boolean fromValues(Object[] s)
    {
        // At least four entries are needed, and the group count is stored without a range check.
        if (s.length < 4) return false;
        m_period = Integer.valueOf((String) s[0]);
        m_upPercent = Integer.valueOf((String) s[1]);
        m_downPercent = Integer.valueOf((String) s[2]);
        m_lines = Integer.valueOf((String) s[3]);
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[]{String.valueOf(m_period), String.valueOf(m_upPercent), String.valueOf(m_downPercent), String.valueOf(m_lines)};
    }


    @Override
    public TAParam copy()
    {
        return new TAParam_MAChannel(this);
    }

    @Override
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        // The defaults give &day=20&up=3&down=3&group=1.
        return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, m_period) +
                String.format("&%s=%d", Command_Param_Up, m_upPercent) +
                String.format("&%s=%d", Command_Param_Down, m_downPercent) +
                String.format("&%s=%d", Command_Param_Group, m_lines);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_MAChannel))
            return false;

        TAParam_MAChannel oo = (TAParam_MAChannel) o;
        if (m_period == oo.m_period
                && (m_upPercent == oo.m_upPercent)
                && (m_downPercent == oo.m_downPercent)
                && (m_lines == oo.m_lines)) return true;
        return false;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        // line 0 is always shown; for each group i, lines i and i + 3 are shown
        if (idx == 0) return true;
        for (int i = 1; i < m_lines + 1; i++)
        {
            if (idx == i) return true;
            if (idx == i + 3) return true;
        }
        return false;
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    public int[] getDrawingSequence()
    {
        return m_drawSequence;
    }

    @Override
    public int[] getDrawingLookupSequence()
    {
        return m_drawSequence;
    }

    @Override
    protected String composeDisplayString(String strTAName)
    {
        String strRet = String.format("%s (%d,%d,%d,%d)", strTAName,
                m_period, m_upPercent, m_downPercent, m_lines);
        return strRet;
    }

    @Override
    public int getLineCount()
    {
        return 7;
    }

    @Override
    public int getLineMappingIndex(int idx)
    {
        return idx;
    }

}
