/*
 * Holds two period-and-enable pairs for the RSI indicator; the periods default to 6 and 12, and
 * both lines are shown. The pairs flatten to four strings in period, enable order for toValues and
 * fromValues and become query parameters in buildCommand. isLineEnable lets each line be turned
 * off separately. equals and copy cover only the two arrays.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_RSI extends TAParam
{
    /**
     * MAX is the number of lines, and it sizes the arrays, the flattened form and the command
     * loops.
     */
    private static final int MAX = 2;
    public int[] mDays;
    public boolean[] mEnables;

    public TechnicalIndicator m_TAType = TechnicalIndicator.RSI;

    public TAParam_RSI()
    {
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        for (int i = 0; i < MAX; i++)
        {
            mEnables[i] = true;
        }
        mDays[0] = 6;
        mDays[1] = 12;
    }

    public TAParam_RSI(TAParam_RSI src )
    {
        // Fresh arrays keep the copy independent of src's storage.
        mDays = new int[MAX];
        mEnables = new boolean[MAX];
        mDays[0] = src.mDays[0];
        mDays[1] = src.mDays[1];
        mEnables[0] = src.mEnables[0];
        mEnables[1] = src.mEnables[1];
    }

    @Override
    public TAParam copy()
    {
        return new TAParam_RSI( this );
    }

    @Override
    public boolean fromValues(Object[] values)
    {
        // Any length other than four is rejected and the fields are left untouched.
        if( values.length != MAX * 2 )
            return false;

        for( int i = 0 ; i < MAX ; i++ )
        {
            mDays[i] = Integer.valueOf( (String)values[ i * 2 ] );
            mEnables[i] = Boolean.valueOf( (String)values[ i * 2 + 1 ] );
        }

        return true;
    }

    @Override
    public Object[] toValues() {

        Object[] retValues = new Object[ MAX * 2 ];

        for( int i = 0 ; i < MAX ; i++ )
        {
            retValues[ i * 2 ] = String.valueOf( mDays[ i ] );
            retValues[ i * 2 + 1 ] = String.valueOf( mEnables[ i ] );
        }

        return retValues;
    }

    @Override
    public String buildCommand()
    {
        // Disabled instances add no RSI keys to the base command.
        if (!isEnable())
            return super.buildCommand();

        StringBuilder sb = new StringBuilder();
        sb.append(super.buildCommand());

        for (int i = 1; i <= MAX; i++)
        {
            // The enable keys are named day, the period keys are named rsi, and the enable keys
            // come first. The defaults give "&day1_enable=1&day2_enable=1&rsi1=6&rsi2=12".
            sb.append("&day" + i + "_enable=" + (mEnables[i-1] ? 1 : 0) );
        }

        for( int i = 1 ; i <= MAX ; i++ )
            sb.append("&rsi" + i + "=" + mDays[i-1]);

        return sb.toString();
    }

    @Override
    public boolean equals(Object object)
    {
        if( !(object instanceof TAParam_RSI) )
            return false;

        TAParam_RSI taParam = (TAParam_RSI)object;

        for( int i = 0 ; i < MAX ; i++ )
        {
            if( mDays[i] != taParam.mDays[i] )
                return false;
            if( mEnables[i] != taParam.mEnables[i] )
                return false;
        }

        return true;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {

        // Indexes outside 0 to 1 return false before the array is read.
        if( lineIndex >= MAX || lineIndex < 0 )
            return false;
        return mEnables[lineIndex];
    }

    @Override
    public TechnicalIndicator getTAType() {
        return m_TAType;
    }

    @Override
    protected String composeDisplayString(String title) {

        // The defaults give "title (6|1,12|1)".
        String retString = String.format(
                "%s (%d|%d,%d|%d)" ,
                title ,
                mDays[0] , mEnables[0] ? 1 : 0 ,
                mDays[1] , mEnables[1] ? 1 : 0 );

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
}
