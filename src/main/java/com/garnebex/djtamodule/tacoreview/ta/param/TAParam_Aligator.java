/*
 * Parameters for a three-line indicator with no settings. All three lines, indexes 0 to 2, are
 * enabled and map to themselves. fromValues ignores its input, toValues is empty, copy returns a
 * fresh instance and any two instances are equal, whatever their enable flags.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Aligator extends TAParam {
    private static final int LINECOUNT = 3;
    public TechnicalIndicator m_TAType = TechnicalIndicator.Aligator;

    @Override
    public boolean fromValues(Object[] args_) {
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[0];
    }

    @Override
    public TAParam copy() {
        return new TAParam_Aligator();
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int i) {
        return i;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TAParam_Aligator)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public boolean isLineEnable(int lineIndex_) {
        // Indexes 0, 1 and 2 are enabled; anything outside that range is not.
        return (lineIndex_ >= 0 && lineIndex_ < LINECOUNT);
    }

}
