/*
 * Mutable holder of one contract's descriptive fields: names, symbol ID, state, spot type codes,
 * display date, year, month and short period. All of them are read and written through plain
 * accessors with no validation. String fields start as null and int fields start at 0.
 */
package com.garnebex.djcoretrade.symbol2;

public class ContractDetail
{
    protected String mContractName = null;
    protected String mName = null;
    protected String mSymbolID = null;
    protected int mState;
    protected int mST;
    protected int mSST;
    protected String mDisplayDate = null;

    protected String mYear = null;
    protected String mMonth = null;
    protected String mShortPeriod = null;

    public void setContractName(String name)
    {
        mContractName = name;
    }

    public String getContractName()
    {
        return mContractName;
    }

    public void setName(String value)
    {
        mName = value;
    }

    public String getName()
    {
        return mName;
    }

    public void setSymbolID(String value)
    {
        mSymbolID = value;
    }

    public String getSymbolID()
    {
        return mSymbolID;
    }

    public void setState(int value)
    {
        mState = value;
    }

    public int getState()
    {
        return mState;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public void setSpotType(Integer value)
    {
        mST = value;
    }

    /**
     * Boxes the int field, so this never returns null; it returns 0 until set.
     */
    public Integer getSpotType()
    {
        return mST;
    }

    /**
     * Same unboxing as setSpotType: a null argument throws NullPointerException.
     */
    public void setSecondSpotType(Integer value)
    {
        mSST = value;
    }

    /**
     * Boxed from the int field, so this is never null and reads 0 until set.
     */
    public Integer getSecondSpotType()
    {
        return mSST;
    }

    public void setDisplayDate( String value )
    {
        mDisplayDate = value;
    }

    public String getDisplayDate()
    {
        return mDisplayDate;
    }

    public void setYear( String value )
    {
        mYear = value;
    }

    public String getYear()
    {
        return mYear;
    }

    public void setMonth( String value )
    {
        mMonth = value;
    }

    public String getMonth()
    {
        return mMonth;
    }

    public void setShortPeriod( String value )
    {
        mShortPeriod = value;
    }

    public String getShortPeriod()
    {
        return mShortPeriod;
    }


}
