/*
 * Fills an HTML template first with a news item's body and then with the content anchor's name,
 * class and inline style taken from NewsContentStyle. loadContent must run first, because it
 * stores the content and the no-content flag that applyAnchorAttributes checks. Each step rewrites
 * this instance's own copy of the template.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import com.garnebex.djcoreapp.mode.news.model.NewsBase;

public class NewsContentHtml  extends NewsContentBase{
    /**
     * Anchor Name
     */
    public static final String ANCHOR_NAME_CONTENT = "anchor-content";
    public static final String ANCHOR_NAME_CONTENT_STYLE = "anchor-content-style";
    public static final String ANCHOR_NAME_CONTENT_CLASS = "anchor-content-class";
    public static final String ANCHOR_NAME_CONTENT_NAME = "anchor-content-name";

    public static final String MIME_TYPE = "text/html";
    public static final String ENCODING = "UTF-8";
    public static final String STRING_KEYWORD_SPLIT = ":";

    public NewsContentHtml(String aSource) {
        super(aSource);
    }

    protected String mContent;
    protected boolean mIsNoContent;


    /**
     * 設定新聞內容
     *
     * @param aNewsData NewsBase
     * @return boolean
     */
    public boolean loadContent(NewsBase aNewsData, boolean isNoContent) {
        // A null item leaves the template untouched and returns false. A null body still replaces
        // the content tag with an empty string, so the raw tag does not stay in the page.
        if (aNewsData != null) {
            mContent = aNewsData.getContent();
            mIsNoContent = isNoContent;
            return  replaceText(ANCHOR_NAME_CONTENT, mContent != null ? mContent : "");
        }
        return false;
    }

    /**
     * 設定標籤屬性
     */
    public void applyAnchorAttributes() {

        // NewsContent 有內文時才需要設定屬性
        if (mContent != null && !mIsNoContent) {
            applyAnchorContentAttributes();
        }
    }

    /**
     * 設定標籤屬性(name、class、style 替換)
     */
    private void applyAnchorContentAttributes() {
        // With ID_CONTENT the three lookups give "content", " style_font_default style_content"
        // and, at default settings, "font-size: 12px; line-height: 150%". These replace every
        // [(anchor-content-name)], [(anchor-content-class)] and [(anchor-content-style)] tag in
        // turn.
        String temp = NewsContentStyle.getName(NewsContentStyle.ID_CONTENT);
        if (temp != null) {
            replaceText(ANCHOR_NAME_CONTENT_NAME, temp);
        } else {
            replaceText(ANCHOR_NAME_CONTENT_NAME, "123");
        }
        temp = NewsContentStyle.getStyleClass(NewsContentStyle.ID_CONTENT);
        if (temp != null) {
            replaceText(ANCHOR_NAME_CONTENT_CLASS, temp);
        } else {
            replaceText(ANCHOR_NAME_CONTENT_CLASS, "");
        }
        temp = NewsContentStyle.getStyleInline(NewsContentStyle.ID_CONTENT);
        if (temp != null) {
            replaceText(ANCHOR_NAME_CONTENT_STYLE, temp);
        } else {
            replaceText(ANCHOR_NAME_CONTENT_STYLE, "");
        }
    }
}
