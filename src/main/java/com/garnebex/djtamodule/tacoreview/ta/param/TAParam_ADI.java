/*
 * Parameters for a one-line indicator with no settings. fromValues accepts any array and changes
 * nothing, toValues is empty, copy makes a fresh instance and any two instances compare equal. The
 * enable flag is neither copied nor compared.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ADI extends TAParam {
    private static final int LINECOUNT = 1;
    public TechnicalIndicator m_TAType = TechnicalIndicator.ADI;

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
        return new TAParam_ADI();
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
        if (!(obj instanceof TAParam_ADI)) {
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
        // Only index 0 is enabled; every other index, including negatives, is disabled.
        return (lineIndex_ >= 0 && lineIndex_ < LINECOUNT);
    }


}
