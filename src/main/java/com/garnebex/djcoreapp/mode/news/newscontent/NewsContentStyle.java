/*
 * Builds CSS class names, inline style text and element names for two tag kinds, keyword and
 * content, from static settings. The settings are shared across the process, so each call reads
 * the latest values set through the static setters. Line height stays at its default of 150
 * because this class has no setter for it. Tag id 0 gives null from all three getters. Other
 * unknown ids give an empty string from the style getters and null from getName.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

public class NewsContentStyle {
    public static final String TAG = "NewsContentTranslatorHelper";
    public static final int ID_KEYWORD = 1;
    public static final int ID_CONTENT = 2;
    public static final String NAME_KEYWORD = "keyword";
    public static final String NAME_CONTENT = "content";
    public static final String STYLE_CONTENT = "style_content";
    public static final String STYLE_KEYWORD_TAG = "style_keyword_tag";
    public static final String STYLE_DEFAULT_KEYWORD_LINK = "style_default_keyword_link";
    public static final String STYLE_FONT_DEFAULT = "style_font_default";
    public static final String STYLE_TAG_FONT_SIZE = "font-size: ";
    public static final String STYLE_TAG_LINE_HEIGHT = "line-height: ";
    public static final String STYLE_TAG_SEPARATOR = "; ";
    public static final String STYLE_TAG_UNIT_FONT_SIZE = "px";
    public static final String STYLE_TAG_UNIT_LINE_HEIGHT = "%";

    protected static final int DEFAULT_FONTSIZE = 12;
    protected static final int DEFAULT_LINE_HEIGHT = 150;
    protected static final boolean DEFAULT_IS_HIGHLIGHT = false;
    protected static final boolean DEFAULT_KEYWORD_CLICKABLE = false;

    /**
     * Both flags start false until setHighlight is called, so keywords get the default link class
     * by default.
     */
    private static boolean mIsHighlight;
    private static boolean mKeywordClickable;
    private static int mFontSize = NewsContentStyle.DEFAULT_FONTSIZE;
    private static int mLineHeight = NewsContentStyle.DEFAULT_LINE_HEIGHT;


    /**
     * 關鍵字設定 是需有底線(控制select外掛)
     *
     * @param aKeywordClickable boolean
     */

    public static void setHighlight(boolean aKeywordClickable) {
        // One argument sets both the highlight flag and the clickable flag, so after this call
        // they hold the same value.
        mIsHighlight = aKeywordClickable;
        mKeywordClickable = aKeywordClickable;

    }

    /**
     * 設定新聞內容字型大小
     *
     * @param aFontSize int
     */

    public static void setFontSize(int aFontSize) {
        // The value is not range-checked; it goes straight into the inline style as a pixel size.
        mFontSize = aFontSize;
    }

    public static int getFontSize() {
        return mFontSize;
    }
    /**
     * 設定標籤 class(control Highlight)
     *
     * @param aTagID int
     * @return String
     */

    public static String getStyleClass(int aTagID) {
        // Each class name is added with a leading space, so the result can follow other class
        // names. For example, a keyword without highlight gives " style_default_keyword_link", and
        // content gives " style_font_default style_content".
        String tmp = null;
        switch (aTagID) {
            case 0:
                break;
            case ID_KEYWORD:
                tmp = "";
                if (mIsHighlight) {
                    tmp += " " + STYLE_KEYWORD_TAG;
                } else if (!mIsHighlight) {
                    tmp += " " + STYLE_DEFAULT_KEYWORD_LINK;
                }
                break;
            case ID_CONTENT:
                tmp = "";
                tmp += " " + STYLE_FONT_DEFAULT;
                tmp += " " + STYLE_CONTENT;
                break;
            default:
                tmp = "";
                break;
        }
        return tmp;
    }

    /**
     * 設定標籤 style(字型大小、行高)
     *
     * @param aTagID int
     * @return String
     */
    public static String getStyleInline(int aTagID) {
        // For content, the text joins the font size in px and the line height in percent with ";
        // ". After setFontSize(18), for example, it reads "font-size: 18px; line-height: 150%".
        // Keywords get an empty inline style.
        String tmp = null;
        switch (aTagID) {
            case 0:
                break;
            case ID_KEYWORD:
                tmp = "";
                break;
            case ID_CONTENT:
                tmp = "";
                tmp += STYLE_TAG_FONT_SIZE;
                tmp += mFontSize;
                tmp += STYLE_TAG_UNIT_FONT_SIZE;
                tmp += STYLE_TAG_SEPARATOR;
                tmp += STYLE_TAG_LINE_HEIGHT;
                tmp += mLineHeight;
                tmp += STYLE_TAG_UNIT_LINE_HEIGHT;
                break;
            default:
                tmp = "";
                break;
        }
        return tmp;
    }

    /**
     * Style Css name
     *
     * @param aTagID int
     * @return String
     */

    public static String getName(int aTagID) {
        // Unlike the style getters, any id other than 1 or 2 returns null, and callers such as
        // NewsContentHtml then substitute their own value.
        String tmp = null;
        switch (aTagID) {
            case ID_KEYWORD:
                tmp = NAME_KEYWORD;
                break;
            case ID_CONTENT:
                tmp = NAME_CONTENT;
                break;
            default:
                break;
        }
        return tmp;
    }
}
