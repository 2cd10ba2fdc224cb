/*
 * Sends each link the news page tries to open to a WebViewClientEventListener instead of letting
 * the WebView navigate, and reports when a page starts and finishes loading.
 * shouldOverrideUrlLoading checks for mailto links first, then for URLs ending in .pdf, then for
 * keyword: links, and sends anything else to onUrlClicked. It returns true in every case, so the
 * WebView itself never follows a link.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.graphics.Bitmap;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NewsContentWebViewClient extends WebViewClient {
    protected WebViewClientEventListener mWebViewClientEventListener;

    /** 網頁Tag **/
    protected static final String URL_TAG_MAILTO = "mailto:";
    protected static final String FILE_FORMAT_PDF = ".pdf";
    protected static final String KEYWORD_PREFIX = "keyword:";

    public NewsContentWebViewClient(WebViewClientEventListener listener) {
        mWebViewClientEventListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //mailto
        if(url.startsWith(URL_TAG_MAILTO)) {
            // Only the recipient part of the mailto URL is passed on.
            MailTo mailTo = MailTo.parse(url);
            mWebViewClientEventListener.onMailToClicked(mailTo.getTo());
            return true;
        }
        //pdf
        if(url.toLowerCase().endsWith(FILE_FORMAT_PDF)) {
            mWebViewClientEventListener.onPdfClicked(url);
            return true;
        }

        // Keyword
        if(url.toLowerCase().startsWith(KEYWORD_PREFIX)) {
            String tempStr;
            try {
                // Example: keyword:abc%20def decodes to "abc def". If decoding throws, the link is
                // still consumed but no callback is made.
                tempStr = URLDecoder.decode(url.substring(KEYWORD_PREFIX.length()), "UTF-8");
                mWebViewClientEventListener.onKeywordClicked(tempStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return true;
        }

        mWebViewClientEventListener.onUrlClicked(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mWebViewClientEventListener.onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebViewClientEventListener.onLoadFinished(url);
    }

    public interface WebViewClientEventListener {
        public void onMailToClicked(String to);
        public void onPdfClicked(String url);
        public void onKeywordClicked(String keyword);
        public void onUrlClicked(String url);
        public void onLoadStarted();
        public void onLoadFinished(String url);
    }
}
