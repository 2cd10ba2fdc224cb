/*
 * Describes the monthly income indicator, which stores no values.
 * AppConfig.mSupportMonthlyIncomeRatio decides whether three lines or one are counted, and line
 * indexes are translated through LINEMAP.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_MonthlyIncome extends TAParam {

    private final static int LINECOUNT = 3;

    public TechnicalIndicator m_TAType = TechnicalIndicator.MonthlyIncome;

    /**
     * Only index 0 is remapped, to 1; indexes at or beyond the table's length pass through
     * unchanged.
     */
    private final static int[] LINEMAP = new int[]{ 1 };

    @Override
    public TAParam copy() {
        return new TAParam_MonthlyIncome();
    }

    @Override
    public boolean equals(Object o) {

        if( !(o instanceof TAParam_MonthlyIncome) )
            return false;

        return true;
    }

    @Override
    public boolean fromValues(Object[] values) {
        return true;
    }

    @Override
    public int getLineCount() {
        // With the flag off, 3 - 2 leaves 1 line.
        return AppConfig.mSupportMonthlyIncomeRatio ? LINECOUNT : (LINECOUNT - 2);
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

        // Indexes 0 to 2 are accepted even when getLineCount reports 1.
        if( lineIndex >= 0 && lineIndex < LINECOUNT )
            return true;
        return false;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        // Index 0 gives 1, while 1 and 2 give themselves, so indexes 0 and 1 both resolve to 1.
        return lineIndex < LINEMAP.length ? LINEMAP[lineIndex] : lineIndex;
    }
}
