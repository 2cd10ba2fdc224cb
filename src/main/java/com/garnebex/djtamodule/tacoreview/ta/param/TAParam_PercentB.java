/*
 * Fills the band fields of TAParam_BBandOneGroupBase with defaults and tags them as the PercentB
 * indicator. Equality and copying defer to the base class once the type matches, and only the
 * display text is formatted here.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_PercentB extends TAParam_BBandOneGroupBase
{
    public TAParam_PercentB()
    {
        m_period = 20;
        m_upPercent = 2.0f;
        m_downPercent = 2.0f;
        m_maFreq = 10;

        m_TAType = TechnicalIndicator.PercentB;
    }

    public TAParam_PercentB( TAParam_PercentB src )
    {
        // The type is assigned after super(src), so the copy stays PercentB whatever that call
        // sets.
        super( src );

        m_TAType = TechnicalIndicator.PercentB;
    }

    @Override
    public TAParam copy() {
        return new TAParam_PercentB( this );
    }

    @Override
    public boolean equals( Object object )
    {
        // Objects of another class are rejected before the base comparison runs.
        if( !(object instanceof TAParam_PercentB) )
            return false;
        return super.equals( object );
    }

    @Override
    protected String composeDisplayString(String period )
    {
        // The defaults give "title (20,2.00,2.00,10)". The two percents use the default locale's
        // decimal separator.
        final String retString = String.format( "%s (%d,%.2f,%.2f,%d)" ,
                period ,
                m_period , m_upPercent , m_downPercent , m_maFreq );
        return retString;
    }
}
