/*
 * ColumnInfo holder for one news entry. The ColumnInfo setters store provider, headline, thumbnail
 * URL, sequence number, date and time, and the getters return them. Its identifier is the
 * separately set Guid rather than a string built from those fields, and isVisible is true for
 * every instance.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.news.ColumnInfo;

public class NewsItem implements ColumnInfo {
    String Guid = "";	// 作為 getFormat() 的回傳值

    String Provider = "";
    String Headline = "";
    /**
     * Sequence number, date and time stay -1 until their setters are called.
     */
    int SeqNo = -1;
    int Date = -1;
    int Time = -1;
    boolean isValid = false;
    String mThumbnailUrl = "";

    public NewsItem() {
    }

    public void setGuid(final String guid) {
        Guid = guid;
    }

    @Override
    public void setValue(final String pv) {
        Provider = pv;
    }

    @Override
    public void setLabel(final String hl) {
        Headline = hl;
    }

    @Override
    public void setColor(final String ti) {
        mThumbnailUrl = ti;
    }

    @Override
    public void setWidth(final int sn) {
        SeqNo = sn;
    }

    @Override
    public void setAlign(final int dt) {
        Date = dt;
    }

    @Override
    public void setSortOrder(final int tm) {
        Time = tm;
    }

    @Override
    public String getTitle() {
        return Provider;
    }

    @Override
    public String getValue() {
        return Headline;
    }

    @Override
    public String getColor() {
        // Trims surrounding whitespace on each call; the stored URL keeps it.
        return mThumbnailUrl.trim();
    }

    @Override
    public int getWidth() {
        return SeqNo;
    }

    @Override
    public int getAlign() {
        return Date;
    }

    @Override
    public int getSortOrder() {
        return Time;
    }

    @Override
    public String getFormat() {
        // Returns the empty string until setGuid is called.
        return Guid;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
