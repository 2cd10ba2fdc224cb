/*
 * Parameters for a one-line indicator with a single period in days, 26 by default. The period
 * round-trips as one decimal string through toValues and fromValues, and buildCommand appends it
 * as "&day=N" when enabled. Equality and copying cover only the period, and the display string
 * shows it in parentheses.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_AR extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.AR;
    public static final int MAX = 1;
    private final String Command_Param_Day = "day";
    public int mDay = 26;

    /**
     * Only mDay is copied; the copy starts disabled because the enable flag keeps its field
     * default.
     */
    public TAParam_AR(final TAParam_AR param_) {
        this.mDay = param_.mDay;
    }

    public TAParam_AR() {

    }

    @Override
    public boolean fromValues(Object[] args_) {
        // An empty array is rejected without change, and elements after the first are ignored. A
        // non-String element throws ClassCastException, and non-numeric text throws
        // NumberFormatException.
        if (args_.length < MAX) {
            return false;
        }

        this.mDay = Integer.valueOf((String) args_[0]);

        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] values = new Object[MAX];

        values[0] = String.valueOf(mDay);

        return values;
    }

    @Override
    public TAParam copy() {
        return new TAParam_AR(this);
    }

    @Override
    public String buildCommand() {
        // When disabled, the result is the base text alone, without the day pair.
        if (isEnable() == false)
            return super.buildCommand();

        final StringBuilder sb = new StringBuilder(super.buildCommand());

        // With the default period this appends "&day=26".
        sb.append(String.format("&%s=%d", Command_Param_Day, mDay));

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the period is compared, so an enabled and a disabled instance with the same day are
        // equal.
        if (!(obj instanceof TAParam_AR)) {
            return false;
        }

        TAParam_AR copy = (TAParam_AR) obj;
        if (copy.mDay != this.mDay)
            return false;

        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(final String TAText_) {
        // For example, a key "K" with mDay 26 gives "K (26)".
        final String daytemplate = "%s (%d)";
        return String.format(daytemplate, TAText_, mDay);
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int i) {
        return i;
    }

    @Override
    public boolean isLineEnable(int lineIndex_) {
        // Only index 0 is enabled.
        return (lineIndex_ < MAX) && (lineIndex_ >= 0);
    }
}
