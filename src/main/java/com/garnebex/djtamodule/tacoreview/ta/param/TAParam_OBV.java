/*
 * Describes the OBV indicator, which has a single line and no values. fromValues accepts anything,
 * toValues returns an empty array, copy builds a new instance and any two instances compare equal.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_OBV extends TAParam {

    private final static int LINECOUNT = 1;

    public TechnicalIndicator m_TAType = TechnicalIndicator.OBV;

    @Override
    public TAParam copy() {
        return new TAParam_OBV();
    }

    @Override
    public boolean equals(Object o) {

        if( !(o instanceof TAParam_OBV) )
            return false;

        return true;
    }

    @Override
    public boolean fromValues(Object[] values) {
        return true;
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public Object[] toValues() {
        return new Object[0];
    }

    @Override
    public boolean isLineEnable(int lineIndex) {

        // With LINECOUNT 1, only index 0 is accepted.
        if( lineIndex >= 0 && lineIndex < LINECOUNT )
            return true;
        return false;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        // The mapping is the identity, so index 0 stays 0.
        return lineIndex;
    }
}
