/*
 * Holds three day counts for the CCI indicator, which default to 14, 28 and 42. Each count is
 * paired with an on/off flag, and that flag also decides whether its line is enabled. fromValues
 * and toValues exchange a string array that alternates day and flag. When the indicator is
 * enabled, buildCommand emits the three cci flags and then the three days. equals compares every
 * pair.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

@SuppressWarnings("unused")
public class TAParam_CCI extends TAParam {
    public int[] mDays;
    public boolean[] mEnables;

    public TechnicalIndicator m_TAType = TechnicalIndicator.CCI;

    public TAParam_CCI() {
        // MAX is a compile-time constant declared at the bottom of the class, so it is already 3
        // here.
        mDays = new int[MAX];
        mDays[0] = 14;
        mDays[1] = 28;
        mDays[2] = 42;

        mEnables = new boolean[MAX];
        mEnables[0] = true;
        mEnables[1] = true;
        mEnables[2] = true;
    }

    public TAParam_CCI(TAParam_CCI para) {
        // Fresh arrays are allocated before copying, so the two objects never share them.
        mDays = new int[MAX];
        mEnables = new boolean[MAX];

        for (int idx = 0; idx < MAX; idx ++) {
            mDays[idx] = para.mDays[idx];
            mEnables[idx] = para.mEnables[idx];
        }
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        // At least six elements are needed; any beyond the sixth are ignored.
        if (values.length < 6)//day1:day1Enable:day2:day2Enable:day3:day3Enable
            return false;

        for (int idx = 0; idx < MAX; idx ++) {
            mDays[idx] = Integer.valueOf((String) values[idx * 2]);
            // Only "true", in any letter case, enables a line; anything else disables it.
            mEnables[idx] = Boolean.valueOf((String) values[idx * 2 + 1]);
        }

        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] para = new Object[MAX * 2];
        for (int idx = 0; idx < MAX; idx ++) {
            para[idx * 2] = String.valueOf(mDays[idx]);
            para[idx * 2 + 1] = String.valueOf(mEnables[idx]);
        }

        return para;
    }

    @Override
    public TAParam copy() {
        return new TAParam_CCI(this);
    }

    @Override
    public String buildCommand() {
        if (isEnable() == false)
            return super.buildCommand();

        StringBuilder result =  new StringBuilder();
        result.append(super.buildCommand());

        for (int idx = 1; idx <= MAX; idx ++) {
            // Flags use the cci prefix and days use the day prefix, both one-based; the defaults
            // give "&cci1_enable=1&cci2_enable=1&cci3_enable=1&day1=14&day2=28&day3=42".
            result.append("&cci" + idx + "_enable=" + (mEnables[idx - 1] ? 1 : 0));
        }

        for (int idx = 1; idx <= MAX; idx ++) {
            result.append("&day" + idx + "=" + mDays[idx - 1]);
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_CCI) == false)
            return false;

        TAParam_CCI targetFirstPara = (TAParam_CCI)another;
        for (int idx = 0; idx < MAX; idx ++) {
            if (mDays[idx] != targetFirstPara.mDays[idx])
                return false;
            if (mEnables[idx] != targetFirstPara.mEnables[idx])
                return false;
        }

        return true;
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        if (lineIndex >= MAX || lineIndex < 0)
            return false;
        // A line is on only when its index is in range and its flag is set.
        return mEnables[lineIndex];
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

    public static final int MAX = 3;
}
