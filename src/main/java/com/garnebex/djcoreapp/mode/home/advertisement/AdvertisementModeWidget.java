/*
 * Shows an advertisement in a WebView on the home screen, either by loading a configured page
 * directly or by rotating banner items built into small HTML pages. createWidgetView builds and
 * configures the WebView and reads the advertisement config. onVisible and a Refresh action then
 * call updateShield, which resolves the source URL (falling back to the broker config AdLink) and
 * either loads it or passes it to HomeAdMode.loadBanner. setADData turns banner items into pages
 * and posts a runnable that cycles them through WebView history. mAd is shared by setADData, that
 * runnable and onInVisible, and replacing or nulling it ends a running cycle.
 */
package com.garnebex.djcoreapp.mode.home.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoreapp.mode.config.advertisement.AdvertisementConfig;
import com.garnebex.djcoreapp.mode.home.HomeModeBottomTabView;
import com.garnebex.djcoreapp.mode.home.banner.BannerResponse;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidget;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;
import com.garnebex.djmodelauncher.widget.AutoResizeWebView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 固定廣告模式
 * */
public class AdvertisementModeWidget extends HomeWidgetMode implements HomeWidget {

    private static final Logger logger = LoggerFactory.getLogger(AdvertisementModeWidget.class);

    /**
     * Starts empty, so the first updateShield looks up the broker AdLink; once set, the value is
     * kept for later calls. The error callbacks compare failing URLs against it, so only a failure
     * of this main URL hides the widget.
     */
    protected String mUrl = "";
    protected AutoResizeWebView mWebView;
    protected View mProgress;
    protected HomeModeBottomTabView mTab;

    /**
     * Set only in createWidgetView; updateShield and the rotation runnable read it, so they need
     * the view to be created first.
     */
    protected AdvertisementConfig mConfig;
    /**
     * When true, a missing URL, a failed main-page load or an empty banner set makes the widget
     * GONE. createWidgetView overwrites it with the config's mHiddenInBad.
     */
    protected boolean mHideByEmpty = true;
    /**
     * True for one second after a link is handled; any page navigation in that window is swallowed
     * without notifying the host.
     */
    protected boolean mCatchTouch = false;

    public AdvertisementModeWidget(Context context) {
        super(context);
        setWidget(this);
    }

    @Override
    protected View createWidgetView(LayoutInflater inflater) {

        View contentView = inflater.inflate(AppResources.LayoutRes.layout_mode_advertisement, mWidgetContainer, false);

        mWebView = contentView.findViewById(AppResources.IdRes.id_mode_advertisement_webview);
        mProgress = contentView.findViewById(AppResources.IdRes.id_mode_advertisement_progress);
        mTab = contentView.findViewById(AppResources.IdRes.id_mode_advertisement_tab);

        ViewUtils.initWebView(mWebView);
        WebSettings setting = mWebView.getSettings();

        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Always returns true, so the WebView never navigates on its own. djcmd URLs go to the
            // host as Command, http and https as OpenBrowser, and any other scheme is dropped. The
            // lock is set before the null check, so even an empty URL starts the one-second
            // window.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("shouldOverrideUrlLoading {}", url);

                if (AdvertisementModeWidget.this.mCatchTouch) {
                    return true;
                }
                setCatchTouch(true);

                if (url != null && !url.isEmpty()) {
                    UrlCommand command = UrlParser.parseUrl(url);
                    if (UrlScheme.DJCMD == command.mScheme) {
                        mHost.onModeWindowNotify(AdvertisementModeWidget.this, ModeAction.Command, null, url);
                    } else if (UrlScheme.HTTP == command.mScheme ||
                            UrlScheme.HTTPS == command.mScheme) {
                        mHost.onModeWindowNotify(AdvertisementModeWidget.this, ModeAction.OpenBrowser, null, url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner that updateShield showed; this runs for every finished page,
                // including generated banner pages.
                AdvertisementModeWidget.this.mProgress.setVisibility(View.GONE);
            }

            // Only an error on mUrl itself hides the widget; errors on sub-resources are just
            // logged.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String requestUrl = request.getUrl().toString();
                if (AdvertisementModeWidget.this.mUrl.equals(requestUrl)) {
                    hideIfEmpty();
                }
                logger.error("onReceivedHttpError {} {}", request.getUrl(), errorResponse.getStatusCode());
            }

            // Older callback form; it applies the same main-URL rule as the request-based overload
            // below.
            @Override
            @Deprecated
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AdvertisementModeWidget.this.mUrl.equals(failingUrl)) {
                    hideIfEmpty();
                }
                logger.error("onReceivedError {} {}", failingUrl, errorCode);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String requestUrl = request.getUrl().toString();
                if (AdvertisementModeWidget.this.mUrl.equals(requestUrl)) {
                    hideIfEmpty();
                }
                logger.error("onReceivedError {} {}", request.getUrl(), error.getErrorCode());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        // The config sets the fixed WebView size and decides whether failures hide the widget.
        mConfig = XtmUIConfig.getXtmUIConfig()
                .mAdvertisementModeConfig;
        mWebView.mWidth = mConfig.mWebViewWidth;
        mWebView.mHeight = mConfig.mWebViewHeight;
        mHideByEmpty = mConfig.mHiddenInBad;

        if(AppDebug.isLogEnabled()) {
            logger.debug(" AdvertisementModeConfig - Interval={}, HiddenInBad={} ",
                    mConfig.mInterval,
                    mConfig.mHiddenInBad
            );
        }
        return contentView;
    }

    /**
     * Scans the broker URL entries for the key "AdLink" and returns the first match, so with
     * duplicate keys the earliest wins. It returns null when the cache, its urls, the list or a
     * match is missing.
     */
    private String getBrokerConfigADLink(){
        String result = null;
        BrokerConfiguration configuration = TradeDataManager.getInstance().getTradeCache();

        if(configuration != null && configuration.urls != null && configuration.urls.urlList != null) {

            for (UrlConfig.UrlEntry entry : configuration.urls.urlList) {
                if ("AdLink".equals(entry.key)) {
                    if(AppDebug.isLogEnabled()) {
                        logger.debug("find ADLink from Broker Config {} ", entry.value);
                    }
                    result = entry.value;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Makes the widget and spinner visible before deciding what to load, so a missing URL can hide
     * the widget again within the same call.
     */
    protected void updateShield(){
        logger.debug("loadUrl - ");
        if (this.getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mProgress.setVisibility(View.VISIBLE);

        // The broker lookup runs only while mUrl is empty, so a missing AdLink is retried on every
        // call, while a found one is cached.
        if(DjHelper.isNullOrEmpty(mUrl)) {
            // fetch url from BrokerConfig
            mUrl = getBrokerConfigADLink();
        }

        if(DjHelper.isNullOrEmpty(mUrl)) {
            logger.warn("unable to load AD source URL from config! {}, hide if bad {}", mUrl, mHideByEmpty);
            if( mHideByEmpty ) {
                setVisibility(View.GONE);
            }
        } else {
            // In direct mode the URL is loaded as a page and the tab strip is hidden; otherwise
            // the URL is handed to the banner loader.
            if(mConfig.isDirectUrl) {
                // direct load html
                if( !DjHelper.isNullOrEmpty(mUrl) ) {
                    mWebView.loadUrl(mUrl);
                } else {
                    hideIfEmpty();
                }
                mTab.setVisibility(View.GONE);
            } else {
                HomeAdMode.loadBanner(mUrl);
            }
        }
    }

    /**
     * Builds one standalone HTML page per banner item. With null data, ad stays null and only the
     * final hide check runs.
     */
    protected void setADData(List<BannerResponse.BannerItem> data){

        String[] ad = null;
        if(data != null){
            ad = new String[data.size()];

            // This is a String.format pattern: %% becomes a literal percent for height:100%. The
            // first %s fills the link href and the second fills the img src.
            String c =  "<!DOCTYPE html><html>"
                    .concat("<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .concat("<style>html,body{ margin:0; height:100%%; } img{ display:inline; width:100%%; height:100%%; object-fit: fill;};  </style>")
                    .concat("</head>")
                    .concat("<body><a href='%s'><img src='%s' /></a></body></html>")
            ;

            for(int i = 0 ; i < ad.length ; i++){
                BannerResponse.BannerItem item = data.get(i);
                // The href comes from imageUrl and the src from imagePath, both HTML-escaped so a
                // quote cannot close the single-quoted attribute. A null value is formatted as the
                // text "null".
                ad[i] = String.format(c, encodeAttribute(item.imageUrl), encodeAttribute(item.imagePath));
                if(AppDebug.isLogEnabled()) {
                    logger.debug(" setADData - ad[{}]={} {} {}", i, ad[i], item.imageUrl, item.imagePath);
                }
            }
        }

        // Only a non-empty array replaces mAd; an empty list leaves any earlier mAd in place.
        if(ad != null && ad.length > 0){
            mAd = ad;
            // The runnable keeps its own snapshot of the pages and a step counter idx. The first
            // run is posted to the main thread, and later runs are rescheduled on the WebView.
            MainThread.post(new Runnable() {

                int idx = 0;
                String[] ad = AdvertisementModeWidget.this.mAd;
                @Override
                public void run() {

                    // On the first step, history is cleared so that the back/forward list holds
                    // only the ad pages in load order.
                    if(idx == 0) {
                        AdvertisementModeWidget.this.mWebView.clearHistory();
                        AdvertisementModeWidget.this.mTab.setVisibility(View.VISIBLE);
                        AdvertisementModeWidget.this.mTab.setTabCount(ad.length);
                    }

                    // Array equals is identity. A newer setADData or onInVisible setting mAd to
                    // null makes this runnable return without reposting, ending its rotation.
                    if(!ad.equals(AdvertisementModeWidget.this.mAd)){
                        if(AppDebug.isLogEnabled()) {
                            logger.debug("setADData - data changed end of this runnable {} ", idx);
                        }
                        return;
                    }

                    // The first n steps load each page with loadData, building history; after that
                    // the code moves through history instead of reloading. Example with 3 ads: idx
                    // 0 to 2 load ad[0] to ad[2]. At idx 3, i is 0 and n is 0 minus 2, which is
                    // -2, so it jumps back to ad[0]. idx 4 and 5 go forward to ad[1] and ad[2],
                    // and idx 6 jumps back -2 again.
                    if(ad.length > 1) {
                        // play ad when ad count > 1
                        if(idx > 0 && idx >= ad.length) {
                            // i - (n - 1)
                            int i = idx % ad.length;
                            if(i == 0) {
                                int n = i - (ad.length - 1);
                                // back n step
                                AdvertisementModeWidget.this.mWebView.goBackOrForward(n);
                            } else {
                                AdvertisementModeWidget.this.mWebView.goForward();
                            }

                            AdvertisementModeWidget.this.mTab.selectTab(idx % ad.length);
                            idx++;
                        } else {
                            if(AppDebug.isLogEnabled()) {
                                logger.debug(" setADData - {} play ad[{}] ", AdvertisementModeWidget.this.mWebView.canGoBack(), idx);
                            }
                            AdvertisementModeWidget.this.mTab.selectTab(idx);
                            AdvertisementModeWidget.this.mWebView.loadData(ad[idx++], "text/html", "utf8");
                        }

                        // Reposted every mInterval milliseconds on the WebView's handler until mAd
                        // changes.
                        AdvertisementModeWidget.this.mWebView.postDelayed(this, AdvertisementModeWidget.this.mConfig.mInterval);
                    } else if(ad.length == 1) {
                        if (AppDebug.isLogEnabled()) {
                            logger.debug(" setADData - play ad[0] ");
                        }
                        AdvertisementModeWidget.this.mTab.selectTab(0);
                        AdvertisementModeWidget.this.mWebView.loadData(ad[0], "text/html", "utf8");
                    }
                }
            });
        }

        // Hides the widget only when no pages were ever set, such as null or empty data while mAd
        // is still null.
        if(this.mAd == null || this.mAd.length == 0) {
            hideIfEmpty();
        }
    }

    /**
     * Null passes through unchanged; other text is escaped for use inside HTML.
     */
    private static String encodeAttribute(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private void hideIfEmpty(){
        if( mHideByEmpty ) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Setting true posts a 1000 ms reset on this view. Earlier resets are not cancelled, so an
     * older timer can clear a newer lock early.
     */
    private void setCatchTouch(boolean catchTouch){
        mCatchTouch = catchTouch;
        if(catchTouch) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCatchTouch(false);
                }
            }, 1000);
        }
    }

    /**
     * Returns early until the view has been created. Otherwise the ad is reloaded on every show
     * and any pending link lock is cleared.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if(mView == null) {
            return;
        }

        updateShield();

        if(mCatchTouch){
            setCatchTouch(false);
        }
    }

    /**
     * Nulling mAd makes a running rotation stop at its next tick.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();
        mAd = null;
    }

    /**
     * The current banner page array, compared by identity in the rotation runnable.
     */
    String[] mAd;
    @Override
    protected Object onAction(ModeEvent event, Object s, List<?> p, Object r) {

        Object result = super.onAction(event, s, p, r);
        switch (event) {
            // A Refresh event reloads the ad, while refresh() itself does nothing.
            case Refresh:
                updateShield();
                break;
        }

        return result;
    }

    /**
     * Empty clients are swapped in before destroy, so late WebView callbacks do not reach this
     * widget's fields.
     */
    @Override
    protected void onDestroy() {
        mWebView.setWebViewClient(EmptyViews.EMPTY_WEBVIEW_CLIENT);
        mWebView.setWebChromeClient(EmptyViews.EMPTY_WEB_CHROME_CLIENT);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActive(boolean byUser, boolean isVisible) {
        super.onActive(byUser, isVisible);
    }

    @Override
    public void refresh() {
    }

    /**
     * Always reports data. Emptiness is handled by hiding the widget through hideIfEmpty instead.
     */
    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public HomeModeType getHomeModeID() {
        return HomeModeType.AdvertisementMode;
    }

    @Override
    public boolean supportsEmptyView() {
        return false;
    }

    @Override
    public boolean usesCustomTitleBar() {
        return true;
    }

    @Override
    public boolean isQuoteWidget() {
        return false;
    }

    @Override
    public void onQuoteTableUpdate(String stockCode, QuoteTable xqTable) {

    }

    @Override
    public String getMoreCmd() {
        return null;
    }

    @Override
    public String getMoreDisplayText() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * No quote fields are requested, because this widget does not show quotes.
     */
    @Override
    public int[] getCalculateFieldID() {
        return new int[0];
    }

    /**
     * Ignored, because this widget registers itself through setWidget in the constructor.
     */
    @Override
    public void setMode(HomeWidgetMode widget) {}

    @Override
    public void setHideCustomTitleBar(boolean show) {

    }
}
