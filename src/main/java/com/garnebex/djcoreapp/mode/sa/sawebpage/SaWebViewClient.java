/*
 * Handles navigation and load state for the SA WebView. Every navigation goes through handleUrl:
 * URLs without a query go to the system viewer, and query parameters select a callback (open a
 * symbol, switch list, open another SA view). A nopop flag marks the next page load to skip the
 * loading overlay. Page start hides the WebView and shows loading, page finish reveals it unless a
 * network error was flagged, and lookup, connect or timeout errors show a timeout message.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.sa.symbol2.SymbolSaLauncher;
import com.garnebex.djcoreview.view.StatusViewHelper;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import dj.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaWebViewClient extends WebViewClient {
	private static final Logger logger = LoggerFactory.getLogger(SaWebViewClient.class);

	public static final String EMPTY_URL = "about:blank";

	private static final String SPLIT_STRING_CALLBACK_PARAM_1 = "?";
	private static final String SPLIT_STRING_CALLBACK_PARAM_2 = "&";
	private static final String SPLIT_STRING_CALLBACK_PARAM_3 = "=";

	private static final String PARAMS_KEY_OP = "op";
	private static final String PARAMS_KEY_LIST_ID = "ListID";
	private static final String PARAMS_KEY_SYMBOL_ID = "SymbolID";
	private static final String PARAMS_KEY_SYMBOL_LIST = "symbolList";
	private static final String PARAMS_KEY_APIID = "APIID";
	private static final String PARAMS_KEY_NOPOP = "nopop";

	private static final String PARAMS_KEY_ST_SST = "stsst";

	// 點選個股，開啟個股SSP
	private static final int OP_WEB_SYMBOL_ID_1 = 1;
	// 輸入group id
	private static final int OP_WEB_SYMBOL_ID_2 = 2;
	// 開啟個股SA
	private static final int OP_WEB_SYMBOL_ID_3 = 3;

	/**
	 * Created in the constructor with the same listener; setModeWindowNotify keeps this handler
	 * and the client's own host in step.
	 */
	private SaWebPageCallback mISAWebViewEventHandler;
	private Context mContext;
	private ModeWindowListener mModeWindowNotify;
	private StockDetail mSymbolInfo;
	private StatusViewHelper mStatusViewController;
	/**
	 * Set by onReceivedError and reset at each onPageFinished, so one failed load does not block
	 * the next.
	 */
	private boolean mWebViewIsError = false;
	// 當回傳網址有帶 &nopop 參數，判斷為 true
	private boolean mIsNOPOPUrl = false;

	/**
	 * The symbol, list and source values set from outside are used only when op 3 opens another SA
	 * view.
	 */
	private String mListID = "";
	private String mSymbolChangeSrc = "";

	public SaWebViewClient(Context context, ModeWindowListener listener, StatusViewHelper status, SaApi.SaSource saSouce) {
		mStatusViewController = status;
		mContext = context;
		mModeWindowNotify = listener;
		mISAWebViewEventHandler = new SaWebEventHandler(listener, saSouce);
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Both overloads funnel into handleUrl; true stops the WebView from loading the URL, false
		// lets it load.
		return handleUrl(url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		//processing callback for >= android7
		return handleUrl(request.getUrl().toString());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		// A nopop load keeps the current content visible, with no loading overlay.
		if (mIsNOPOPUrl == true) return;
		
		if (mStatusViewController != null) {
			mStatusViewController.hideAll();
			mStatusViewController.showLoading();
		}

		view.setVisibility(View.INVISIBLE);
		logger.info("onPageStarted：{} 開始載入 url：{}", BaseApp.getInstance().getDataSource(), url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mWebViewIsError == false) {
			// Content is shown only when the load reached 100 percent and a status helper exists;
			// otherwise the view stays invisible.
			int progress = view.getProgress();
			if (progress == 100) {
				// 表示可以顯示內容
				if (mStatusViewController != null) {
					mStatusViewController.hideAll();
					view.setVisibility(View.VISIBLE);
					logger.info("onPageFinished：{} 載入完成 url：{}", BaseApp.getInstance().getDataSource(), url);
				}
			}
		}
		mWebViewIsError = false;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only these three network errors show the message and flag the load; any other code lets
		// the page finish normally.
		switch (errorCode) {
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_TIMEOUT:
			mStatusViewController.showError(mContext.getString(AppResources.StringRes.string_sa_webview_client_time_out));
			mWebViewIsError = true;
			break;
		default:
			break;
		}
	}

	public void setSymbolInfo(StockDetail symbolInfo) {
		mSymbolInfo = symbolInfo;
	}

	public void setListId(String listId) {
		mListID = listId;
	}

	public void setSymbolChangeSrc(String exchs) {
		mSymbolChangeSrc = exchs;
	}

	public void setModeWindowNotify(ModeWindowListener modeWindowNotify){
		mModeWindowNotify = modeWindowNotify;
		mISAWebViewEventHandler.setModeHost(modeWindowNotify);
	}

	private boolean handleUrl(String url) {
		// The text between the first and second "?" is parsed as the query; for example,
		// "x?op=1&SymbolID=A" yields op 1 and opens symbol A.
		String[] a = url.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_1));
		logger.debug("WebViewCallBackUrl = {}", url);
		if (a.length > 1) {
			Map<String, String> paramsMap = parseQuery(a[1]);
			if (paramsMap.containsKey(PARAMS_KEY_OP) && (StringUtil.fastParseInt(paramsMap.get(PARAMS_KEY_OP)) == OP_WEB_SYMBOL_ID_1)) {
				mISAWebViewEventHandler.openWebPage(mContext, paramsMap.get(PARAMS_KEY_SYMBOL_ID), paramsMap.get(PARAMS_KEY_SYMBOL_LIST));
				mIsNOPOPUrl = false;
				return true;
			} else if (paramsMap.containsKey(PARAMS_KEY_OP) && (StringUtil.fastParseInt(paramsMap.get(PARAMS_KEY_OP)) == OP_WEB_SYMBOL_ID_2)) {
				mISAWebViewEventHandler.setUrl(paramsMap.get(PARAMS_KEY_LIST_ID));
				mIsNOPOPUrl = false;
				return true;
			} else if (paramsMap.containsKey(PARAMS_KEY_OP) && (StringUtil.fastParseInt(paramsMap.get(PARAMS_KEY_OP)) == OP_WEB_SYMBOL_ID_3)) {
				String apiID = paramsMap.get(PARAMS_KEY_APIID);
				SymbolSaLauncher.openSymbolSaView(this, mModeWindowNotify, apiID, mSymbolInfo,
						mListID, mSymbolChangeSrc, true);
				mIsNOPOPUrl = false;
				return true;
			} else if (paramsMap.containsKey(PARAMS_KEY_NOPOP)) {
				// nopop=true only sets the flag; it stays set until a later callback or external
				// URL clears it.
				String jumpToSymbolSa = paramsMap.get(PARAMS_KEY_NOPOP);
				if (jumpToSymbolSa != null && jumpToSymbolSa.equalsIgnoreCase("true")) {
					mIsNOPOPUrl = true;
				}
			}
			// Unmatched queries, including nopop, return false so the WebView loads the URL
			// itself.
			return false;
		} else {
			// Any URL with no "?" is sent to the system as ACTION_VIEW; if no app can handle it,
			// the URL is logged and dropped.
			Uri uri = Uri.parse(url);
			// 有可能輸入第三方url
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				logger.warn("No activity to view url：{}", url, e);
			}
			mIsNOPOPUrl = false;
			return true;
		}
	}

	private Map<String, String> parseQuery(String url){
		// Splits on "&" and keeps only pieces that split into exactly two parts on "=". A bare
		// key, an empty value or a value containing "=" is dropped. Values are not URL-decoded,
		// and a repeated key keeps its last value.
		Map<String, String> map = new HashMap<>();
		if (url != null) {
			String[] queryString = url.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_2));
			for (String key : queryString) {
				String[] splitKey = key.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_3));
				if (splitKey.length == 2) {
					map.put(splitKey[0], splitKey[1]);
				}
			}
		}
		return map;
	}
}
