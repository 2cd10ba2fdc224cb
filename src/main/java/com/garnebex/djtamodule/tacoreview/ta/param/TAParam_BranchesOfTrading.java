/*
 * Parameters for a one-line indicator with no settings, whose single line maps to index 1 of its
 * source. fromValues and toValues carry nothing, copy returns a fresh instance, and any two
 * instances are equal.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BranchesOfTrading extends TAParam {
    public TechnicalIndicator m_TAType = TechnicalIndicator.BranchesOfTrading;

    private static final int LINECOUNT = 1;

    /**
     * Source index 0 maps to 1.
     */
    private static final int[] LINEMAP = {1};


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
        return new TAParam_BranchesOfTrading();
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int i) {
        // For example, 0 maps to 1, while 1 and 5 pass through unchanged; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (i >= LINEMAP.length) {
            return i;
        } else {
            return LINEMAP[i];
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TAParam_BranchesOfTrading)) {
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
        // Only index 0 is enabled, even though it maps to 1.
        return (lineIndex_ >= 0 && lineIndex_ < LINECOUNT);
    }

}
