/*
 * Keeps eight selectable holding levels with a selected flag per slot and resolves mLevel, the
 * level in use, from whichever slot is flagged. The string form is sixteen entries, a level
 * followed by its flag for each slot, and reading or writing it also resets mLevel to the last
 * flagged slot's level. Only mLevel takes part in equality and in the display label, so instances
 * whose tables differ can still compare equal.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ShareHoldingRetail extends TAParam
{
    public final static int MAX_RADIOBUTTON=8;
    public final static int TOTAL_PARAM_COUNT=2*MAX_RADIOBUTTON;

    public TechnicalIndicator m_TAType = TechnicalIndicator.ShareHoldingRetail;

    public int mLevel;

    /**
     * Default levels run from 10 to 1000. Slot 2 (100) starts selected, consistent with the
     * default mLevel of 100.
     */
    public int[] mLevelTable = new int[MAX_RADIOBUTTON];
    public boolean[] mSelectedStatus=new boolean[MAX_RADIOBUTTON];

    private static final int LINECOUNT=1;

    public TAParam_ShareHoldingRetail()
    {
        mLevel = 100;

        mLevelTable[0] =10;
        mLevelTable[1] =50;
        mLevelTable[2] =100;
        mLevelTable[3] =200;
        mLevelTable[4] =400;
        mLevelTable[5] =600;
        mLevelTable[6] =800;
        mLevelTable[7] =1000;

        mSelectedStatus[0]=false;
        mSelectedStatus[1]=false;
        mSelectedStatus[2]=true;
        mSelectedStatus[3]=false;
        mSelectedStatus[4]=false;
        mSelectedStatus[5]=false;
        mSelectedStatus[6]=false;
        mSelectedStatus[7]=false;
    }

    public TAParam_ShareHoldingRetail(final TAParam_ShareHoldingRetail copy)
    {
        this.mLevel= copy.mLevel;
        for (int i = 0; i < MAX_RADIOBUTTON; i++)
        {
            this.mLevelTable[i]= copy.mLevelTable[i];
            this.mSelectedStatus[i] = copy.mSelectedStatus[i];
        }
    }

    /**
     * Reads pairs at positions 2i and 2i+1 for eight slots without checking the length, so an
     * array shorter than sixteen throws ArrayIndexOutOfBoundsException. Only "true", ignoring
     * case, sets a flag. With slots 1 and 2 both flagged at 50 and 100, mLevel ends at 100. With
     * none flagged, mLevel is left as it was.
     */
    public boolean fromValues(Object[] names)
    {
        for(int i=0;i<MAX_RADIOBUTTON;i++)
        {
            mLevelTable[i] = Integer.valueOf((String) names[2*i]);
            mSelectedStatus[i] = Boolean.valueOf((String) names[2*i+1]);

            if (mSelectedStatus[i] == true)
                mLevel= mLevelTable[i];
        }

        return true;
    }

    /**
     * Also recomputes mLevel from the current flags as a side effect of serializing.
     */
    public Object[] toValues()
    {
        final Object[] param = new Object[TOTAL_PARAM_COUNT];

        for(int i=0;i<MAX_RADIOBUTTON;i++)
        {
            param[2*i] = String.valueOf(this.mLevelTable[i]);
            param[2*i+1] = String.valueOf(this.mSelectedStatus[i]);

            if (mSelectedStatus[i] == true)
                mLevel= mLevelTable[i];
        }

        return param;
    }

    public TAParam copy()
    {
        return new TAParam_ShareHoldingRetail(this);
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof TAParam_ShareHoldingRetail)) return false;

        TAParam_ShareHoldingRetail f = (TAParam_ShareHoldingRetail) object;

        // Compares only the resolved level, not the tables or flags.
        return mLevel== f.mLevel;
    }

    public TechnicalIndicator getTAType()
    {
        return this.m_TAType;
    }

    protected String composeDisplayString(String title)
    {
        return String.format("%s (%d)", title,mLevel);
    }

    public int getLineCount()
    {
        return LINECOUNT;
    }

    public boolean isLineEnable(int index)
    {
        if (index < 0 || index >= LINECOUNT) return false;

        return true;
    }

    public int getLineMappingIndex(int lineIndex)
    {
        return lineIndex;
    }
}
