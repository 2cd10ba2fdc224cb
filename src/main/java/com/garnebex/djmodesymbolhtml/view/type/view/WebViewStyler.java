/*
 * Applies the module's shared WebView setup: common setup from ViewUtils, the themed background
 * color, no overscroll effect, and settings for scripts, storage and layout.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djmodesymbolhtml.ModuleResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewStyler {
    private static final Logger logger = LoggerFactory.getLogger(WebViewStyler.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected static final int WEBVIEW_BACKGROUND_COLOR = ModuleResources.SymbolColors.color_SYM_SAWebViewBG;

    public static void applyWebViewSettings(WebView webView){

        if(webView == null){
            return;
        }
        logger.info("WebView Agent: {}", webView.getSettings().getUserAgentString());

        ViewUtils.setupWebView(webView);
        // Uses the foreground part of the theme's color entry as the background.
        webView.setBackgroundColor(mUITheme.getUiColor(WEBVIEW_BACKGROUND_COLOR).foreground);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        WebSettings settings = webView.getSettings();
        // Fixing text zoom at 100 percent keeps page text from following the system font scale.
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // Scrollbars overlay the content at the edge and fade when idle.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
    }
}
