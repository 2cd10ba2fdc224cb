package com.garnebex.djcoretrade.calculate;

/**
 * The reference levels a price is compared with when the quote itself does not carry them
 * (quote fields 584-589): a reference point, a range and the 10, 15, 20 and 30 day sums. A level
 * not known is null, which the price-change feature shows as blank.
 */
public class ReferencePrices {
    private final String mDot;
    private final String mRange;
    private final String mSum10D;
    private final String mSum15D;
    private final String mSum20D;
    private final String mSum30D;

    public ReferencePrices(String dot, String range, String sum10D, String sum15D, String sum20D, String sum30D) {
        mDot = dot;
        mRange = range;
        mSum10D = sum10D;
        mSum15D = sum15D;
        mSum20D = sum20D;
        mSum30D = sum30D;
    }

    public String getDot() {
        return mDot;
    }

    public String getRange() {
        return mRange;
    }

    public String getSum10D() {
        return mSum10D;
    }

    public String getSum15D() {
        return mSum15D;
    }

    public String getSum20D() {
        return mSum20D;
    }

    public String getSum30D() {
        return mSum30D;
    }
}
