/*
 * WebView for one news article. It renders HTML produced by a NewsContentHtml translator and
 * exposes a NewsContentJsInterface to the page under the name accessor. setHighlight and
 * setFontSize store their value and then call a function in the page. The page reads the highlight
 * flag and the related-symbol list back through the interface.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.mode.news.model.NewsBase;
import com.garnebex.djcoreapp.mode.news.model.NewsList;

import java.util.Vector;

public class NewsContentWebView extends PagerWebView {
    protected static final String INTERFACE_NAME = "accessor";
    public static final String ASSETS_ROOT = "file:///android_res/raw/";

    protected NewsContentJsInterface mJSInterface;
    /**
     * Set by setWebViewClient, so any client passed there must be a NewsContentWebViewClient or
     * the cast throws ClassCastException.
     */
    public NewsContentWebViewClient mWebViewClient;
    protected boolean mIsHighlight;
    /**
     * Stays -1 until setFontSize is called.
     */
    protected int mFontSize = -1;
    protected NewsContentHtml mNewsContentTranslator;
    protected int mLineHeight;
    protected Vector<NewsList.SymbolEntry> mRelationKeywordList;

    /** 傳送給html的資料 **/
    protected String mResult = null;

    public NewsContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initJsInterface();
    }

    /**
     * Runs from the constructor, so the interface is attached before any page loads; the keyword
     * list starts empty, so getKeywordList returns [] until entries are supplied.
     */
    private void initJsInterface() {
        mRelationKeywordList = new Vector<NewsList.SymbolEntry>();
        mJSInterface = new NewsContentJsInterface(this);
        WebViewReflector.addJsInterface(this, mJSInterface, INTERFACE_NAME);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        mWebViewClient = (NewsContentWebViewClient)client;
    }

    public void loadNewsContent(NewsBase newsBase, boolean onlyContent) {
        if(newsBase == null)
            return;

        // The translator is created once and then reused; if the factory returns null, nothing is
        // loaded.
        if(mNewsContentTranslator == null)
            mNewsContentTranslator = NewsContentFactory.getInstance().createHtml();

        if(mNewsContentTranslator != null) {
            // refreshSource runs before each load; when loadContent returns false, the page
            // currently shown stays as it is.
            mNewsContentTranslator.refreshSource();

            boolean ret = mNewsContentTranslator.loadContent(newsBase, onlyContent);

            if(ret == true) {
                mNewsContentTranslator.applyAnchorAttributes();

                mResult = mNewsContentTranslator.getSource();

                String url = ASSETS_ROOT;
                String data = mResult;
                String mimeType = "text/html";
                String encoding = "UTF-8";
                // The raw resource root is the base URL, so relative links in the HTML resolve
                // against app resources, and the article's token is passed as the history URL.
                this.loadDataWithBaseURL(url, data, mimeType, encoding, newsBase.getToken());
            }
        }
    }

    public void setHighlight(boolean value) {
        mIsHighlight = value;

        this.setHtmlHighlight(mIsHighlight);

        WebViewReflector.loadUrl(this, "javascript: updateHighlight()");
    }

    /**
     * Only stores the value and asks the page to refresh; the size the page reads through the
     * interface comes from NewsContentStyle, which setHtmlFontSize sets.
     */
    public void setFontSize(int value) {
        mFontSize = value;

        WebViewReflector.loadUrl(this, "javascript: updateFontSize()");
    }

    public boolean getHighlight() {
        return mIsHighlight;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setHtmlFontSize(int size) {
        NewsContentStyle.setFontSize(size);
    }
    private void setHtmlHighlight(boolean value) {
        NewsContentStyle.setHighlight(value);
    }

    /**
     * NewsContentView關聯報價列表用
     * @param value
     */
    public void setRelationKeywordList(Vector<NewsList.SymbolEntry> value) {
        // A null argument keeps the current list; otherwise the entries are copied into a new
        // vector, so later changes to the caller's vector do not reach it.
        if(value != null)
            mRelationKeywordList = new Vector<NewsList.SymbolEntry>(value);
    }

    /**
     * NewsContentView關聯報價列表用
     */
    public Vector<NewsList.SymbolEntry> getRelationKeywordList() {
        return mRelationKeywordList;
    }

}
