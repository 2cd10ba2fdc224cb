/*
 * Callback interface taking URL strings, script URLs and parsed UrlCommand requests, plus a
 * readiness notification.
 */
package com.garnebex.djappbase.widget.inappwebview;

import com.garnebex.djcore.util.UrlCommand;

public interface InAppCallback {
	void handleUrl(String urlString);
	void handleScript(String url);
	void handleRequest(UrlCommand request);
	void notifyReady();
}
