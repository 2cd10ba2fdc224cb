/*
 * Holds three day counts (14, 28, 42 by default), each with an enable flag, and all three are
 * enabled by default. Serialization, parsing, equality, copying and command building all use the
 * same day/flag pairing. Line indexes 0 to 2 map directly to the three entries.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_William extends TAParam {
    private static final int MAX = 3;
    public TechnicalIndicator m_TAType = TechnicalIndicator.William;
    public int[] mDays = new int[MAX];
    public boolean[] mEnables = new boolean[MAX];

    public TAParam_William() {
        for (int i=0; i<MAX; i++) {
            mEnables[i] = true;
        }
        mDays[0] = 14;
        mDays[1] = 28;
        mDays[2] = 42;
    }

    public TAParam_William(TAParam_William param) {
        for (int i=0; i<MAX; i++) {
            mDays[i] = param.mDays[i];
            mEnables[i] = param.mEnables[i];
        }
    }

    @Override
    public boolean fromValues(Object[] values) {
        int inputSize = values.length;
        // Only an array of exactly six entries is accepted; any other length returns false and
        // leaves the fields unchanged.
        if (inputSize != 6)
            return false;
        else {
            for (int i=0; i<MAX; i++) {
                // Even slots are parsed as day counts and odd slots as flags, so
                // {"10","true","20","false","30","true"} disables only the second line.
                mDays[i] = Integer.valueOf((String)values[i * 2]);
                mEnables[i] = Boolean.valueOf((String)values[i * 2 + 1]);
            }
            return true;
        }
    }

    @Override
    public Object[] toValues() {
        Object[] result = new Object[6];
        for (int i=0; i<MAX; i++) {
            result[i*2] = String.valueOf(mDays[i]);
            result[i*2+1] = String.valueOf(mEnables[i]);
        }
        return result;
    }

    @Override
    public TAParam copy() {
        return new TAParam_William(this);
    }

    @Override
    public String buildCommand() {
        if (!isEnable())
            return super.buildCommand();
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());
        for (int i=1; i<=MAX; i++) {
            // With the defaults this appends
            // "&r1_enable=1&r2_enable=1&r3_enable=1&day1=14&day2=28&day3=42". All flags come
            // before all day counts.
            sb.append("&r" + i + "_enable=" + (mEnables[i-1] ? "1" : "0"));
        }
        for (int i=1; i<=MAX; i++) {
            sb.append("&day" + i + "=" + mDays[i-1]);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TAParam_William)) return false;
        else {
            TAParam_William param = (TAParam_William)o;
            // Returns false at the first index where either the day count or the flag differs.
            for (int i=0; i<MAX; i++) {
                if (mDays[i] != param.mDays[i])
                    return false;
                else if (mEnables[i] != param.mEnables[i])
                    return false;
            }
            return true;
        }
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        // Indexes outside 0 to 2 are reported as disabled rather than read from the array.
        if (lineIndex >= MAX || lineIndex < 0)
            return false;
        return mEnables[lineIndex];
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
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

}
