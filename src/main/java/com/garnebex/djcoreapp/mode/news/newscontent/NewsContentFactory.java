/*
 * Holds one shared template string and turns it into NewsContentHtml objects. The string sits in a
 * static field, so NewsContentBase.refreshSource can read it through getSource without the
 * instance. Only the first non-null source passed to getInstance sets it.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

public class NewsContentFactory {

    private static String mSource;
    protected static NewsContentFactory mInstance;
    private NewsContentFactory(String aSource) {
        mSource = aSource;
    }


    /**
     * 取得單一實例
     *
     * @param aSource String
     * @return NewsContentFactory
     */
    public static NewsContentFactory getInstance(String aSource) {
        // A null source, or an instance that already exists, leaves everything unchanged, so a
        // later call with a different source still returns the first instance and keeps the first
        // template.
        if (aSource != null) {
            if (mInstance == null) {
                mInstance = new NewsContentFactory(aSource);
            }
        }
        return mInstance;
    }

    /**
     * 取得單一實例
     *
     * @return NewsContentFactory
     */
    public static NewsContentFactory getInstance() {
        return mInstance;
    }

    /**
     * 取得mSource
     *
     * @return String
     */

    public static String getSource() {
        return mSource;
    }


    /**
     * 以原始內容建立 NewsContentHtml
     *
     * @return NewsContentHtml
     */
    public NewsContentHtml createHtml() {
        if (mSource != null) {
            return new NewsContentHtml(mSource);
        }
        return null;
    }


}
