/*
 * Builds an "about" panel with a title bar, a close button, a version line and a WebView. The
 * WebView shows either the URL that BrokerFilters returns for "AboutLink" or, when that is null or
 * empty, the bundled "About" file decoded as UTF-8 HTML. The constructor only inflates the layout
 * and sets up colours, WebView settings and the WebView client through setContentView. Nothing is
 * loaded until loadAbout is called, and loadAbout needs setContentView to have run so that
 * mVersion and mWebView exist. The close button sends NAV_BACK on CommandBus.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import dj.util.Charsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAboutView extends LinearLayout {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so every instance shares the one theme instance that is fetched when the class
     * loads; both colour pairs below are read from it.
     */
    private static ThemeManager mUITheme  = ThemeManager.getInstance();
    protected static final int ID_SYSTEM_ABOUT_CLOSE_BUTTON     = AppResources.IdRes.id_widget_system_about_closebutton;
    protected static final int ID_SYSTEM_ABOUT_TITLE_LAYOUT     = AppResources.IdRes.id_widget_system_about_title_layout;
    protected static final int ID_SYSTEM_ABOUT_TITLE            = AppResources.IdRes.id_widget_system_about_title;
    protected static final int ID_SYSTEM_ABOUT_VERSION          = AppResources.IdRes.id_widget_system_about_version;
    protected static final int ID_SYSTEM_ABOUT_WEBVIEW          = AppResources.IdRes.id_widget_system_about_webview;
    protected static final int LAYOUT_SYSTEM_ABOUT_VIEW         = AppResources.LayoutRes.layout_widget_system_about_view;

    protected XButton mCloseButton;
    protected ViewGroup mTitleLayout;
    protected UIFontTextView mTitle;
    protected UIFontTextView mVersion;
    protected WebView mWebView;

    /**
     * Field initialisers run after super() but before the constructor body, so both colour pairs
     * are already set when the constructor calls setContentView.
     */
    protected ColorPair mTitleColorPair  = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SettingTitle);
    protected ColorPair mListColorPair  = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SystemSettingListBG);

    protected boolean mIsFirstLoadAnnounce = true;

    public SystemAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(LAYOUT_SYSTEM_ABOUT_VIEW);
    }

    /**
     * Call this each time the panel should be refilled; the version text is rebuilt on every call.
     */
    public void loadAbout() {
        mIsFirstLoadAnnounce = true;
        // The localised label and the app version are joined with no separator, so any spacing has
        // to be part of the label resource.
        mVersion.setText(getContext().getResources().getString(AppResources.StringRes.about_version) + AppContextHolder.getInstance().getAppVersion());

        String url = BrokerFilters.getUrl("AboutLink");
        // A configured link takes priority, and the bundled file is only a fallback when the link
        // is missing.
        if (DjHelper.isNullOrEmpty(url)) {
            byte[] data = BaseApp.getInstance().getBundleManager().readFile("About");
            // If the bundle has no "About" file, nothing is loaded and the WebView keeps whatever
            // it showed before.
            if (data != null) {
                String html = new String(data, Charsets.UTF_8);
                // The base and history URLs are empty, and the MIME type comes from
                // ContentType.HTML, which matches the UTF-8 decode above.
                mWebView.loadDataWithBaseURL("", html, ContentType.HTML.getMimeType(), "UTF-8", "");
            }
        } else {
            WebViewReflector.loadUrl(mWebView, url);
        }
    }

    /**
     * Inflates the resource with this view as its parent, so the views can be found directly with
     * findViewById; every field used later is assigned here.
     */
    private void setContentView(int resourceId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( resourceId, this );
        mTitleLayout  = (ViewGroup) findViewById( ID_SYSTEM_ABOUT_TITLE_LAYOUT );
        mCloseButton  = (XButton) findViewById( ID_SYSTEM_ABOUT_CLOSE_BUTTON );
        mTitle        = (UIFontTextView) findViewById( ID_SYSTEM_ABOUT_TITLE );
        mVersion      = (UIFontTextView) findViewById( ID_SYSTEM_ABOUT_VERSION );
        mWebView      = (WebView) findViewById( ID_SYSTEM_ABOUT_WEBVIEW );

        // onClick
        mCloseButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandBus.dispatchCommandId(CommandId.NAV_BACK);
            }
        });

        //初始化顏色
        mTitleLayout.setBackgroundColor(mTitleColorPair.background);
        mTitle.setTextColor(mTitleColorPair.foreground);
        setBackgroundColor(mListColorPair.background);
        mVersion.setBackgroundColor(mListColorPair.background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for the WebView on API 11 and later.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setBackgroundColor(mListColorPair.background);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport, overview mode and pinch zoom are turned on together, while the on-screen
        // zoom buttons stay hidden.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UserSession sessionInfo = TradeAuthManager.getInstance2().getUserInfo();
                if (sessionInfo == null) return false;

                String disClaimerHelp = sessionInfo.getDisClaimerHelp();
                if (disClaimerHelp == null || disClaimerHelp.isEmpty() == true) return false;
                WebViewReflector.loadUrl(mWebView, disClaimerHelp);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // After the default handling, the failed page is replaced with about:blank.
                WebViewReflector.loadUrl(mWebView, "about:blank");
            }
        });
    }

}
