/*
 * Invokes five WebView methods through Method objects looked up once in a static initializer:
 * loadUrl with and without headers, adding and removing a JavaScript interface, and
 * evaluateJavascript. Each wrapper logs and swallows any exception and returns the same WebView,
 * so calls can be chained and a failure never reaches the caller.
 */
package com.garnebex.djcore.util;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewReflector
{
    private static final Logger logger = LoggerFactory.getLogger(WebViewReflector.class);

    private static Method loadUrlMethod = null;
    private static Method loadUrlWithHeadersMethod = null;
    private static Method addJsInterfaceMethod = null;
    private static Method removeJsInterfaceMethod = null;
    private static Method evaluateJsMethod = null;

    static
    {
        // All five lookups share one try block, so if one fails, it and every lookup after it stay
        // null and their wrappers only log; a failure at evaluateJavascript leaves only evaluateJs
        // affected.
        try
        {
            loadUrlMethod = WebView.class.getMethod("loadUrl", String.class);
            loadUrlWithHeadersMethod = WebView.class.getMethod("loadUrl", String.class, Map.class);
            addJsInterfaceMethod = WebView.class.getMethod("addJavascriptInterface", Object.class, String.class);
            removeJsInterfaceMethod = WebView.class.getMethod("removeJavascriptInterface", String.class);
            evaluateJsMethod = WebView.class.getMethod("evaluateJavascript", String.class, ValueCallback.class);
        }
        catch (Exception ex)
        {
            logger.error("{}", ex.getLocalizedMessage());
        }
    }

    public static WebView loadUrl(WebView webView, String sUrl)
    {
        try
        {
            loadUrlMethod.invoke(webView, sUrl);
        }
        catch (Exception ex)
        {
            logger.error("lu {}", ex.getLocalizedMessage());
        }

        return webView;
    }

    public static WebView loadUrlWithHeaders(WebView webView, String sUrl, Map headers)
    {
        try
        {
            loadUrlWithHeadersMethod.invoke(webView, sUrl, headers);
        }
        catch (Exception ex)
        {
            logger.error("lu {}", ex.getLocalizedMessage());
        }

        return webView;
    }

    public static WebView addJsInterface(WebView webView, Object arg, String name)
    {
        try
        {
            addJsInterfaceMethod.invoke(webView, arg, name);
        }
        catch (Exception ex)
        {
            logger.error("lu {}", ex.getLocalizedMessage());
        }

        return webView;
    }

    public static WebView removeJsInterface(WebView webView, String name)
    {
        try
        {
            removeJsInterfaceMethod.invoke(webView, name);
        }
        catch (Exception ex)
        {
            logger.error("rjsi {}", ex.getLocalizedMessage());
        }

        return webView;
    }

    /**
     * callback is typed Object but must be a ValueCallback or null; anything else makes invoke
     * throw IllegalArgumentException, which is logged.
     */
    public static WebView evaluateJs(WebView webView, String js, Object callback)
    {
        try
        {
            evaluateJsMethod.invoke(webView, js, callback);
        }
        catch (Exception ex)
        {
            logger.error("evaluatejs {}", ex.getLocalizedMessage());
        }

        return webView;
    }

}
