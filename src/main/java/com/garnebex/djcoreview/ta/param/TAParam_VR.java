/*
 * Settings for the VR indicator, with a single day count that defaults to 26. It round-trips as a
 * one-entry string array, is appended to the command under the day key, and drives one line that
 * is reported as enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_VR extends TAParam {
    //日期
    public int mDay;
    private final String Command_Param_Day = "day";

    public static final int MAX = 1;

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.VR;

    public TAParam_VR() {
        mDay = 26;
    }

    public TAParam_VR(TAParam_VR org) {
        mDay = org.mDay;
    }

    @Override
    public boolean fromValues(Object [] values) {
        // Only the first entry is read. An empty array returns false, and a non-numeric entry
        // throws NumberFormatException.
        if(values.length<1) {
            return false;
        }
        mDay = Integer.valueOf((String) values[0]);
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[]{String.valueOf(mDay)};
    }

    @Override
    public TAParam copy() {
        return new TAParam_VR(this);
    }

    @Override
    public String buildCommand() {
        // With the default, an enabled param appends "&day=26", and a disabled one returns only
        // the base command.
        if(!isEnable()){
            return super.buildCommand();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());
        sb.append(String.format("&%s=%d", Command_Param_Day, mDay ));
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_VR)) {
            return false;
        }
        TAParam_VR ta = (TAParam_VR) obj;
        if(ta.mDay!=mDay) {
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
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int line) {
        return line;
    }

    @Override
    public boolean isLineEnable(int line) {
        // Only index 0 is valid, since MAX is 1.
        if(line>=MAX||line<0) {
            return false;
        }
        return true;
    }
}
