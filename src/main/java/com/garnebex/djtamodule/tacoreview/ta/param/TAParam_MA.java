/*
 * Holds the settings for up to six moving-average lines, each a period and an on/off flag, plus an
 * average type of SMA, EMA or WMA. toValues writes a 13-string array with the type first and then
 * the period and flag pairs, which fromValues reads back; fromValues also reads an older 9-string
 * layout with four pairs first and the type last. buildCommand sends flags and periods as numbered
 * query parameters, composeDisplayString packs them into a label, and isLineEnable reports a line
 * as visible only when its flag is set.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.HashMap;

public class TAParam_MA extends TAParam
{

    /**
     * One type slot plus six period and flag pairs.
     */
    public static final int TOTAL_PARAM_COUNT = 13;
    public static final int ID_ENABLE_MADeduction = 13;
    public static final int ID_MATYPE = 0;
    public static final int MAX = 6; // maximum ma count
    public static final boolean mbSupportMADeduction = false;
    public int[] m_periods = new int[MAX];
    public boolean[] m_enables = new boolean[MAX];
    public boolean mbEnableMADeduction = true;
    public TechnicalIndicator m_TAType = TechnicalIndicator.MA; // TI type
    /**
     * The older layout holds four period and flag pairs in slots 0 to 7, then the type name in
     * slot 8.
     */
    public int VERSION1_PARAM_COUNT = 9;
    public int VERSION1_ID_MATYPE = 8;
    public int VERSION1_MAX = 4; // maximum ma count
    public MA_TYPE mMAType;

    public TAParam_MA()
    {
        // for default: ma5 enable, ma10 enable, ma20 enable, ma60 disable,
        // ma120 disable, ma 240 disable
        m_periods[0] = 5;
        m_periods[1] = 10;
        m_periods[2] = 20;
        m_periods[3] = 60;
        m_periods[4] = 120;
        m_periods[5] = 240;

        m_enables[0] = true;
        m_enables[1] = true;
        m_enables[2] = true;
        m_enables[3] = false;
        m_enables[4] = false;
        m_enables[5] = false;
        mMAType = MA_TYPE.SMA;
        mbEnableMADeduction = true;
    }

    public TAParam_MA(TAParam_MA o)
    {
        for (int i = 0; i < MAX; i++)
        {
            m_periods[i] = o.m_periods[i];
            m_enables[i] = o.m_enables[i];
            mMAType = o.mMAType;
        }
        mbEnableMADeduction = o.mbEnableMADeduction;
    }

    @Override
    public boolean fromValues(Object[] s)
    {
        if (s.length == VERSION1_PARAM_COUNT)
        {
            mMAType = MA_TYPE.fromString((String) s[VERSION1_ID_MATYPE]);
            for (int i = 0; i < VERSION1_MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String) s[i * 2]);
                m_enables[i] = Boolean.valueOf((String) s[i * 2 + 1]);
            }
            return true;
        } else if (s.length < TOTAL_PARAM_COUNT)
        {
            // Any other length below 13 returns false with no field changed.
            if (s.length < TOTAL_PARAM_COUNT) return false;
            mMAType = MA_TYPE.fromString((String) s[12]);
            mbEnableMADeduction = true;
            for (int i = 0; i < MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String) s[i * 2]);
                m_enables[i] = Boolean.valueOf((String) s[i * 2 + 1]);
            }
            return true;
        } else
        {
            mMAType = MA_TYPE.fromString((String) s[ID_MATYPE]);
            if (s.length < TOTAL_PARAM_COUNT) return false;
            for (int i = 0; i < MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String) s[i * 2 + 1]);
                m_enables[i] = Boolean.valueOf((String) s[i * 2 + 2]);
            }
            return true;
        }
    }

    @Override
    public Object[] toValues()
    {
        // The defaults produce
        // {"SMA","5","true","10","true","20","true","60","false","120","false","240","false"}.
        Object[] iParam = new Object[TOTAL_PARAM_COUNT];
        iParam[ID_MATYPE] = mMAType.toString();
        for (int i = 0; i < MAX; i++)
        {
            iParam[i * 2 + 1] = String.valueOf(m_periods[i]);
            iParam[i * 2 + 2] = String.valueOf(m_enables[i]);
        }
        return iParam;
    }

    @Override
    public TAParam copy()
    {
        return new TAParam_MA(this);
    }

    @Override
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        StringBuilder strCmd = new StringBuilder();
        strCmd.append(super.buildCommand());
        // Flags come first, numbered from 1. The defaults give &ma1_enable=1 through
        // &ma6_enable=0, followed by &ma1=5&ma2=10&ma3=20&ma4=60&ma5=120&ma6=240.
        for (int i = 1; i <= MAX; i++)
        {
            strCmd.append("&" + "ma" + i + "_enable=" + (m_enables[i - 1] ? 1 : 0));
        }
        for (int i = 1; i <= MAX; i++)
        {
            strCmd.append("&" + "ma" + i + "=" + m_periods[i - 1]);
        }
        return strCmd.toString();

    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_MA))
            return false;

        TAParam_MA oo = (TAParam_MA) o;
        // Compares all six periods and flags plus the type; mbEnableMADeduction and m_TAType take
        // no part in equality.
        for (int i = 0; i < MAX; i++)
        {
            if (m_periods[i] != oo.m_periods[i]) return false;
            if (m_enables[i] != oo.m_enables[i]) return false;
        }
        if (oo.mMAType != mMAType) return false;
        return true;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        // Indexes outside 0 to 5 return false instead of reading past the array.
        if ((idx < MAX && idx >= 0) && (m_enables[idx]))
        {
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(String strTAName)
    {
        // With the defaults and a name of MA this gives 'MA (SMA,5|1,10|1,20|1,60|0,120|0,240|0)',
        // a period and a flag for each line.
        String strRet = String.format("%s (%s," + "%d|%d,%d|%d,%d|%d," + "%d|%d,%d|%d,%d|%d)", strTAName, mMAType
                        .toString(), m_periods[0], (m_enables[0] ? 1
                        : 0), m_periods[1], (m_enables[1] ? 1
                : 0), m_periods[2], (m_enables[2] ? 1
                : 0), m_periods[3], (m_enables[3] ? 1
        : 0), m_periods[4], (m_enables[4] ? 1
        : 0), m_periods[5], (m_enables[5] ? 1
                : 0));

        return strRet;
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

    /**
     * The average types; each one's name is both its toString result and its key in sHashMap.
     */
    public enum MA_TYPE
    {
        SMA("SMA"), EMA("EMA"), WMA("WMA");

        /**
         * Filled once when the enum class loads. fromString looks names up here, matching case
         * exactly, and returns null for an unknown name.
         */
        static HashMap<String, MA_TYPE> sHashMap;
        static
        {
            sHashMap = new HashMap<>();
            sHashMap.put(SMA.toString(), SMA);
            sHashMap.put(EMA.toString(), EMA);
            sHashMap.put(WMA.toString(), WMA);
        }

        String mTypeName;

        MA_TYPE(String typeName)
        {
            mTypeName = typeName;
        }

        static MA_TYPE fromString(String typeName)
        {
            return sHashMap.get(typeName);
        }

        @Override
        public String toString()
        {
            return mTypeName;
        }
    }
}
