/*
 * Holds two lengths, one for the RC line and one for the ERC line, and both default to 12.
 * toValues gives them as two strings in that order and fromValues reads them back. buildCommand
 * adds them as the rc and erc query parameters, and equals compares both. Both lines always count
 * as enabled.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_RC extends TAParam
{
    public final static int MAX = 2;

    /**
     * Query keys that buildCommand pairs with mLENGTH and mLENGTH_ERC.
     */
    private static String Command_Param_RC = "rc";
    private static String Command_Param_ERC = "erc";

    public int mLENGTH;
    public int mLENGTH_ERC;

    public TechnicalIndicator m_TAType = TechnicalIndicator.RC;

    public TAParam_RC()
    {
        mLENGTH = 12;
        mLENGTH_ERC = 12;
    }

    public TAParam_RC( TAParam_RC src )
    {
        mLENGTH = src.mLENGTH;
        mLENGTH_ERC = src.mLENGTH_ERC;
    }

    @Override
    public boolean fromValues(Object[] values) {

        // Fewer than two entries are rejected with no change, and entries after the second are
        // ignored.
        if( values.length < MAX )
            return false;

        // Each entry must be a String holding an int, or an exception escapes. If only the second
        // entry fails, mLENGTH has already been updated.
        mLENGTH = Integer.valueOf((String) values[0]);
        mLENGTH_ERC = Integer.valueOf((String) values[1]);

        return true;
    }

    @Override
    public Object[] toValues() {

        return new Object[] { String.valueOf( mLENGTH ) ,
                String.valueOf( mLENGTH_ERC ) } ;
    }

    @Override
    public TAParam copy() {
        return new TAParam_RC(this);
    }

    @Override
    public String buildCommand() {

        // A disabled instance contributes only the base command.
        if (!isEnable())
            return super.buildCommand();

        // The defaults give the suffix "&rc=12&erc=12".
        String retCommand = super.buildCommand() +
            String.format("&%s=%d", Command_Param_RC, mLENGTH) +
            String.format("&%s=%d", Command_Param_ERC, mLENGTH_ERC);
        return retCommand;
    }

    @Override
    public boolean equals(Object object)
    {
        if( !(object instanceof TAParam_RC) )
            return false;

        TAParam_RC taParam = (TAParam_RC)object;

        if( taParam.mLENGTH != mLENGTH )
            return false;

        if( taParam.mLENGTH_ERC != mLENGTH_ERC )
            return false;

        return true;
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }
    @Override
    protected String composeDisplayString(String period ) {

        // The defaults give "title (12,12)".
        String retString = String.format("%s (%d,%d)", period , mLENGTH , mLENGTH_ERC ) ;

        return retString;
    }

    @Override
    public int getLineCount() {
        return MAX;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

    @Override
    public boolean isLineEnable(int nLine) {
        // The line count is fixed at two, and neither length can switch a line off.
        return ( nLine >= 0 && nLine < MAX );
    }
}
