/*
 * Holds Volume indicator settings as six moving-average periods, each with an enable flag,
 * defaulting to 5/10/20/60/120/240 with only the first two enabled. toValues and fromValues
 * convert these to and from a flat string array that alternates period and flag. copy and equals
 * work on the same two arrays, and buildCommand appends them as query parameters after the base
 * command. Line index 0 is always enabled, and indexes 1 to 6 map to the six flags, which gives
 * the line count of 7.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Volume extends TAParam
{
    public static final int MAX = 6;
    public int[] m_periods = new int[MAX];
    public boolean [] m_enables = new boolean [MAX];
    public static final int LINE_COUNT = 7;
    public TechnicalIndicator m_TAType = TechnicalIndicator.Volume;

    public TAParam_Volume()
    {
        m_periods[0] = 5;
        m_periods[1] = 10;
        m_periods[2] = 20;
        m_periods[3] = 60;
        m_periods[4] = 120;
        m_periods[5] = 240;
        m_enables[0] = true;
        m_enables[1] = true;
        m_enables[2] = false;
        m_enables[3] = false;
        m_enables[4] = false;
        m_enables[5] = false;
    }
    public TAParam_Volume(TAParam_Volume param)
    {
        for (int i=0; i<MAX; i++)
        {
            m_periods[i] = param.m_periods[i];
            m_enables[i] = param.m_enables[i];
        }
    }

    /**
     * An input of exactly 8 entries is read as the older four-pair layout; periods and flags 4 and
     * 5 then keep their current values.
     */
    public int VERSION1_PARAM_COUNT = 8;
    public int VERSION1_MAX = 4;

    @Override
    public boolean fromValues(Object[] values)
    {
        int i;
        if (values.length == VERSION1_PARAM_COUNT) {    // 第一版參數
            for (i=0; i<VERSION1_MAX; i++)
            {
                // Integer.valueOf throws NumberFormatException on non-numeric text.
                // Boolean.valueOf yields false for anything other than "true" (case ignored).
                m_periods[i] = Integer.valueOf((String)values[i * 2]);
                m_enables[i] = Boolean.valueOf((String)values[i * 2 + 1]);
            }
        }
        else {
            // Other lengths below 12 are rejected before any field changes. Longer arrays are
            // accepted, and only their first 12 entries are read.
            if (values.length < MAX*2)
                return false;
            for (i=0; i<MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String)values[i * 2]);
                m_enables[i] = Boolean.valueOf((String)values[i * 2 + 1]);
            }
        }
        return true;
    }
    @Override
    public Object[] toValues()
    {
        Object[] result;
        result = new Object[2 * MAX];
        int i;
        for (i=0; i<MAX; i++)
        {
            // With the defaults this gives {"5","true","10","true","20","false",...}, which is the
            // same layout fromValues reads back.
            result[i*2] = String.valueOf(m_periods[i]);
            result[i*2+1] = String.valueOf(m_enables[i]);
        }
        return result;
    }
    @Override
    public TAParam copy()
    {
        return new TAParam_Volume(this);
    }
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_Volume)) return false;
        TAParam_Volume vol = (TAParam_Volume)o;
        int i;
        for (i=0; i<MAX; i++)
        {
            if(m_periods[i] != vol.m_periods[i])
                return false;
            if(m_enables[i] != vol.m_enables[i])
                return false;
        }
        return true;
    }
    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }
    @Override
    public int getLineCount() {
        return LINE_COUNT;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        if (lineIndex == 0) return true;
        int index = lineIndex -1;
        if ((index < 0) || (index >= m_enables.length)) return false;
        return m_enables[index] ? true : false;
    }

    @Override
    public String  buildCommand()
    {
        // A disabled parameter set contributes only the base command, without any ma fields.
        if(!isEnable())
        {
            return super.buildCommand();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());

        // Parameter numbering is 1-based: the defaults append
        // "&ma1_enable=1&ma2_enable=1&ma3_enable=0..." and then "&ma1=5&ma2=10...&ma6=240".
        for (int i = 1; i <= MAX; i++)
            sb.append("&ma" + i + "_enable=" + (m_enables[i - 1] ? "1" : "0"));

        for (int i = 1; i <= MAX; i++)
            sb.append("&ma" + i + "=" + m_periods[i - 1]);

        return sb.toString();
    }

}
