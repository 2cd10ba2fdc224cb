/*
 * Parabolic SAR settings: a starting acceleration factor, its increment per step and its upper
 * limit, defaulting to 0.02, 0.02 and 0.2. They round-trip as a three-entry string array and are
 * appended to the command with two decimals. IsParamValid rejects a start at or above the limit,
 * and the indicator draws one line that is reported as enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

import java.util.Locale;

public class TAParam_SAR extends TAParam {
    //初始加速因子
    public float mStart;

    //加速因子增量
    public float mAccumulate;

    //加速因子上限
    public float mHighest;

    private static String Command_Param_Start = "start";
    private static String Command_Param_Add = "add";
    private static String Command_Param_Limit = "limit";

    private static final int LINECOUNT = 1;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.SAR;

    public TAParam_SAR() {
        mStart = 0.02f;
        mAccumulate = 0.02f;
        mHighest = 0.2f;
    }

    public TAParam_SAR(TAParam_SAR org) {
        mStart = org.mStart;
        mAccumulate = org.mAccumulate;
        mHighest = org.mHighest;
    }

    @Override
    public boolean fromValues(Object [] values) {
        // Needs exactly three entries. Float.valueOf throws NumberFormatException on text it
        // cannot parse.
        if(values.length!=3) {
            return false;
        }
        mStart = Float.valueOf((String) values[0]);
        mAccumulate = Float.valueOf((String) values[1]);
        mHighest = Float.valueOf((String) values[2]);
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[]{String.valueOf(mStart), String.valueOf(mAccumulate), String.valueOf(mHighest)};
    }

    @Override
    public TAParam copy() {
        return new TAParam_SAR(this);
    }

    @Override
    public String buildCommand() {
        // Locale.US keeps a dot as the decimal separator whatever the default locale, so the
        // defaults give "&start=0.02&add=0.02&limit=0.20". Values are rounded to two decimals, so
        // 0.125 is sent as 0.13.
        if(!isEnable()){
            return super.buildCommand();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());
        sb.append(String.format(Locale.US, "&%s=%.2f", Command_Param_Start, mStart ));
        sb.append(String.format(Locale.US, "&%s=%.2f",Command_Param_Add, mAccumulate ));
        sb.append(String.format(Locale.US, "&%s=%.2f",Command_Param_Limit, mHighest ));
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_SAR)) {
            return false;
        }
        // Compares the full float values, so two params whose command text rounds to the same
        // numbers can still be unequal.
        TAParam_SAR ta = (TAParam_SAR) obj;
        if(ta.mStart!=mStart) {
            return false;
        }
        if(ta.mAccumulate!=mAccumulate) {
            return false;
        }
        if(ta.mHighest!=mHighest) {
            return false;
        }
        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    /**
     * 初始加速因子須小於加速因子上限
     */
    @Override
    public boolean IsParamValid() {
        // With start 0.2 and limit 0.2 the check fails. The increment is not checked here.
        if(mStart>=mHighest) {
            return false;
        }
        return true;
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
