/*
 * Parameters for three lines, each with its own period (5, 10 and 20 by default) and its own
 * on/off flag. The flag of line i decides isLineEnable(i). Values are serialized as interleaved
 * period and flag pairs. buildCommand appends all three enable pairs before the three day pairs,
 * numbered from 1. Equality compares every period and flag.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Bias extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.Bias;
    private static final int MAX = 3;
    /**
     * mBIASs and mEnables are parallel arrays indexed by line.
     */
    public int[] mBIASs = new int[MAX];
    public boolean[] mEnables = new boolean[MAX];

    /**
     * Elements are copied one by one, so the copy owns separate arrays; the enable flag inherited
     * from the base class is not copied.
     */
    public TAParam_Bias(final TAParam_Bias p) {
        for (int i = 0; i < MAX; i++) {
            this.mBIASs[i] = p.mBIASs[i];
            this.mEnables[i] = p.mEnables[i];
        }
    }

    public TAParam_Bias() {
        for (int i = 0; i < MAX; i++) {
            this.mEnables[i] = true;
        }
        this.mBIASs[0] = 5;
        this.mBIASs[1] = 10;
        this.mBIASs[2] = 20;

    }

    @Override
    public boolean fromValues(Object[] args_) {
        // Exactly six elements are required, and any other length is rejected without change.
        if (args_.length != MAX * 2) {
            return false;
        }

        for (int i = 0; i < MAX; i++) {
            this.mBIASs[i] = Integer.valueOf((String) args_[i*2]);
            // Boolean.valueOf is true only for "true", ignoring case, so a flag of "1" reads as
            // false.
            this.mEnables[i] = Boolean.valueOf((String) args_[i*2 + 1]);
        }
        return true;
    }

    @Override
    public Object[] toValues() {
        // With the defaults this yields {"5","true","10","true","20","true"}.
        Object[] values = new Object[MAX * 2]; //每條line: 天數, 是否啟用
        for (int i = 0; i < MAX; i++) {
            values[i*2] = String.valueOf(mBIASs[i]);
            values[i*2 + 1] = String.valueOf(mEnables[i]);
        }
        return values;
    }

    @Override
    public TAParam copy() {
        return new TAParam_Bias(this);
    }

    @Override
    public String buildCommand() {
        if (isEnable() == false)
            return super.buildCommand();

        final StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());

        // With the defaults the two loops append
        // "&day1_enable=1&day2_enable=1&day3_enable=1&day1=5&day2=10&day3=20".
        for (int i = 1; i <= MAX; i++) {
            sb.append("&day" + i + "_enable=" + (this.mEnables[i - 1] ? "1" : "0"));
        }

        for (int i = 1; i <= MAX; i++) {
            sb.append("&day" + i + "=" + this.mBIASs[i-1]);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TAParam_Bias)) {
            return false;
        }

        TAParam_Bias copy = (TAParam_Bias) obj;
        for (int i = 0; i < MAX; i++) {
            if (this.mBIASs[i] != copy.mBIASs[i])
                return false;
            if (this.mEnables[i] != copy.mEnables[i])
                return false;
        }

        return true;
    }

    @Override
    public boolean isLineEnable(int lineIndex_) {
        // Indexes outside 0 to 2 are disabled; inside that range, the line's own flag decides.
        if (lineIndex_ >= MAX || lineIndex_ < 0) {
            return false;
        } else {
            return mEnables[lineIndex_];
        }
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(final String TAText_) {
        // With the defaults and key "K" this gives "K (5|1,10|1,20|1)", each period paired with
        // its flag as 1 or 0.
        final String bias = "%s (%d|%d,%d|%d,%d|%d)";
        return String.format(bias, TAText_,
                mBIASs[0], mEnables[0] ? 1 : 0,
                mBIASs[1], mEnables[1] ? 1 : 0,
                mBIASs[2], mEnables[2] ? 1 : 0);
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int i) {
        return i;
    }
}
