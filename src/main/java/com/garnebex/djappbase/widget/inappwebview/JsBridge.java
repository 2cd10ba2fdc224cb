/*
 * Exposes a Java object to page JavaScript under mJsObjectName and lets scripts register a
 * callback name per event through onEvent. It also runs scripts back in a weakly held WebView.
 * attachTo only registers the interface; evaluateJs also needs setWebView.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garnebex.djcore.util.WebViewReflector;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class JsBridge {
    protected final String mJsObjectName;
    protected final HashMap<String, String> mJsEventRegister = new HashMap<>();
    private WeakReference<WebView> mWebView;

    public JsBridge(String objectName) {
        mJsObjectName = objectName;
    }

    public void attachTo(WebView webView) {
        WebViewReflector.addJsInterface(webView, this, mJsObjectName);
    }

    @JavascriptInterface
    public void onEvent(String name, String callback) {
        // A second registration for the same event name replaces the earlier callback.
        mJsEventRegister.put(name, callback);
    }

    void setWebView(WebView webView) {
        if (webView != null) {
            // Null is ignored, so an earlier view stays referenced. The weak reference lets the
            // view be collected, after which evaluateJs finds no view.
            mWebView = new WeakReference<>(webView);
        }
    }

    private WebView getWebView() {
        if (mWebView != null) {
            return mWebView.get();
        }

        return null;
    }

    protected final void evaluateJs(String script, ValueCallback<String> callback) {
        evaluateJavascript(getWebView(), script, callback);
    }

    public static void evaluateJavascript(WebView webView, String script, ValueCallback<String> callback) {
        if (webView != null) {
            // Before KitKat the script is loaded as a URL through WebViewReflector, and the
            // callback is never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, callback);
            } else {
                WebViewReflector.loadUrl(webView, script);
            }
        } else {
            // Without a view, a callback receives an error string instead of a result; with no
            // callback, the call throws.
            if (callback == null) {
                throw new NullPointerException("WebView not found");
            } else {
                callback.onReceiveValue("unable to find WebView to execute");
            }
        }
    }
}
