/*
 * Shows a system message web page under a themed title bar with a close button that dispatches
 * NAV_BACK. The constructor only inflates and configures the views and the WebView. A caller must
 * invoke loadSystemMsgPage to load anything. That method takes the web URL configured under key
 * "0" and fills in the market's web server, the user id and the app id. Any failure while building
 * the URL is caught and printed, so nothing is loaded.
 */
package com.garnebex.djcoreapp.controller.setting;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djdatasvc.net.ServerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemMsgView extends LinearLayout {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String TAG = this.getClass().getSimpleName();
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected ViewGroup mTitleLayout;
    protected XButton mCloseButton;
    protected UIFontTextView mTitle;
    protected WebView mWebView;

    /**
     * Theme colours are read once when the view is created; the title pair colours the bar and its
     * text, the list pair the body and the WebView.
     */
    protected ColorPair mTitleColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SettingTitle);
    protected ColorPair mListColorPair = mUITheme.getUiColor(AppResources.ColorRes.color_GEN_SystemSettingListBG);

    public SystemMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(AppResources.LayoutRes.layout_widget_system_msg_view);
    }

    private void setContentView(int layoutId){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        //set view
        mTitleLayout = (ViewGroup)findViewById(AppResources.IdRes.id_widget_system_msg_title_layout);
        mCloseButton = (XButton)findViewById(AppResources.IdRes.id_widget_system_msg_closebutton);
        mTitle = (UIFontTextView)findViewById(AppResources.IdRes.id_widget_system_msg_title);
        mWebView = (WebView)findViewById(AppResources.IdRes.id_widget_system_msg_webview);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandBus.dispatchCommandId(CommandId.NAV_BACK);
            }
        });

        //setting
        mTitleLayout.setBackgroundColor(mTitleColorPair.background);
        mTitle.setTextColor(mTitleColorPair.foreground);
        this.setBackgroundColor(mListColorPair.background);

        //Set WebView
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            // The WebView is drawn with a software layer on versions that support layer types.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The WebView gets the same background as the body so there is no colour break before
        // content loads.
        mWebView.setBackgroundColor(mListColorPair.background);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays a page out at its declared width and then
        // scales it to fit the view.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Zoom is off, and so are the built-in controls, so the fitted layout cannot be pinched
        // away.
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("{}, shouldOverrideUrlLoading, url={}", TAG, url);
                // Returning false lets the WebView load each link itself instead of handing it to
                // another app.
                return false;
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
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // After a load error the page is replaced with a blank one, so the WebView's own
                // error page is not left showing.
                WebViewReflector.loadUrl(mWebView, "about:blank");
            }
        });
    }

    private String getUserID() {
        UserSession vo = TradeAuthManager.getInstance().getUserInfo();
        // With no logged-in session the user id is empty, so the [UserId] token is removed from
        // the URL rather than filled.
        return vo != null ? vo.getJDUserID() : "";
    }

    public void loadSystemMsgPage() {
        try {
            // The template under key "0" is used; if that entry or its config is missing, the
            // dereference throws and the catch below ends the call.
            String url = BaseApp.getInstance().getWebURLConfig().mWebUrls.get("0").mUrl;
            // String.replace swaps every occurrence of each bracketed token, in the order server,
            // user id, then app id.
            url = url.replace("[HTMLSERVER]", ServerManager.getCurrentMarketServer().mWebServer)
                    .replace("[UserId]", this.getUserID())
                    .replace("[AppId]", AppContextHolder.getAppBuildInfo().getAppId());
            logger.debug("getSystemMsgPageURL, url: " + url);
            WebViewReflector.loadUrl(mWebView, url);
        } catch (Exception e) {
            // Any exception is only printed, so the WebView keeps whatever it showed before.
            e.printStackTrace();
        }
    }
}
