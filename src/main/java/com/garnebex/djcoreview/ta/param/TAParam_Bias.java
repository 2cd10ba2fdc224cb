/*
 * Holds three day counts for the Bias indicator, which default to 5, 10 and 20. Each count has its
 * own on/off flag, and that flag also decides whether its line is enabled. fromValues and toValues
 * use a six-element string array that alternates day and flag. When the indicator is enabled,
 * buildCommand sends the three flags before the three days. equals compares every day and flag
 * pair.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Bias extends TAParam {
    private static final int MAX = 3;

    public TechnicalIndicator m_TAType = TechnicalIndicator.Bias;
    public int[] mBIASs = new int[MAX];
    public boolean[] mEnables = new boolean[MAX];

    public TAParam_Bias() {
        for (int idx = 0; idx < MAX; idx ++)
            mEnables[idx] = true;

        mBIASs[0] = 5;
        mBIASs[1] = 10;
        mBIASs[2] = 20;
    }

    /**
     * Copies days and flags element by element into this object's own arrays, so later edits to
     * one object do not reach the other.
     */
    public TAParam_Bias(TAParam_Bias para) {
        for (int idx = 0; idx < MAX; idx ++) {
            mBIASs[idx] = para.mBIASs[idx];
            mEnables[idx] = para.mEnables[idx];
        }
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        // Exactly six elements are accepted, laid out day1, enable1, day2, enable2, day3, enable3.
        if (values.length != 6)
            return false;

        for (int idx = 0; idx < MAX; idx ++) {
            mBIASs[idx] = Integer.valueOf((String) values[idx * 2]);
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text
            // turns that line off.
            mEnables[idx] = Boolean.valueOf((String) values[idx * 2 + 1]);
        }

        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] para = new Object[MAX * 2];
        for (int idx = 0; idx < MAX; idx ++) {
            para[idx * 2] = String.valueOf(mBIASs[idx]);
            para[idx * 2 + 1] = String.valueOf(mEnables[idx]);
        }

        return para;
    }

    @Override
    public TAParam copy() {
        return new TAParam_Bias(this);
    }

    @Override
    public String buildCommand() {
        if (isEnable() == false)
            return super.buildCommand();

        StringBuilder result =  new StringBuilder();
        result.append(super.buildCommand());

        // Flags go out as 1 or 0 under one-based names; the defaults produce
        // "&day1_enable=1&day2_enable=1&day3_enable=1" followed by "&day1=5&day2=10&day3=20".
        for (int idx = 1; idx <= MAX; idx ++) {
            result.append("&day" + idx + "_enable=" + (mEnables[idx - 1] ? 1 : 0));
        }

        for (int idx = 1; idx <= MAX; idx ++) {
            result.append("&day" + idx + "=" + mBIASs[idx - 1]);
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_Bias) == false)
            return false;

        TAParam_Bias targetFirstPara = (TAParam_Bias)another;
        for (int idx = 0; idx < MAX; idx ++) {
            if (mBIASs[idx] != targetFirstPara.mBIASs[idx])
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
}
