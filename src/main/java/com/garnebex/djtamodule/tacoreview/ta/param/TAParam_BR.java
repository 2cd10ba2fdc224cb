/*
 * Parameters for a one-line indicator whose only setting is a period in days, 26 by default. The
 * period is serialized as one decimal string and read back from element 0. It is appended as
 * "&day=N" to the base command only when enabled, and shown in parentheses in the display text.
 * Copies and equality consider only that period.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BR extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.BR;
    public static final int MAX = 1;
    private final String Command_Param_Day = "day";
    public int mDay = 26;

    /**
     * The copy keeps mDay, but its enable flag starts false because that flag is not copied.
     */
    public TAParam_BR(final TAParam_BR param_) {
        this.mDay = param_.mDay;
    }

    public TAParam_BR() {

    }

    @Override
    public boolean fromValues(Object[] args_) {
        // An empty array returns false untouched, and any elements beyond the first are ignored. A
        // non-String element throws ClassCastException, and unparsable text throws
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
        return new TAParam_BR(this);
    }

    @Override
    public String buildCommand() {
        // When disabled, the base text is returned without the day pair.
        if (isEnable() == false)
            return super.buildCommand();

        final StringBuilder sb = new StringBuilder(super.buildCommand());

        // For example, mDay 14 appends "&day=14".
        sb.append(String.format("&%s=%d", Command_Param_Day, mDay));

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TAParam_BR)) {
            return false;
        }

        TAParam_BR copy = (TAParam_BR) obj;
        // The enable flag is ignored, so two instances with equal periods compare equal.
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
        final String daytemplate = "%s (%d)";
        // For example, key "K" with the default period gives "K (26)".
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
        // Index 0 is the only enabled line.
        return (lineIndex_ < MAX) && (lineIndex_ >= 0);
    }
}
