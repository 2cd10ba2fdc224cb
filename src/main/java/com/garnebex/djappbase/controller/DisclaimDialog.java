/*
 * Shows a disclaimer web page in a full-screen dialog and records whether the user agreed to it.
 * create() sets the layout first and then calls initViews, which wires the close button, the
 * version label and the WebView, and then loads the link. Agreement is detected when a JavaScript
 * alert fires while the last intercepted URL contains "S=1". In that case mUserAggred becomes true
 * and the dialog dismisses itself. The close button logs the user out before dismissing. The page
 * script can also close the dialog through the "xqmapi" bridge.
 */
package com.garnebex.djappbase.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisclaimDialog extends Dialog {
	private final static Logger logger = LoggerFactory.getLogger(DisclaimDialog.class);
	
	protected WebView mWebView;
	protected XButton mCloseButton;
	protected UIFontTextView mTitle;
	protected TextView mVersion;
	protected RelativeLayout mProgressLayout;
	protected int mPageLoadProgress = 0;
	
	
	/**
	 * Holds the last URL caught by shouldOverrideUrlLoading. It stays null until the page
	 * navigates, so an alert on the first loaded page never counts as agreement.
	 */
	protected String mCurrentUrl;
	protected String mWebLink;
	/**
	 * Only onJsAlert sets this, so isUserAgreed stays false when the dialog is closed by the
	 * button or the JavaScript callback.
	 */
	protected boolean mUserAggred = false;
	
	public boolean isUserAgreed() {
		return mUserAggred;
	}
	
	/**
	 * The constructor is private, so this is the way to build the dialog. setContentView must run
	 * before initViews because findViewById searches the layout it installs.
	 */
	public static DisclaimDialog create(Context context, String webLink){
		logger.debug("Disclaim WebUrl:{}", webLink);
		DisclaimDialog dialog = new DisclaimDialog(context, android.R.style.Theme_NoTitleBar);
		dialog.mWebLink = webLink;
		dialog.setContentView(R.layout.layout_disclaim);
		dialog.setCancelable(true);
		dialog.initViews();
		return dialog;
	}
	
	private DisclaimDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private void initViews(){
		mCloseButton = (XButton) findViewById(R.id.id_disclaim_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				try {
					// Logs out with the FromUser reason. Any exception is printed and swallowed,
					// so dismiss still runs.
					TradeAuthManager.getInstance2().logout(AccountListener.LogoutReason.FromUser);
				}catch (Exception e){
					e.printStackTrace();
				}			
				
				dismiss();
			}
		});
		mProgressLayout = (RelativeLayout) findViewById(R.id.id_disclaim_progress_layout);
		mTitle = (UIFontTextView) findViewById(R.id.id_disclaim_title);
		mVersion = (TextView) findViewById(R.id.id_disclaim_version);
		mVersion.setText(getContext().getText(R.string.ids_disclaim_version)+
					BaseApp.getInstance().getAppBuildInfo().mAppVer);
		mWebView = (WebView) findViewById(R.id.id_disclaim_webview);
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		// Clearing the cache and using LOAD_NO_CACHE make the disclaimer load from the network
		// each time the dialog opens.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Exposes JsCallback to page script under the name "xqmapi".
		WebViewReflector.addJsInterface(mWebView, new JsCallback(), "xqmapi");

		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Stores the URL so onJsAlert can look for "S=1". Returning true keeps the WebView
				// from handling the navigation itself, so the load goes through WebViewReflector.
				mCurrentUrl = url;
				WebViewReflector.loadUrl(view, url);
				
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {				
				// Only the finish of the starting link hides the progress layout. Later pages
				// leave it as it is.
				if (url.equals(mWebLink)) {
					mProgressLayout.setVisibility(View.INVISIBLE);
				}
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// For example, if the last intercepted URL ends in "?S=1", any alert marks the
				// user as agreed and closes the dialog. Otherwise returning false leaves the alert
				// to the default handling.
				if (mCurrentUrl != null && mCurrentUrl.contains("S=1")) {					
					mUserAggred = true;
					dismiss();
					return true;					
				} else {
					return false;
				}
			}
		});
		
		WebViewReflector.loadUrl(mWebView, mWebLink);	
	}

	/**
	 * Left empty so that the back key never closes the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Only the exact string "closedisclamer" dismisses the dialog. Any other value is ignored.
	 */
	private class JsCallback {

		@JavascriptInterface
		public void call(String strParam) {
			if (strParam.equals("closedisclamer")) {				
				dismiss();
			}
		}
	}
}
