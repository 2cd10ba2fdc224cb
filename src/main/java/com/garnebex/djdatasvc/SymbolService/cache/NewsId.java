/*
 * News identifier that implements ColumnInfo. It is either built empty and filled through the
 * setters, or parsed from a string of three underscore-separated parts. getFormat writes provider,
 * date and sequence number back in that same form, and isVisible is true only for the providers
 * "XN" and "JN".
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.news.ColumnInfo;

public class NewsId implements ColumnInfo {

    String mProvider = "";
    String mHeadline = "";
    int mSeqNo = -1;
    int mDate = -1;
    int mTime = -1;
    boolean isValid = false;
    String mThumbnailUrl = "";
    public String mRelations;


    public NewsId() {
    }

    // 由 "Provider_Date_SeqNo" 格式的字串建立
    public NewsId(String nid) {
        // Parses "ABC_123_7" into provider ABC, date 123 and sequence 7, and marks the id valid.
        // Any other part count leaves the defaults and isValid false. A non-numeric date or
        // sequence makes Integer.parseInt throw.
        if (!nid.isEmpty()) {
            String[] arr = nid.split("_");
            if (arr.length == 3) {
                isValid = true;
                mProvider = arr[0];
                mDate = Integer.parseInt(arr[1]);
                mSeqNo = Integer.parseInt(arr[2]);
            }
        }
    }

    //ColumnInfo
    @Override
    public void setValue(String pv) {
        mProvider = pv;
    }

    @Override
    public void setLabel(String hl) {
        mHeadline = hl;
    }

    @Override
    public void setColor(String ti) {
        mThumbnailUrl = ti;
    }

    @Override
    public void setWidth(int sn) {
        mSeqNo = sn;
    }

    @Override
    public void setAlign(int dt) {
        mDate = dt;
    }

    @Override
    public void setSortOrder(int tm) {
        mTime = tm;
    }

    @Override
    public String getTitle() {
        return mProvider;
    }

    @Override
    public String getValue() {
        return mHeadline;
    }

    @Override
    public String getColor() {
        String ret = mThumbnailUrl;
        if (ret == null) {
            return null;
        }
        return ret.trim();
    }

    @Override
    public int getWidth() {
        return mSeqNo;
    }

    @Override
    public int getAlign() {
        return mDate;
    }

    @Override
    public int getSortOrder() {
        return mTime;
    }

    @Override
    public String getFormat() {
        if (mProvider != null) {
            // Numbers are printed without padding, so an id parsed from "ABC_0123_7" comes back as
            // "ABC_123_7".
            return String.format("%s_%d_%d", mProvider, mDate, mSeqNo);
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        return mProvider.contentEquals("XN") || mProvider.contentEquals("JN");
    }

}
