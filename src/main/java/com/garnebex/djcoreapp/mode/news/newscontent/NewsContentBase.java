package com.garnebex.djcoreapp.mode.news.newscontent;

/**
 * mSource belongs to each instance, so every instance, including each NewsContentHtml, keeps and
 * rewrites its own template string.
 */
public class NewsContentBase {

    protected String mSource;

    public NewsContentBase(String aSource) {
        mSource = aSource;
    }

    /**
     * Restores the factory's unreplaced template after earlier replacements.
     */
    public void refreshSource(){
        mSource = NewsContentFactory.getSource();
    }

    /**
     * 原始內容替換值
     *
     * @param aTag    String
     * @param aConent String
     * @return boolean
     */

    public boolean replaceText(String aTag, String aConent) {
        String tmpTag = wrapKeyword(aTag);
        // Returns false only when no source is set; it still returns true when the tag is not
        // found.
        if (mSource != null) {
            // Replaces every occurrence of "[(tag)]". A null aConent throws in String.replace.
            mSource = mSource.replace(tmpTag, aConent);
            return true;
        }
        return false;
    }

    /**
     * 取得原始內容
     *
     * @return String
     */

    public String getSource() {
        return mSource;
    }

    /**
     * 將關鍵字包成 [(key)] 格式
     *
     * @param aKey String
     * @return String
     */

    private static String wrapKeyword(String aKey) {
        return new StringBuffer().append("[").append("(").append(aKey)
                .append(")").append("]").toString();
    }
}
