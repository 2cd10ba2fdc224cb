/*
 * Fetches a page's favicon by loading the given URL in an off-screen WebView and handing the icon
 * to a callback. The constructor builds and configures the WebView and registers both clients.
 * load stores the key, URL and callback in fields that the icon handler reads later. The icon
 * handler is the only hook that delivers anything, so the callback runs only when the page
 * supplies an icon.
 */
package com.garnebex.djmodelauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebIconLoader {
	protected Context mContext = null;
	protected WebView mWebView = null;
	protected String mKey = null;
	protected String mUrl = null;
	protected Bitmap  mBitmap = null;
	protected IconCallback mCallback = null;

	private static final Logger logger = LoggerFactory.getLogger(WebIconLoader.class);

	public interface IconCallback {
		void onIconFetched(String key, String url, Bitmap icon);
	}

	public WebIconLoader(Context context) {
		mContext = context;

		mWebView = new WebView(mContext);
		ViewUtils.configureWebView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setBuiltInZoomControls(false); /* 不可放大縮小 */
		mWebView.getSettings().setSupportZoom(false);         /* 不可放大縮小 */
		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				logger.debug("onPageStarted {}", url);
			}

			// Returning false lets this WebView load the new URL itself, so a redirecting page
			// keeps loading here.
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				logger.debug("onPageFinished {}", url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				logger.debug("onReceivedTitle {}", title);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				logger.debug("onReceivedIcon {}", icon);
				// The callback is cleared after its first call, so one load reports at most one
				// icon. The WebView is then destroyed, which ends any further loading.
				mBitmap = icon;
				if(mCallback != null) {
					mCallback.onIconFetched(mKey, mUrl, mBitmap);
					mCallback = null;
				}
				mWebView.destroy();
			}
		});
	}

	/**
	 * The fields are set before the load starts because onReceivedIcon reads them when the icon
	 * arrives.
	 */
	public void load(String key, String url, IconCallback callback) {
		mKey = key;
		mUrl = url;
		mCallback = callback;
		WebViewReflector.loadUrl(mWebView, url);
	}

}
