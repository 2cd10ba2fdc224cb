package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Volume extends TAParam
{
    public final static int MAX=6;

    public int[] m_periods = new int[MAX];
    public boolean[] m_enables=new boolean[MAX];

    public TechnicalIndicator m_TAType=TechnicalIndicator.Volume;

    /**
     * One line per average plus the volume line, which makes 7.
     */
    public final static int LINE_COUNT=(MAX+1);

    /**
     * Length of the older serialized form, which holds four period/flag pairs.
     */
    public int VERSION1_PARAM_COUNT=8;
    public int VERSION1_MAX=4;

    public TAParam_Volume()
    {
        m_periods[0]=5;
        m_periods[1]=10;
        m_periods[2]=20;
        m_periods[3]=60;
        m_periods[4]=120;
        m_periods[5]=240;

        m_enables[0]= true;
        m_enables[1]= true;
        m_enables[2]= false;
        m_enables[3]= false;
        m_enables[4]= false;
        m_enables[5]= false;
    }

    public TAParam_Volume(final TAParam_Volume copy)
    {
        for (int i = 0; i < MAX; i++)
        {
            this.m_periods[i] = copy.m_periods[i];
            this.m_enables[i] = copy.m_enables[i];
        }
    }

    public boolean fromValues(Object[] names)
    {
        // Older data fills only slots 0 to 3, so slots 4 and 5 keep their current values, which
        // are the constructor defaults on a fresh instance.
        if (names.length == VERSION1_PARAM_COUNT)
        {
            for (int i=0; i<VERSION1_MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String) names[2*i]);
                m_enables[i] = Boolean.valueOf((String) names[2*i + 1]);
            }
            return true;
        }
        else
        {
            // Otherwise at least twelve entries are needed. Shorter arrays (other than eight)
            // return false, and entries past twelve are ignored.
            if (names.length < 2*MAX) return false;
            for (int i=0; i<MAX; i++)
            {
                m_periods[i] = Integer.valueOf((String) names[2*i]);
                m_enables[i] = Boolean.valueOf((String) names[2*i + 1]);
            }
            return true;
        }
    }

    public Object[] toValues()
    {
        // Always the full six-slot layout, so data read in the older form is written back as
        // twelve entries.
        final Object[] param=new Object[2*MAX];
        for (int i = 0; i< MAX; i++)
        {
            param[2*i] = String.valueOf(this.m_periods[i]);
            param[2*i+1] = String.valueOf(this.m_enables[i]);
        }
        return param;
    }

    public TAParam copy()
    {
        return new TAParam_Volume(this);
    }

    /**
     * Emits all six flags first, then all six periods. With the defaults the result is
     * "&ma1_enable=1&ma2_enable=1&ma3_enable=0&ma4_enable=0&ma5_enable=0&ma6_enable=0&ma1=5&ma2=10&ma3=20&ma4=60&ma5=120&ma6=240".
     * The query keys count from 1, while the arrays count from 0.
     */
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        StringBuilder builder=new StringBuilder();

        builder.append(super.buildCommand());

        for(int i=1;i<=MAX;i++)
        {
            builder.append("&ma"+i+ "_enable="+ (m_enables[i-1]?1:0));
        }

        for(int i=1;i<=MAX;i++)
        {
            builder.append("&ma"+i+ "="+ m_periods[i-1]);
        }

        return builder.toString();
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_Volume)) return false;

        final TAParam_Volume f = (TAParam_Volume) object;

        // Equal only when every slot matches in both period and flag, so a disabled slot with a
        // different period still makes the objects unequal.
        for(int i=0;i < MAX;i++)
        {
            if (m_periods[i] != f.m_periods[i]) return false;
            if (m_enables[i] != f.m_enables[i]) return false;
        }

        return true;
    }

    public int getLineCount()
    {
        return LINE_COUNT;
    }

    public boolean isLineEnable(int index)
    {
        if (index == 0) return true;

        index--;
        if (index < 0 || index >= m_enables.length) return false;

        return m_enables[index];
    }

    public TechnicalIndicator getTAType()
    {
        return this.m_TAType;
    }

    /**
     * Each slot renders as period|flag, so the defaults give "(5|1,10|1,20|0,60|0,120|0,240|0)"
     * after the title.
     */
    protected String composeDisplayString(String title)
    {
        return String.format("%s (%d|%d,%d|%d,%d|%d,%d|%d,%d|%d,%d|%d)", title,
                m_periods[0],(m_enables[0])?1:0,
                m_periods[1],(m_enables[1])?1:0,
                m_periods[2],(m_enables[2])?1:0,
                m_periods[3],(m_enables[3])?1:0,
                m_periods[4],(m_enables[4])?1:0,
                m_periods[5],(m_enables[5])?1:0);
    }

    public int getLineMappingIndex(int lineIndex)
    {
        return lineIndex;
    }
}
