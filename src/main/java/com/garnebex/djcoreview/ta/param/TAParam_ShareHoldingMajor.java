/*
 * Settings for the major-shareholding indicator, which picks one holding level out of up to eight
 * options. The options live in mLevelTable with a parallel mSelectedStatus array, and mLevel holds
 * the chosen level, default 400. fromValues and toValues exchange the table as sixteen strings in
 * level, selected pairs, and equality looks only at mLevel.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_ShareHoldingMajor extends TAParam {
    /**
     * The level table and selection flags are copied by the copy constructor, so a copy keeps the
     * same options and selection.
     */
    public int[] mLevelTable = new int[MAX_RADIOBUTTON];
    /**
     * Set from the last entry marked selected. If no entry is selected, it keeps its previous
     * value.
     */
    public int mLevel;
    public boolean[] mSelectedStatus = new boolean[MAX_RADIOBUTTON];

    private static final int LINECOUNT = 1;
    public static final int MAX_RADIOBUTTON = 8;
    public static final int TOTAL_PARAM_COUNT = MAX_RADIOBUTTON * 2;     // 2 = (levelTable + enable)

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.ShareHoldingMajor;

    public TAParam_ShareHoldingMajor() {
        mLevel = 400; // 預設等級
    }

    public TAParam_ShareHoldingMajor(TAParam_ShareHoldingMajor org) {
        mLevel = org.mLevel;
        mLevelTable = org.mLevelTable.clone();
        mSelectedStatus = org.mSelectedStatus.clone();
    }

    @Override
    public boolean fromValues(Object [] values) {
        // Reads the first sixteen entries without a length check, so a shorter array throws
        // ArrayIndexOutOfBoundsException. For example, leading pairs "300","false","400","true"
        // with no later selection set mLevel to 400.
        for (int i = 0; i < MAX_RADIOBUTTON; i++) {
            mLevelTable[i] = Integer.valueOf((String) values[(i * 2)]);
            mSelectedStatus[i] = Boolean.valueOf((String) values[(i * 2) + 1]);
            if (mSelectedStatus[i])
                mLevel = mLevelTable[i];
        }

        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] objects = new Object[TOTAL_PARAM_COUNT];
        // Besides building the array, this loop also refreshes mLevel from the selected entries.
        for(int i = 0; i < MAX_RADIOBUTTON; i++) {
            objects[(i * 2)] = String.valueOf(mLevelTable[i]);
            objects[(i * 2) + 1] = String.valueOf(mSelectedStatus[i]);
            if (mSelectedStatus[i])
                mLevel = mLevelTable[i];
        }

        return objects;
    }

    @Override
    public TAParam copy() {
        return new TAParam_ShareHoldingMajor(this);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_ShareHoldingMajor)) {
            return false;
        }
        TAParam_ShareHoldingMajor ta = (TAParam_ShareHoldingMajor) obj;
        // Tables and flags are not compared, so two params with different option lists but the
        // same level are equal.
        if(ta.mLevel!= this.mLevel) {
            return false;
        }
        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public int getLineMappingIndex(int line) {
        return line;
    }

    @Override
    public boolean isLineEnable(int line) {
        if(line<0||line>=LINECOUNT) {
            return false;
        }
        return true;
    }
}
