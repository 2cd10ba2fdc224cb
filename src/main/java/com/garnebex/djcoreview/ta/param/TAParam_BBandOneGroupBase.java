/*
 * Holds shared settings for single-group band indicators: period, upper and lower widths and a
 * moving-average frequency. fromValues and toValues exchange them as a four-element string array
 * in that order. buildCommand appends them as day, up, down and emafreq parameters after the base
 * prefix, and only when the indicator is enabled. The type here is None; subclasses such as
 * TAParam_BBandWidth set their own indicator type and override copy and equals so the result keeps
 * the subclass.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

@SuppressWarnings("unused")
public class TAParam_BBandOneGroupBase extends TAParam {
    private static final int LINEMAX = 2;

    public int m_period;
    public float m_upPercent;
    public float m_downPercent;
    public int m_maFreq;

    /**
     * Left as None here; a subclass constructor assigns its own indicator after super() returns,
     * by which point this initializer has already run.
     */
    public TechnicalIndicator m_TAType = TechnicalIndicator.None;

    private static String Command_Param_Day = "day";
    private static String Command_Param_Up = "up";
    private static String Command_Param_Down = "down";
    private static String Command_Param_MAFreq = "emafreq";

    public TAParam_BBandOneGroupBase() {
        m_period = 20;
        m_upPercent = 2;
        m_downPercent = 2;
        // With these defaults an enabled instance appends
        // "&day=20&up=2.000000&down=2.000000&emafreq=3".
        m_maFreq = 3;
    }

    public TAParam_BBandOneGroupBase(TAParam_BBandOneGroupBase para) {
        m_period = para.m_period;
        m_upPercent = para.m_upPercent;
        m_downPercent = para.m_downPercent;
        m_maFreq = para.m_maFreq;
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        if (values.length < 4)
            return false;

        // A non-numeric string throws NumberFormatException and a non-String element throws
        // ClassCastException; elements after the fourth are ignored.
        m_period = Integer.valueOf((String) values[0]);
        m_upPercent = Float.valueOf((String) values[1]);
        m_downPercent = Float.valueOf((String) values[2]);
        m_maFreq = Integer.valueOf((String) values[3]);
        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] para = new Object[4];
        para[0] = String.valueOf(m_period);
        para[1] = String.valueOf(m_upPercent);
        para[2] = String.valueOf(m_downPercent);
        para[3] = String.valueOf(m_maFreq);

        return para;
    }

    @Override
    public TAParam copy() {
        return new TAParam_BBandOneGroupBase(this);
    }

    @Override
    public String buildCommand() {
        String result = "";
        if (isEnable() == false)
            return super.buildCommand();

        result += super.buildCommand();

        result += String.format("&%s=%d", Command_Param_Day, m_period);
        // %f prints six decimals with a dot as the decimal mark.
        result += String.format(Locale.US, "&%s=%f", Command_Param_Up, m_upPercent);
        result += String.format(Locale.US, "&%s=%f", Command_Param_Down, m_downPercent);
        result += String.format("&%s=%d", Command_Param_MAFreq, m_maFreq);

        return result;
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_BBandOneGroupBase) == false)
            return false;

        TAParam_BBandOneGroupBase targetPara = (TAParam_BBandOneGroupBase)another;
        // Compares all four fields exactly, but not the enable flag or the indicator type, so a
        // subclass narrows the type check before calling this.
        return (m_period == targetPara.m_period) &&
                (m_upPercent == targetPara.m_upPercent) &&
                (m_downPercent == targetPara.m_downPercent) &&
                (m_maFreq == targetPara.m_maFreq);
    }

    @Override
    public int getLineCount() {
        return LINEMAX;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        if (lineIndex >= LINEMAX || lineIndex < 0)
            return false;
        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
