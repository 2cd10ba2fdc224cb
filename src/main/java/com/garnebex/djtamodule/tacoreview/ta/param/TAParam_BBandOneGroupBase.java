/*
 * Single-group band parameters with a period (20), up and down multipliers (2) and an EMA
 * frequency (3) over two lines. The settings round-trip as four strings in the order period, up,
 * down, frequency. buildCommand appends them as day, up, down and emafreq pairs when enabled. The
 * type is None here, so subclasses set their own type in their constructors. Both lines are always
 * enabled and drawn in the base identity order.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

public class TAParam_BBandOneGroupBase extends TAParam {
    /**
     * Instances of this class itself report None; subclass constructors overwrite this field.
     */
    public TechnicalIndicator m_TAType = TechnicalIndicator.None;

    public int m_period = 20;
    public float m_upPercent = 2;
    public float m_downPercent = 2;
    /**
     * Sent as the emafreq command pair and stored as the fourth serialized value.
     */
    public int m_maFreq = 3;

    private static String Command_Param_Day = "day";
    private static String Command_Param_Up = "up";
    private static String Command_Param_Down = "down";
    private static String Command_Param_MAFreq = "emafreq";

    private static final int LINEMAX = 2;

    public TAParam_BBandOneGroupBase() {

    }

    /**
     * This copies the four settings only; the type and the enable flag are not copied, so each
     * subclass copy constructor must set the type again.
     */
    public TAParam_BBandOneGroupBase(final TAParam_BBandOneGroupBase param_) {
        this.m_period = param_.m_period;
        this.m_upPercent = param_.m_upPercent;
        this.m_downPercent = param_.m_downPercent;
        this.m_maFreq = param_.m_maFreq;
    }

    @Override
    public boolean fromValues(Object[] args_) {
        // Fewer than four elements are rejected without change, and extra elements are ignored. A
        // parse failure on a later element leaves the earlier fields already updated.
        if (args_.length < 4)
            return false;

        this.m_period = Integer.valueOf((String)args_[0]);
        this.m_upPercent = Float.valueOf((String)args_[1]);
        this.m_downPercent = Float.valueOf((String)args_[2]);
        this.m_maFreq = Integer.valueOf((String)args_[3]);

        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[] {
                String.valueOf(m_period),
                String.valueOf(m_upPercent),
                String.valueOf(m_downPercent),
                String.valueOf(m_maFreq)};
    }

    @Override
    public TAParam copy() {
        // The copy is of this class and reports None; subclasses override copy to keep their own
        // type.
        return new TAParam_BBandOneGroupBase(this);
    }

    @Override
    public String buildCommand() {
        // A disabled instance returns only the base text, with no settings appended.
        if (isEnable() == false)
            return super.buildCommand();

        final StringBuilder sb = new StringBuilder(super.buildCommand());
        sb.append(String.format("&%s=%d", Command_Param_Day, m_period));
        // Locale.US fixes the dot as the decimal mark, so the multiplier 2 is sent as "2.000000".
        sb.append(String.format(Locale.US, "&%s=%f", Command_Param_Up, m_upPercent));
        sb.append(String.format(Locale.US, "&%s=%f", Command_Param_Down, m_downPercent));
        sb.append(String.format("&%s=%d", Command_Param_MAFreq, m_maFreq));

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // The four settings are compared; the type and the enable flag are not.
        if (!(obj instanceof TAParam_BBandOneGroupBase)) {
            return false;
        }

        TAParam_BBandOneGroupBase copy = (TAParam_BBandOneGroupBase)obj;
        if (copy.m_period != this.m_period)
            return false;
        if (copy.m_upPercent != this.m_upPercent)
            return false;
        if (copy.m_downPercent != this.m_downPercent)
            return false;
        if (copy.m_maFreq != this.m_maFreq)
            return false;


        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineCount() {
        return LINEMAX;
    }

    @Override
    public int getLineMappingIndex(int i) {
        return i;
    }

    @Override
    public boolean isLineEnable(int lineIndex_) {
        // Indexes 0 and 1 are enabled; every other index is not.
        return (lineIndex_ >= 0 && lineIndex_ < LINEMAX);
    }
}
