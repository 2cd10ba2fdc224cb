/*
 * WebViewClient that ties WebView page events to the owning InAppWebView. Navigation requests
 * either load inside the WebView or go to mWebView.handleUrl with mode 0, 1 or 2. Start and finish
 * events show and hide the progress view and toggle the buttons. Load, HTTP and SSL errors are
 * stored by request URL in mReceivedErrors, and handlePageEvent later reports and clears them. The
 * isLoadingFinish and isRedirect flags carry redirect state from shouldOverrideUrlLoading to
 * onPageFinished. When mPostData holds a URL, shouldInterceptRequest replays a POST to that URL
 * with the view's custom headers.
 */
package com.garnebex.djappbase.widget.inappwebview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garnebex.djappbase.R;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.HttpStreamUtil;
import com.garnebex.djcoreview.widget.dialog3.AbstractInputDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import dj.util.DataOutputStreamUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppWebViewClient extends WebViewClient {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Read by almost every callback; the no-argument constructor leaves it null until setWebView
	 * is called.
	 */
	protected InAppWebView mWebView; 

	/**
	 * When true a recorded error opens a reload dialog; when false it is shown as a toast.
	 */
	protected boolean 	mAutoAlertForErrorRefresh = false; 
	/**
	 * When true the buttons are re-enabled after every finish or commit event, even for URLs that
	 * handlePageEvent ignores.
	 */
	protected boolean 	mAllowBtnKnock = false;
	protected long		errorPopupDelay = 100L;
	
	/**
	 * A navigation request that arrives while this is false is treated as a redirect.
	 */
	protected boolean isLoadingFinish = true;
	/**
	 * Set in shouldOverrideUrlLoading and cleared in onPageFinished.
	 */
	protected boolean isRedirect = false;
	
	

	enum PageEvent {
		onPageStarted, onPageFinished, onPageCommitVisible
	}

	
	/**
	 * Request URL to user-facing error message; the error callbacks fill it and handlePageEvent
	 * reads and empties it.
	 */
	private HashMap<String, String> mReceivedErrors = new HashMap<>();
	
	
	protected InAppWebViewClient() {
	}
	
	protected InAppWebViewClient(InAppWebView webView) {
		super();
		mWebView = webView;
	}
	
	/**
	 * A null view or URL counts as "", so only InAppWebView.isUrlAllowed decides in that case.
	 */
	boolean isCurrentUrl(WebView view, String url) {
		String currentUrl = view != null && view.getUrl() != null? view.getUrl(): "";
		return currentUrl.equalsIgnoreCase(url) || InAppWebView.isUrlAllowed(url);
	}
	
	void setWebView(InAppWebView webView) {
		mWebView = webView;
	}
	
	/**
	 * Returns false and does nothing for URLs that are neither current nor allowed. Finish and
	 * commit events refresh the title, hide the progress view and enable the buttons. Any error
	 * recorded for this exact URL is then reported once.
	 */
	protected boolean handlePageEvent(WebView view, String url, PageEvent temp) {
		
		if(isCurrentUrl(view, url)) {
			logger.debug("in-app {} {}", temp, url);
			if(temp == PageEvent.onPageFinished || temp == PageEvent.onPageCommitVisible) {
				mWebView.updateTitleFromPage(view, url);
				if (mWebView.enableProgressingState) {
					mWebView.mProgressing.setVisibility(View.INVISIBLE);
				}
				mWebView.setButtonState(true);
			}
			
			synchronized(this) {
				if(mReceivedErrors.containsKey(url)) {
					String err = mReceivedErrors.get(url);
					// Every stored error is dropped, including those for other URLs such as
					// subresources, so only one message is shown per event.
					mReceivedErrors.clear();
					// The static flag is shared by all views, so at most one error dialog is up at
					// a time; while one is open further errors are only logged.
					if(!InAppWebView.sAlertDialogShowing) {
						final Context context = view.getContext();
						
						if (mAutoAlertForErrorRefresh) {
							AbstractInputDialog alte = new TitleMessageDialog2(context)
									.setMessage(err).setMainAction(R.string.string_widget_inapp_webview_reload,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mWebView.reloadPage();
												}
											})
									.setOnDismissListener(
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													InAppWebView.sAlertDialogShowing = false;
												}
											});
							
							// With back history the second button goes back a page; otherwise it
							// closes the view.
							if(mWebView.hasBackHistory()) {
								alte.setSubAction(R.string.string_widget_inapp_webview_confirm_back, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mWebView.goBack();
									}
								});
							} else {
								alte.setSubAction(R.string.string_widget_inapp_webview_confirm_exit, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mWebView.closeView();
									}
								});
							}
							
							alte.show();
							// Reset by the dismiss listener above, which lets the next error open
							// a dialog again.
							InAppWebView.sAlertDialogShowing = true;
							
						} else {
							Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
						}
						
					} else {
						logger.info("checkPageState {} Received Error: {}", url, err);
					}
				}
			}
			// Clears the map on every current-URL event, even when no error matched this URL.
			mReceivedErrors.clear();
			
			return true;
		}
		return false;
	}
	
	
	protected boolean isSameHost(Uri url) {
		return mWebView.mBaseUrl != null && mWebView.mBaseUrl.getHost().equals(url.getHost());
	}
	
	/**
	 * Works only when the view has custom headers; otherwise, or on any exception, it returns null
	 * and the caller falls back to the default load. On success the connection stays open because
	 * the returned response streams its body.
	 */
	protected WebResourceResponse loadWithPost(String url, String postData) {
		HttpURLConnection urlConnection = null;
		try {
			if(mWebView.mReqHeaders != null && mWebView.mReqHeaders.size() != 0) {
				
				URL u = new URL(url);
				urlConnection = (HttpURLConnection) u.openConnection();
				
				
		        urlConnection.setDoInput(true);
		        urlConnection.setDoOutput(true);
		        urlConnection.setUseCaches(false);
		        urlConnection.setRequestMethod("POST");
		        
		        // Copying the keys to an array lets the loop read the map while it iterates.
		        String[] keys = mWebView.mReqHeaders.keySet().toArray(new String[]{});
				for(String key: keys) {
					urlConnection.setRequestProperty(key, mWebView.mReqHeaders.get(key));
				}
				
				/* output stream */
		        DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
		        
		        DataOutputStreamUtil.w_string(output, postData);
		        
		        // The body must be flushed and closed before the response content type and stream
		        // are read.
		        output.flush();
		        output.close();
		        
				String encoding = charsetOf(urlConnection.getContentType());
				// With no charset in the Content-Type header the body is read as UTF-8.
				encoding = encoding == null || encoding.isEmpty()? StandardCharsets.UTF_8.name(): encoding;
				return new WebResourceResponse("text/html", encoding, HttpStreamUtil.getConnectionStream(urlConnection));
			}
			
		} catch (Exception e) {
			logger.error("try Post {} with header fail {}", e);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Takes the first non-empty charset parameter, matched case-insensitively and with quotes
	 * removed; for example "text/html; Charset=\"utf-8\"" gives "utf-8". A missing header or
	 * parameter gives null.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					String cs = part.substring(8).trim().replace("\"", "");
					if (!cs.isEmpty()) {
						return cs;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(!isLoadingFinish) {
			isRedirect = true;
		}
		isLoadingFinish = false;
		logger.debug("in-app Url Loading {}", url);
		
		if(mWebView.mAllowRedirectIgnoreWhiteList && isRedirect) {
			return false;
		}
		return mWebView.handleUrl(url, 0);
	}
	
	@TargetApi(24)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		if(!isLoadingFinish) {
			isRedirect = true;
		}
		isLoadingFinish = false;
		Uri resReqUri = request.getUrl();
		
		String resUrl = resReqUri.toString();
		
		if(AppDebug.isLogEnabled()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				logger.debug("in-app Url Loading {} {} isRedirect={} allow redirect={}", resUrl, request.getMethod(), request.isRedirect(), mWebView.mAllowRedirectIgnoreWhiteList);
			} else {
				logger.debug("in-app Url Loading {} {} ", resUrl, request.getMethod());
			}
		}
			
		if(mWebView.mAllowRedirectIgnoreWhiteList) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (request.isRedirect()) {
					if(AppDebug.isLogEnabled()) {
						logger.debug("shouldOverrideUrlLoading - isRedirect={} isFormMainFrame={}\n req.url {}\n view.oriUrl {}\n view.url {}", request.isRedirect(), request.isForMainFrame(), request.getUrl().toString(), view.getOriginalUrl(), view.getUrl());
					}
					return false;
				}
			} else {
				if(isRedirect) {
					return false;
				}
			}
		}
		
		if(InAppWebView.isUrlAllowed(resUrl, true)) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if(AppDebug.isLogEnabled()) {
					logger.debug("shouldOverrideUrlLoading - isRedirect={} isFormMainFrame={}\n req.url {}\n view.oriUrl {}\n view.url {}", request.isRedirect(), request.isForMainFrame(), request.getUrl().toString(), view.getOriginalUrl(), view.getUrl());
				}
				if (request.isRedirect()) {
					return false;
				}
			} else {
				if(isRedirect) {
					return false;
				}
			}
			
			// Counted only for allowed navigations that are not redirects.
			mWebView.stepCount++;

			mWebView.mProgressing.setVisibility(View.VISIBLE);
			
			// Same-host requests are passed to handleUrl mode 1 only when custom headers exist, so
			// that call decides whether the WebView loads them; all other allowed requests load
			// directly.
			if(mWebView.mReqHeaders != null && mWebView.mReqHeaders.size() > 0 && isSameHost(resReqUri)) {
				return mWebView.handleUrl(resUrl, 1);
			} else {
				return false;
			}

		} else {
			
			mWebView.handleUrl(resUrl, 2);
			return true;
			
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Always marks the load unfinished, so a navigation request arriving before the finish
		// event is treated as a redirect.
		isLoadingFinish = false;
		if(isCurrentUrl(view, url)) {
			
			if(AppDebug.isLogEnabled()) {
				logger.debug("in-app onPageStarted {}", url);
			}
			
			if (mWebView.enableProgressingState) {
				mWebView.mProgressing.setVisibility(View.VISIBLE);
			}
			mWebView.setButtonState(false);
		}
		super.onPageStarted(view, url, favicon);
	}


	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onPageCommitVisible(WebView view, String url) {
		super.onPageCommitVisible(view, url);
		// A commit event is handled like a finish event, so the title and buttons update as soon
		// as the page first draws.
		handlePageEvent(view, url, PageEvent.onPageCommitVisible);
		if(mAllowBtnKnock) {
			mWebView.setButtonState(true);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// Without a redirect the load counts as finished. With one, isRedirect is cleared and the
		// load counts as finished only when the finished URL equals the view's current URL.
		if(!isRedirect) {
			isLoadingFinish = true;
		}

		if (!isLoadingFinish || isRedirect) {
			isRedirect = false;
		}

		if(!isLoadingFinish && view.getUrl() != null) {
			if (view.getUrl().equalsIgnoreCase(url)) {
				isLoadingFinish = true;
			}
		}
		
		// The flags are settled before the page event, which may show an error dialog.
		super.onPageFinished(view, url);
		
		handlePageEvent(view, url, PageEvent.onPageFinished);
		if(mAllowBtnKnock) {
			mWebView.setButtonState(true);
		}
		
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// The message includes the error description from M on and is generic before that. It is
		// stored under the request URL, which may be a subresource, and is shown only if a page
		// event later arrives for that same URL.
		String currentUrl = view != null? view.getUrl(): "";
		String temp = null;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Context context = view.getContext();
				temp = request.getUrl().toString();
				String err;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					logger.debug("in-app onReceivedError: {} {} {}", error.getErrorCode(), currentUrl, temp);
					err = context.getString(R.string.string_widget_inapp_webview_request_error, error.getDescription());
				} else {
					logger.debug("in-app onReceivedError: {} {}", currentUrl, temp);
					err = context.getString(R.string.string_widget_inapp_webview_bad_request);
				}

				mReceivedErrors.put(temp, err);
				logger.debug("in-app onReceivedError: {} {}", err, temp);
			} else {
				logger.debug("in-app onReceivedError: {} {} ", currentUrl, error.toString());
			}
		} catch (Exception e) {
			logger.warn("{} {} ", currentUrl, e);
			if(temp != null) {
				// If building the message failed, the exception text is stored for that URL
				// instead.
				mReceivedErrors.put(temp, e.getMessage());
			}
		} finally {
			// Runs on every path, so a failed load does not make the next navigation count as a
			// redirect.
			isLoadingFinish = true;
		}
		super.onReceivedError(view, request, error);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		String currentUrl = view != null? view.getUrl(): "";
		String temp = null;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Context context = view.getContext();
				temp = request.getUrl().toString();
				String err;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					logger.debug("in-app onReceivedHttpError: {} {} {}", errorResponse.getStatusCode(), currentUrl, temp);
					err = context.getString(R.string.string_widget_inapp_webview_request_error, String.valueOf(errorResponse.getStatusCode()));
				} else {
					logger.debug("in-app onReceivedHttpError: {} {}", currentUrl, temp);
					err = context.getString(R.string.string_widget_inapp_webview_bad_request);
				}
				
				mReceivedErrors.put(temp, err);
				logger.debug("in-app onReceivedHttpError: {} {}", err, temp);
			} else {
				logger.debug("in-app onReceivedHttpError: {} {} ", currentUrl, errorResponse);
			}
		} catch (Exception e) {
			logger.warn("{} {} ", currentUrl, e);
			if(temp != null) {
				mReceivedErrors.put(temp, e.getMessage());
			}
		}

		super.onReceivedHttpError(view, request, errorResponse);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

		String resUrl = null;
		String method = null;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			resUrl = request.getUrl().toString();
			method = request.getMethod();
			if(AppDebug.isLogEnabled() && (!"GET".equalsIgnoreCase(method))) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					logger.debug("in-app shouldInterceptRequest: {} mf({}) redirect({}) {} gesture({}) ", resUrl, request.isForMainFrame(), request.isRedirect(), method, request.hasGesture());
				} else {
					logger.debug("in-app shouldInterceptRequest: {} mf({}) {} gesture({}) ", resUrl, request.isForMainFrame(), method, request.hasGesture());
				}
				logger.debug("in-app shouldInterceptRequest: request - {} {}", resUrl, request.toString());
			}
		} else {
			logger.debug("in-app shouldInterceptRequest: view {} to request {} ", view, request);
		}
		
		if(resUrl != null && mWebView.mPostData != null && mWebView.mPostData.containsKey(resUrl)) {
			try {
				WebResourceResponse wrr;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "post".equalsIgnoreCase(request.getMethod()) ) {
					wrr = loadWithPost(resUrl, mWebView.mPostData.get(resUrl));
					if(wrr != null) {
						return wrr;
					}
				}
			}finally {
				// The entry is removed on every path, so each posted URL is intercepted at most
				// once; a GET to the same URL also consumes the entry without posting.
				mWebView.mPostData.remove(resUrl);
			}
		}
		
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		logger.debug("in-app onReceivedSslError: {}", error.getUrl());
		String temp = error.getUrl();
		String err = view.getContext().getString(R.string.string_widget_inapp_webview_request_error, error.toString());
		mReceivedErrors.put(temp, err);
		
		super.onReceivedSslError(view, handler, error);
	}

	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		logger.debug("in-app onRenderProcessGone: {}", detail.didCrash());
		return super.onRenderProcessGone(view, detail);
	}
}
