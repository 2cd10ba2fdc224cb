/*
 * Value holder for one selectable field row: a field ID, its display name and a selected flag that
 * the option view flips and the datasource reads.
 */
package com.garnebex.djcoreview.view.quote.field;

public class QuoteFieldItem
{
    protected int mFID;
    protected String mDisplayName;
    protected boolean mIsSelected = false;

    public QuoteFieldItem(int fid, String displayName, boolean isSelected)
    {
        mFID = fid;
        mDisplayName = displayName;
        mIsSelected = isSelected;
    }

    public int getFid()
    {
        return mFID;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }
}
