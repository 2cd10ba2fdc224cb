/*
 * Describes the margin short indicator, which has no values of its own, so copies and equality
 * carry no state. AppConfig.mSupportMarginLSRatio is read on each call and decides whether a third
 * line is counted and which drawing and lookup orders are returned. It follows the same scheme as
 * the margin long parameters.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MarginShort extends TAParam {

    private final static int LINECOUNT = 3;

    public TechnicalIndicator m_TAType = TechnicalIndicator.MarginShort;

    private int[] drawChartSequence = new int[] { 1 , 0 , 2 } ;
    private int[] drawLookupSequence = new int[] { 0 , 1 , 2 } ;

    @Override
    public TAParam copy() {
        return new TAParam_MarginShort();
    }

    @Override
    public boolean equals(Object o) {

        if( !(o instanceof TAParam_MarginShort) )
            return false;

        return true;
    }

    @Override
    public boolean fromValues(Object[] values) {
        return true;
    }

    @Override
    public int getLineCount() {
        // 3 lines with the flag on, 2 with it off.
        return AppConfig.mSupportMarginLSRatio ? LINECOUNT : (LINECOUNT - 1);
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

        // The bound is the full LINECOUNT of 3, not the count that depends on the flag.
        if( lineIndex >= 0 && lineIndex < LINECOUNT )
            return true;
        return false;
    }

    @Override
    public int[] getDrawingSequence() {
        // With the flag on callers receive the field array itself, so writes to it persist. With
        // the flag off each call allocates a new two-element array.
        return AppConfig.mSupportMarginLSRatio ? drawChartSequence : new int[] { 1 , 0 } ;
    }

    @Override
    public int[] getDrawingLookupSequence() {
        // Lookup keeps the natural order: 0, 1, 2 with the flag on, 0, 1 without it.
        return AppConfig.mSupportMarginLSRatio ? drawLookupSequence : new int[] { 0 , 1 };
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
