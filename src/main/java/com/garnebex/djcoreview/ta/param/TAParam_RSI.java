/*
 * Settings for the two-line RSI indicator, where each line has a day count and an enable flag kept
 * in parallel arrays of length MAX (defaults 6 and 12, both on). fromValues and toValues convert
 * these to and from a flat string array of day, enable pairs. buildCommand appends them as
 * query-style parameters, and isLineEnable reports each line's own flag.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_RSI extends TAParam {
    //日期
    public int[] mDays;

    //啟用
    public boolean[] mEnables;

    private static final int MAX = 2;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.RSI;

    public TAParam_RSI() {
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        for (int i = 0; i < MAX; i++) {
            mEnables[i] = true;
        }
        mDays[0] = 6;
        mDays[1] = 12;
    }

    /**
     * Copies into freshly allocated arrays, so changing the copy's days or flags leaves the
     * original untouched.
     */
    public TAParam_RSI(TAParam_RSI org) {
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        mDays[0] = org.mDays[0];
        mDays[1] = org.mDays[1];
        mEnables[0] = org.mEnables[0];
        mEnables[1] = org.mEnables[1];
    }

    @Override
    public boolean fromValues(Object [] values) {
        // Requires exactly four entries in day, flag order. A non-numeric day throws
        // NumberFormatException, and a flag other than "true" (case ignored) reads as false.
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
        return new TAParam_RSI(this);
    }

    @Override
    public String buildCommand() {
        // A disabled param returns only the base command. Otherwise the flags go under dayN_enable
        // keys and the day counts under rsiN keys, numbered from 1, so the defaults append
        // "&day1_enable=1&day2_enable=1&rsi1=6&rsi2=12".
        if(!isEnable()){
            return super.buildCommand();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());

        for(int i=1;i<=MAX;i++){
            sb.append("&day"+i+"_enable="+(mEnables[i-1]?1:0));
        }
        for(int i=1;i<=MAX;i++){
            int d = mDays[i-1];
            sb.append("&rsi"+i+"="+d);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_RSI)) {
            return false;
        }
        TAParam_RSI ta = (TAParam_RSI) obj;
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
