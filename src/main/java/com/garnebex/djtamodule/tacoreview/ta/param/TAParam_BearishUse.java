/*
 * Parameters for a one-line indicator that has no adjustable settings. Any input to fromValues is
 * accepted without effect, toValues returns an empty array, copy creates a new default instance,
 * and every pair of instances is equal regardless of enable state.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BearishUse extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.BearishUse;

    private static final int LINECOUNT = 1;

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
        return new TAParam_BearishUse();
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
        if (!(obj instanceof TAParam_BearishUse)) {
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
        return (lineIndex_ >= 0 && lineIndex_ < LINECOUNT);
    }

}
