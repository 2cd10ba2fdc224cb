/*
 * Settings for the RC indicator, holding two lengths, one for the RC line and one for the ERC
 * line, both defaulting to 12. The values round-trip through a two-entry string array, and
 * buildCommand appends them under the rc and erc keys. Both lines are reported as enabled.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_RC extends TAParam {
    //週期
    public int mLENGTH;
    public int mLENGTH_ERC;

    public static final int MAX = 2;
    private static String Command_Param_RC = "rc";
    private static String Command_Param_ERC = "erc";

    //技術指標類型
    public TechnicalIndicator m_TAType = TechnicalIndicator.RC;

    public TAParam_RC() {
        mLENGTH = 12;
        mLENGTH_ERC = 12;
    }

    public TAParam_RC(TAParam_RC org) {
        mLENGTH = org.mLENGTH;
        mLENGTH_ERC = org.mLENGTH_ERC;
    }

    @Override
    public boolean fromValues(Object [] values) {
        // At least two entries are needed and any extra entries are ignored. A non-numeric entry
        // throws NumberFormatException.
        if(values.length<2) {
            return false;
        }
        mLENGTH = Integer.valueOf((String) values[0]);
        mLENGTH_ERC = Integer.valueOf((String) values[1]);
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[]{String.valueOf(mLENGTH), String.valueOf(mLENGTH_ERC)};
    }

    @Override
    public TAParam copy() {
        return new TAParam_RC(this);
    }

    @Override
    public String buildCommand() {
        // With the defaults, an enabled param appends "&rc=12&erc=12" to the base command, and a
        // disabled one returns the base command alone.
        if(!isEnable()){
            return super.buildCommand();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());
        sb.append(String.format("&%s=%d", Command_Param_RC, mLENGTH ));
        sb.append(String.format("&%s=%d",Command_Param_ERC, mLENGTH_ERC ));
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_RC)) {
            return false;
        }
        TAParam_RC ta = (TAParam_RC) obj;
        if(ta.mLENGTH!=mLENGTH) {
            return false;
        }
        if(ta.mLENGTH_ERC!=mLENGTH_ERC) {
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
        // Indexes 0 and 1 pass, matching MAX.
        if(line>=MAX||line<0) {
            return false;
        }
        return true;
    }
}
