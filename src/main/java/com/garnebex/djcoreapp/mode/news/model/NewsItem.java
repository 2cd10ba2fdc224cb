/*
 * Adds to the token and content pair the data of one news list row: title, a date kept as a raw
 * string, validity and success flags, and share-link support with its GUID.
 */
package com.garnebex.djcoreapp.mode.news.model;

public class NewsItem extends NewsBase {
    protected boolean mIsValid;
    protected String mTitle;
    protected String mDate;
    protected boolean mIsShareLinkSupport;
    protected String mShareGuid;
    protected boolean mIsSuccess;

    /**
     * 新聞清單中每一個新聞項目的物件
     * @param content 新聞內容
     * @param token 新聞內容令牌，用來取得新聞內容
     * @param title 新聞標題
     * @param date 新聞日期
     * @param shareGuid 用來在媒體上分享新聞的連結
     */
    public NewsItem(String content, String token, boolean isValid, String title, String date, boolean isShareLinkSupport, String shareGuid, boolean isSuccess) {
        // The constructor takes content before token, but NewsBase takes token first, so the two
        // are passed in swapped order on purpose.
        super(token, content);
        this.mIsValid = isValid;
        this.mTitle = title;
        this.mDate = date;
        this.mIsShareLinkSupport = isShareLinkSupport;
        this.mShareGuid = shareGuid;
        this.mIsSuccess = isSuccess;
    }

    /**
     * 取得新聞標題
     * @return 新聞標題
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 取得新聞日期
     * @return 新聞日期
     */
    public String getDate() {
        return mDate;
    }

    /**
     * Returns the validity flag given to the constructor as is; nothing here derives it from the
     * other fields.
     */
    public boolean isValid() {
        return mIsValid;
    }

    public boolean isShareLinkSupport() {
        return mIsShareLinkSupport;
    }

    public String getShareGuid() {
        return mShareGuid;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

}
