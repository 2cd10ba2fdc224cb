/*
 * Settings for the two-line Psy indicator, where each line has a day count and an enable flag kept
 * in parallel arrays of length MAX. fromValues and toValues convert these to and from a flat
 * string array laid out as day, enable pairs. buildCommand appends them as query-style parameters,
 * and isLineEnable reports each line's own flag.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_Psy extends TAParam {
    //日期
    public int[] mDays;

    //啟用
    public boolean[] mEnables;

    private static final int MAX = 2;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.Psy;

    public TAParam_Psy() {
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        for (int i = 0; i < MAX; i++) {
            mEnables[i] = true;
        }
        mDays[0] = 12;
        mDays[1] = 24;
    }

    /**
     * Copies element by element into new arrays, so the copy and the original never share array
     * storage.
     */
    public TAParam_Psy(TAParam_Psy org) {
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        mDays[0] = org.mDays[0];
        mDays[1] = org.mDays[1];
        mEnables[0] = org.mEnables[0];
        mEnables[1] = org.mEnables[1];
    }

    @Override
    public boolean fromValues(Object [] values) {
        // Requires exactly four entries, for example {"12","true","24","false"}. A non-numeric day
        // throws NumberFormatException, and any flag other than "true" (case ignored) becomes
        // false.
        if(values.length!=MAX*2) {
            return false;
        }
        for(int i=0;i<MAX;i++) {
            mDays[i] = Integer.valueOf((String)values[i*2]);
            mEnables[i] = Boolean.valueOf((String)values[i*2+1]);
        }
        return true;
    }

    @Override
    public Object[] toValues() {
        Object[] objects = new Object[MAX*2];
        for(int i=0;i<MAX;i++) {
            objects[i*2]=String.valueOf(mDays[i]);
            objects[i*2+1]=String.valueOf(mEnables[i]);
        }
        return objects;
    }

    @Override
    public TAParam copy() {
        return new TAParam_Psy(this);
    }

    @Override
    public String buildCommand() {
        // A disabled param returns only the base command. Otherwise all enable flags come first
        // and then all days, with keys numbered from 1, so the defaults append
        // "&psy1_enable=1&psy2_enable=1&day1=12&day2=24" after the base part.
        if(!isEnable()){
            return super.buildCommand();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());

        for(int i=1;i<=MAX;i++){
            sb.append("&psy"+i+"_enable="+(mEnables[i-1]?1:0));
        }
        for(int i=1;i<=MAX;i++){
            int d = mDays[i-1];
            sb.append("&day"+i+"="+d);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_Psy)) {
            return false;
        }
        TAParam_Psy ta = (TAParam_Psy) obj;
        for(int i=0;i<MAX;i++){
            if(this.mDays[i]!=ta.mDays[i]){
                return false;
            }
            if(this.mEnables[i]!=ta.mEnables[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isLineEnable(int line) {
        // An out-of-range index gives false instead of throwing. For an index in range, that
        // line's flag decides.
        if(line>=MAX||line<0) {
            return false;
        }
        return mEnables[line];
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int line) {
        return line;
    }
}
