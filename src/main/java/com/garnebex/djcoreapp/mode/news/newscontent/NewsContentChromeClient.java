/*
 * Logs each JavaScript alert raised by the page at debug level and returns false, so the WebView
 * still handles the alert in its default way.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsContentChromeClient extends WebChromeClient {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		logger.debug("onJSAlert, url={}, message={}", url, message);
		return false;
	}
}
