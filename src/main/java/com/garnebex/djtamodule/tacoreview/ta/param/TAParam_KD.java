package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_KD extends TAParam
{
    private static final int MAX = 3;
    public int mDay, mRSVWeight, mKWeight;
    public boolean mIsEnableRSV;
    public TechnicalIndicator m_TAType = TechnicalIndicator.KD;
    private String Command_Param_Day = "day";
    private String Command_Param_RSVWeight = "rsvweight";
    private String Command_Param_KWeight = "kweight";
    private String Command_Param_RSVEnable = "rsv_enable";

    /**
     * The defaults give the command fragment &day=9&rsvweight=3&kweight=3&rsv_enable=0 and, for a
     * name of KD, the label 'KD (9,3,3,0)'.
     */
    public TAParam_KD()
    {
        mDay = 9;
        mRSVWeight = 3;
        mKWeight = 3;
        mIsEnableRSV = false;
    }

    public TAParam_KD(TAParam_KD o)
    {
        mDay = o.mDay;
        mRSVWeight = o.mRSVWeight;
        mKWeight = o.mKWeight;
        mIsEnableRSV = o.mIsEnableRSV;
    }

    @Override
    public boolean fromValues(Object[] s)
    {
        // Any other array length is rejected before a field changes. A non-numeric entry makes
        // Integer.valueOf throw after the earlier fields have already been set, and any flag text
        // other than a case-insensitive 'true' reads as false.
        if (s.length != 4) return false;

        mDay = Integer.valueOf((String) s[0]);
        mRSVWeight = Integer.valueOf((String) s[1]);
        mKWeight = Integer.valueOf((String) s[2]);
        mIsEnableRSV = Boolean.valueOf((String) s[3]);
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[]{String.valueOf(mDay), String.valueOf(mRSVWeight), String.valueOf(mKWeight),
                String.valueOf(mIsEnableRSV)};
    }


    @Override
    public TAParam copy()
    {
        return new TAParam_KD(this);
    }

    @Override
    public String buildCommand()
    {
        // When disabled, only the base part is returned and the four parameters are left out.
        if (!isEnable()) return super.buildCommand();

        return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay) +
                String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight) +
                String.format("&%s=%d", Command_Param_KWeight, mKWeight) +
                String.format("&%s=%d", Command_Param_RSVEnable, mIsEnableRSV ? 1 : 0);
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the four parameter fields are compared; m_TAType takes no part in equality.
        if (!(o instanceof TAParam_KD))
            return false;

        TAParam_KD oo = (TAParam_KD) o;
        if (mDay != oo.mDay) return false;
        if (mRSVWeight != oo.mRSVWeight) return false;
        if (mKWeight != oo.mKWeight) return false;
        if (mIsEnableRSV != oo.mIsEnableRSV) return false;
        return true;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        if (idx > TAParam_KD.MAX || idx < 0) return false;
        if (idx == 2) return mIsEnableRSV; // RSV line is shown only when enabled
        return true;
    }

    @Override
    public TechnicalIndicator getTAType()
    {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(String strTAName)
    {
        String strRet = String.format("%s (%d,%d,%d,%d)", strTAName, mDay, mRSVWeight,
                mKWeight, mIsEnableRSV ? 1 : 0);
        return strRet;
    }

    @Override
    public int getLineCount()
    {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int idx)
    {
        return idx;
    }
}
