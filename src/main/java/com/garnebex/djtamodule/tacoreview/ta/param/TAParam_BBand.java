/*
 * Band parameters with a period (20), up and down multipliers (2) and a group count (1) over seven
 * drawing lines. The four settings round-trip as strings in the order period, up, down, groups.
 * buildCommand appends them as day, up, down and group pairs when enabled. A fixed drawing order
 * replaces the base class's lazy identity order, and the group count decides which lines are
 * enabled.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

public class TAParam_BBand extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.BBand;

    public int m_period = 20;
    public float m_upPercent = 2;
    public float m_downPercent = 2;
    public int m_lines = 1;

    private static String Command_Param_Day = "day";
    private static String Command_Param_Up = "up";
    private static String Command_Param_Down = "down";
    private static String Command_Param_Group = "group";

    private static final int LINEMAX = 3;
    private int[] m_drawSequence = new int [] {3,2,1,0,4,5,6};

    public TAParam_BBand() {

    }

    /**
     * The four settings are copied, but the enable flag is not, so a copy starts disabled.
     */
    public TAParam_BBand(final TAParam_BBand param_) {
        this.m_period = param_.m_period;
        this.m_upPercent = param_.m_upPercent;
        this.m_downPercent = param_.m_downPercent;
        this.m_lines = param_.m_lines;
    }

    @Override
    public boolean fromValues(Object[] args_) {
        // Fewer than four elements are rejected untouched. If parsing fails partway, the fields
        // already parsed keep their new values.
        if (args_.length < 4)
            return false;

        this.m_period = Integer.valueOf((String)args_[0]);
        // Float.valueOf reads the "2.0" form that toValues writes, so a round trip restores the
        // same float.
        this.m_upPercent = Float.valueOf((String)args_[1]);
        this.m_downPercent = Float.valueOf((String)args_[2]);
        this.m_lines = Integer.valueOf((String)args_[3]);

        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[] {
                String.valueOf(m_period),
                String.valueOf(m_upPercent),
                String.valueOf(m_downPercent),
                String.valueOf(m_lines)};
    }

    @Override
    public TAParam copy() {
        return new TAParam_BBand(this);
    }

    @Override
    public String buildCommand() {
        if (isEnable() == false)
            return super.buildCommand();

        final StringBuilder sb = new StringBuilder(super.buildCommand());
        // The %d pairs use the default locale, unlike the two %f pairs that are pinned to
        // Locale.US.
        sb.append(String.format("&%s=%d", Command_Param_Day, m_period));
        // %f prints six decimals with a dot as the decimal mark, so 2 becomes "2.000000" and not
        // the "2.0" that toValues stores.
        sb.append(String.format(Locale.US, "&%s=%f", Command_Param_Up, m_upPercent));
        sb.append(String.format(Locale.US, "&%s=%f", Command_Param_Down, m_downPercent));
        sb.append(String.format("&%s=%d", Command_Param_Group, m_lines));

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TAParam_BBand)) {
            return false;
        }

        TAParam_BBand copy = (TAParam_BBand)obj;
        if (copy.m_period != this.m_period)
            return false;
        // The floats are compared exactly, which holds for values parsed from the same string.
        if (copy.m_upPercent != this.m_upPercent)
            return false;
        if (copy.m_downPercent != this.m_downPercent)
            return false;
        if (copy.m_lines != this.m_lines)
            return false;


        return true;
    }

    @Override
    public int[] getDrawingSequence() {
        return m_drawSequence;
    }

    @Override
    public int[] getDrawingLookupSequence() {
        return m_drawSequence;
    }
    @Override
    public boolean isLineEnable(int lineIndex_) {
        //line 0 永遠啟用；第i組對應line i 與 line i+3
        if (lineIndex_ == 0) {
            return true;
        } else {
            for (int i=1; i<=m_lines; i++) {
                if (lineIndex_ == i) {
                    return true;
                } else if (lineIndex_ == i + 3) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(final String TAText_) {
        // With the defaults and key "K" this gives "K (20,2.00,2.00,1)". %.2f uses the default
        // locale here, so its decimal mark can differ from the command's.
        final String bboll = "%s (%d,%.2f,%.2f,%d)";
        return String.format(bboll, TAText_, m_period, m_upPercent, m_downPercent, m_lines);
    }

    @Override
    public int getLineCount() {
        return 7;
    }

    @Override
    public int getLineMappingIndex(int i) {
        return i;
    }


}
