/*
 * Hosts a WebView page for one menu entry, under a title and a removable loading overlay.
 * setCurrentMode is the entry point: it resets the loading flags, shows the entry text as the
 * title, puts up a transparent overlay and loads the entry's formatted URL. loadUrl blanks the
 * page first, writes cookies for the URL's host, then loads the URL with the headers in
 * mJDKeyHeader. Back presses are always consumed: they drop the connection status callback and
 * dispatch NAV_BACK. setCurrentMode needs the title view, overlay and web view fields assigned
 * before it runs.
 */
package com.garnebex.djcoreapp.controller.sa;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodesymbolhtml.ModeSymbolResources;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;
import com.garnebex.djmodesymbolhtml.view.type.view.SAViewV2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLSASubView extends RelativeLayout implements BackPressListener {
    private static final Logger logger = LoggerFactory.getLogger(URLSASubView.class);

    /**
     * Loaded before each new URL so the previous page is cleared; it stays shown when the new URL
     * is rejected.
     */
    public static final String EMPTY_URL = "about:blank";

    private static final String SPLIT_STRING_CALLBACK_PARAM_1 = "?";
    private static final String SPLIT_STRING_CALLBACK_PARAM_2 = "&";
    private static final String SPLIT_STRING_CALLBACK_PARAM_3 = "=";

    private static final String PARAMS_KEY_SYMBOL_ID = "SymbolID";
    private static final String PARAMS_KEY_PAGE_NO = "pageno";
    private static final String PARAMS_KEY_SWDID = "swdid";
    private static final String PARAMS_KEY_NAME = "name";
    private static final String PARAMS_KEY_STSST = "stsst";
    private static final String PARAMS_KEY_NOPOP = "nopop";
    private static final String PARAMS_KEY_OP = "op";
    private static final int OP_WEB_SYMBOL_ID = 1;

    protected ImageView mBackBtn;

    protected FieldTextView mTitleFieldTextView;

    private ModeMappingConfig.ItemEntry mCurrentMode;
    protected RelativeLayout mLoadingView;

    protected String mUrl;

    /**
     * Extra request headers sent with each load; its "JD-COOKIE" value is also copied into a
     * cookie by setCookies.
     */
    protected Map<String, String> mJDKeyHeader = new HashMap<>();

    protected WebView mWebView;
    protected ModeWindowListener mModeWindowNotify;
    protected SAViewV2.ISAViewEventListener mChangeSymbolHandler;

    protected boolean mLoadUrlEnable = true;

    protected boolean mIsLoading = false;
    protected boolean mIsLoadingFinished2 = true;

    /**
     * 供內部旗標，如果true，表示正在重導
     */
    private boolean mRedirect = false;

    private boolean mIsLogDone = false;

    private SpotConnectionManager.StatusChangeListener mIDSConnectionStatusCallback;

    protected LayoutInflater mInflater;

    public URLSASubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChangeSymbolHandler(SAViewV2.ISAViewEventListener eventListener) {
        mChangeSymbolHandler = eventListener;
    }

    /**
     * Resets mLoadUrlEnable, mIsLoading and mIsLogDone for the new entry before loading. modeEntry
     * must be non-null because its text is read first.
     */
    public void setCurrentMode(ModeMappingConfig.ItemEntry modeEntry) {
        mCurrentMode = modeEntry;

        mLoadUrlEnable = true;
        mIsLoading = false;

        setTitleText(mCurrentMode.text);
        showLoadingView(true, false);

        mIsLogDone = false;
        loadUrl(modeEntry.getFormattedUrl());
    }

    protected void setTitleText(String text) {
        mTitleFieldTextView.setField(new TextField(text));
    }

    protected void loadUrl(String url) {
        // Blanking happens even when the checks below reject the URL, so a rejected URL leaves an
        // empty page rather than the previous one.
        WebViewReflector.loadUrl(mWebView, EMPTY_URL);
        if (SaApi.isSAURLNullOrEmpty(url))
            return;

        if (SaApi.isURLSAServerNameNull(url)) {
            return;
        }

        logger.debug("refresh, url={}", url);

        // Cookies are written before the load so the first request already carries them.
        setCookies(url);

        mUrl = url;

        logger.debug("TRACE_URL, refresh, url={}", url);

        CookieManager cookieManager = CookieManager.getInstance();//获取cookie
        cookieManager.setAcceptCookie(true);
        // Read back only to log whether any cookie exists for the URL.
        String cookieString = cookieManager.getCookie(url);
        logger.debug("TRACE_URL, url={}, hasCookie={}", url, cookieString != null);

        WebViewReflector.loadUrlWithHeaders(mWebView, url, mJDKeyHeader);
    }

    private void setCookies(String url) {



        CookieManager cookieManager = CookieManager.getInstance();//获取cookie
        cookieManager.setAcceptCookie(true);

        URL url1 = null;
        try {
            url1 = new URL(url);
            String host = url1.getHost();

            // Each setCookie call adds one cookie string keyed by the host; the JD-COOKIE header
            // value goes in under a fixed cookie name.
            cookieManager.setCookie(host, "Domain=" + host);
            cookieManager.setCookie(host, "Path=/");

            cookieManager.setCookie(host, "XQMRWD-JD-COOKIE=" + mJDKeyHeader.get("JD-COOKIE"));

        } catch (MalformedURLException e) {
            // A malformed URL only prints a stack trace. No cookies are set here, and loadUrl
            // still goes on.
            e.printStackTrace();
        }

    }

    public void showLoadingView(boolean value, boolean showTwinkle) {
        logger.debug("showLoadingView, enable={}", value);
        if (value) {
            // showTwinkle picks the themed web-view background color; otherwise the overlay is
            // transparent.
            if (showTwinkle) {
                ColorPair color = ThemeManager.getInstance().getUiColor(ModeSymbolResources.SymbolColors.color_SYM_SAWebViewBG);
                mLoadingView.setBackgroundColor(color.background);
            } else {
                mLoadingView.setBackgroundColor(Color.TRANSPARENT);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The overlay is detached first because adding a view that already has a parent throws
            // IllegalStateException. Re-adding it also puts it last, so it is drawn over the web
            // view.
            if (mLoadingView.getParent() != null) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            addView(mLoadingView, layoutParams);
        } else {
            removeView(mLoadingView);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back press is never passed on.
        goBack();
        return true;
    }

    protected void goBack() {
        // The status callback is removed before navigating, so it is not left registered after
        // this view goes back.
        unregisterIdsCallback();
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    protected int getURLSubViewLayoutResource() {
        return AppResources.LayoutRes.layout_url_subview;
    }

    private void unregisterIdsCallback() {
        // Nulling the field makes a second call do nothing.
        if (mIDSConnectionStatusCallback != null) {
            TradeServiceHost.removeStatusCallback(mIDSConnectionStatusCallback);
            mIDSConnectionStatusCallback = null;
        }
    }
}
