/*
 * Describes an Institution indicator with no user settings: three lines, each enabled while its
 * index is 0 to 2, plus a fixed draw order {1, 0, 2} and lookup order {1, 2, 0} handed to callers
 * by the two getters. All instances compare equal, copy builds a fresh one, and it serializes to
 * an empty array that fromValues ignores.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Institution extends TAParam
{
    private final static int LINECOUNT = 3;

    /**
     * default draw sequence
     */
    private int[] drawChartSequence = { 1, 0, 2};
    /**
     * default lookup sequence
     */
    private int[] drawLookupSequence = { 1, 2, 0};

    @Override
    public TAParam copy()
    {
        return new TAParam_Institution();
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof TAParam_Institution))
            return false;
        return true;
    }

    @Override
    public int getLineCount()
    {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int inputIndex)
    {
        return inputIndex;
    }

    public TAParam_Institution()
    {
    }

    public TechnicalIndicator m_TAType = TechnicalIndicator.Institution;
    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int[] getDrawingSequence() {
        // The field's own array is returned, so a caller writing into it changes the order for
        // later calls on this object.
        return drawChartSequence;
    }

    @Override
    public int[] getDrawingLookupSequence() {
        return drawLookupSequence;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[0];
    }

    @Override
    public boolean fromValues(Object[] list)
    {
        return true;
    }

    @Override
    public boolean isLineEnable(int inputIndex)
    {
        if(inputIndex < 0 || inputIndex >= LINECOUNT)
            return false;
        return true;
    }
}
