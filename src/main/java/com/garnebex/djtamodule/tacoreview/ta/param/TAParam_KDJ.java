package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_KDJ extends TAParam
{
    public final static int ID_J_RADIOTYPE = 0;
    private static final int MAX = 4;
    /**
     * These are the two J keys. composeDisplayString matches 3k2d ignoring case and shows every
     * other value as J = 3D - 2K.
     */
    private static String J_3K2D = "3k2d";
    private static String J_3D2K = "3d2k";
    public TechnicalIndicator m_TAType = TechnicalIndicator.KDJ;
    public int mDay, mRSVWeight, mKWeight;
    public boolean mIsEnableRSV;
    public String mJ;
    private static String Command_Param_Day = "day";
    private static String Command_Param_RSVWeight = "rsvweight";
    private static String Command_Param_KWeight = "kweight";
    private static String Command_Param_RSVEnable = "rsv_enable";
    private static String Command_Param_J = "j";

    public TAParam_KDJ()
    {
        mDay = 9;
        mRSVWeight = 3;
        mKWeight = 3;
        mIsEnableRSV = false;
        mJ = J_3K2D;
    }

    public TAParam_KDJ(TAParam_KDJ o)
    {
        mDay = o.mDay;
        mRSVWeight = o.mRSVWeight;
        mKWeight = o.mKWeight;
        mIsEnableRSV = o.mIsEnableRSV;
        mJ = o.mJ;
    }

    @Override
    public boolean fromValues(Object[] s)
    {
        // Exactly five entries are required; fewer or more are rejected with the fields unchanged.
        if (s.length != 5) return false;

        // Two layouts are accepted: J first (as toValues writes it) or J last
        int idx_rsv, idx_k, idx_j, idx_enable, idx_3k2d3d2k;
        // The default positions match toValues: J at 0, then day, RSV weight, K weight and flag at
        // 1 to 4.
        idx_rsv = 1;
        idx_k = 2;
        idx_j = 3;
        idx_enable = 4;
        idx_3k2d3d2k = 0;
        String strJ = ((String) s[4]);
        // The check is case-sensitive, so a trailing '3K2D' does not switch layouts. With J last,
        // the array reads day, RSV weight, K weight, flag, J, for example
        // {"9","3","3","false","3d2k"}.
        if (strJ.compareTo(J_3K2D) == 0 || strJ.compareTo(J_3D2K) == 0)
        {
            idx_rsv = 0;
            idx_k = 1;
            idx_j = 2;
            idx_enable = 3;
            idx_3k2d3d2k = 4;
        }
        mDay = Integer.valueOf((String) s[idx_rsv]);
        mRSVWeight = Integer.valueOf((String) s[idx_k]);
        mKWeight = Integer.valueOf((String) s[idx_j]);
        mIsEnableRSV = Boolean.valueOf((String) s[idx_enable]);
        // mJ is stored without checking that it is one of the two keys.
        mJ = (String) s[idx_3k2d3d2k];
        return true;
    }

    @Override
    public Object[] toValues()
    {
        return new Object[]{mJ, String.valueOf(mDay), String.valueOf(mRSVWeight), String.valueOf(mKWeight),
                String.valueOf(mIsEnableRSV)};
    }

    @Override
    public TAParam copy()
    {
        return new TAParam_KDJ(this);
    }

    @Override
    public String buildCommand()
    {
        if (!isEnable()) return super.buildCommand();

        // The defaults give &day=9&rsvweight=3&kweight=3&rsv_enable=0&j=3k2d; J is the only
        // parameter sent as text.
        return super.buildCommand() + String.format("&%s=%d", Command_Param_Day, mDay) +
                String.format("&%s=%d", Command_Param_RSVWeight, mRSVWeight) +
                String.format("&%s=%d", Command_Param_KWeight, mKWeight) +
                String.format("&%s=%d", Command_Param_RSVEnable, mIsEnableRSV ? 1 : 0) +
                String.format("&%s=%s", Command_Param_J, mJ);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof TAParam_KDJ))
            return false;

        TAParam_KDJ oo = (TAParam_KDJ) o;
        if (mDay != oo.mDay) return false;
        if (mRSVWeight != oo.mRSVWeight) return false;
        if (mKWeight != oo.mKWeight) return false;
        if (mIsEnableRSV != oo.mIsEnableRSV) return false;
        // This is a null-aware, case-sensitive comparison of the J key, so 3k2d and 3K2D differ
        // here even though they produce the same label.
        if (mJ == null ? oo.mJ != null : !mJ.equals(oo.mJ)) return false;
        return true;
    }

    @Override
    public boolean isLineEnable(int idx)
    {
        if (idx > TAParam_KDJ.MAX || idx < 0) return false;
        if (idx == 3) return mIsEnableRSV; // RSV line is shown only when enabled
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
        // With the defaults and a name of KDJ this yields 'KDJ (J = 3K - 2D,9,3,3,0)'; mJ has to
        // be non-null at this point.
        String strRet = String.format("%s (%s,%d,%d,%d,%d)", strTAName, (mJ.compareToIgnoreCase(J_3K2D) == 0)
                        ? "J = 3K - 2D" : "J = 3D - 2K", mDay, mRSVWeight,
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
