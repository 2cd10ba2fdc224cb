/*
 * Loads a page into an InAppWebView once a background step finishes. A subclass produces a result
 * T in doInBackground, and the hooks getUrl, getHeaders, isPost and the post and error getters
 * turn that result into a load, a post, an external launch or an error message. onPreExecute locks
 * the view and shows progress before the work runs, and onPostExecute acts on the result and then
 * drops the view reference. setWebView must be called before startLoad; without a view, neither
 * callback touches anything.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.util.DjHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class InAppWebViewLoader<P, I, T> extends AsyncTask<P, I, T> {
    /**
     * When true, any URL from getUrl is loaded in the view and its host is registered as an extra
     * host. When false, URLs that fail InAppWebView.isUrlAllowed go to openUrlExternally instead.
     * Both constructors set it through allowOnGoingUrl.
     */
    private boolean mAllowOnGoingUrl = false;
    protected P mParam;
    protected InAppWebView mWebView;
    protected String mTitle;
    protected boolean mFixedTitle;

    public InAppWebViewLoader(P parameter) {
        allowOnGoingUrl();
        mParam = parameter;
    }

    public InAppWebViewLoader() {
        this(null);
    }

    public void setWebView(InAppWebView webView) {
        mWebView = webView;
    }

    public void setTitle(String title, boolean fixed) {
        mTitle = title;
        mFixedTitle = fixed;
    }

    /**
     * Runs the task with the constructor parameter; an AsyncTask runs only once, so each load
     * needs a new loader.
     */
    public void startLoad() {
        execute(mParam);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mWebView != null) {
            // A null or empty title keeps whatever the title bar already shows.
            if (!DjHelper.isNullOrEmpty(mTitle)) {
                mWebView.mTitleText.setText(mTitle);
            }

            mWebView.setEnabled(false);
            mWebView.mProgressing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onPostExecute(T t) {
        super.onPostExecute(t);
        try {
            if (mWebView != null) {
                String newUrl = getUrl(t);
                if (!DjHelper.isNullOrEmpty(newUrl)) {
                    if (mAllowOnGoingUrl) {
                        Uri u = Uri.parse(newUrl);
                        mWebView.setExtraHost(u.getHost());
                    }

                    if (!mAllowOnGoingUrl && !InAppWebView.isUrlAllowed(newUrl)) {
                        openUrlExternally(newUrl);
                    } else {
                        Map<String, String> urlHeaders = getHeaders(t);
                        if (isPost()) {
                            // The string body goes with its content type as a header.
                            Map<String, String> postHeaders = (urlHeaders != null) ? new HashMap<>(urlHeaders) : new HashMap<String, String>();
                            // Content-Type goes into the copy built above, so the map returned by
                            // getHeaders is never modified; an empty content type adds no header.
                            String contentType = getContentType(t);
                            if (!DjHelper.isNullOrEmpty(contentType)) {
                                postHeaders.put("Content-Type", contentType);
                            }
                            String postData = getPostData(t);
                            // A null body is sent as an empty byte array; the string is encoded as
                            // UTF-8, so "é" becomes two bytes.
                            mWebView.postUrlWithHeaders(newUrl, (postData != null ? postData : "").getBytes(StandardCharsets.UTF_8), postHeaders, mTitle, mFixedTitle);
                        } else {
                            // Outside isPost, raw bytes from getPostBytes still turn the load into
                            // a post; with none, loadUrl is used with the optional headers.
                            byte[] postBytes = getPostBytes(t);
                            if (postBytes == null) {
                                mWebView.loadUrl(newUrl, urlHeaders, mTitle, mFixedTitle);
                            } else {
                                // Before API 21, postUrl is called without headers, so getHeaders
                                // has no effect there.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    mWebView.postUrlWithHeaders(newUrl, postBytes, urlHeaders, mTitle, mFixedTitle);
                                } else {
                                    mWebView.postUrl(newUrl, postBytes, mTitle, mFixedTitle);
                                }
                            }
                        }
                    }
                } else if (mWebView != null) {
                    String errorMessage = getErrorMessage(t);
                    String errorDetail = getErrorDetail(t);
                    // Builds the text shown. Both null gives the missing-URL and retry-later
                    // lines, and both set gives the detail then the message, e.g. "Timeout!
                    // (504)". Only a message appends it after the two lines, and only a detail
                    // shows it unchanged.
                    if (errorMessage == null && errorDetail == null) {
                        errorDetail = String.format("%s\n%s!", mWebView.getString(R.string.string_widget_inapp_webview_url_missing), mWebView.getString(R.string.string_widget_inapp_webview_retry_later));
                    } else if (errorMessage != null && errorDetail != null) {
                        String message = "%s! (%s)";
                        errorDetail = String.format(message, errorDetail, errorMessage);
                    } else if (errorDetail == null) {
                        String message = "%s\n%s! (%s)";
                        errorDetail = String.format(message, mWebView.getString(R.string.string_widget_inapp_webview_url_missing), mWebView.getString(R.string.string_widget_inapp_webview_retry_later), errorMessage);
                    }

                    mWebView.showError(errorDetail, null, true, Toast.LENGTH_LONG);
                }
            }
        } finally {
            // Cleared even if loading throws, so the finished task holds no view.
            mWebView = null;
        }
    }

    protected abstract String getUrl(T t);
    protected Map<String, String> getHeaders(T t) { return null; }
    protected boolean isPost() { return false; }
    protected String getContentType(T t) { return null; }
    protected String getPostData(T t) { return null; }
    protected byte[] getPostBytes(T t) { return null; }
    protected String getErrorMessage(T t) { return null; }
    protected String getErrorDetail(T t) { return null; }
    protected void openUrlExternally(String url) {
        InAppWebView.openExternal(mWebView.getContext(), null, Uri.parse(url));
        // The delayed reload reads the view from a field captured now, because the finally block
        // of onPostExecute clears mWebView before the 500 ms pass.
        mWebView.postDelayed(new Runnable() {
            InAppWebView webView = mWebView;
            @Override
            public void run() {
                if (webView != null) {
                    webView.reloadPage();
                }
            }
        }, 500);
    }

    protected void allowOnGoingUrl() {
        mAllowOnGoingUrl = true;
    }
}
