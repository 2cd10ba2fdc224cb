/*
 * Shows the HTML page for a stock's selected mode in a WebView, with a loading overlay on top and
 * a no-mode view when there is nothing to show. Callers set the data helper, the listeners and the
 * symbol, call initialize() once, then drive loads through refresh(), setModeId() or
 * updateModeList(). The WebViewClient treats the first intercepted navigation as a page load and
 * later ones as callbacks, chosen by the "op" query value. Several loading flags, shared by the
 * client and the public methods, decide when the overlay is removed. The SAApi bridge lets page
 * script read and change the user's alert subscriptions.
 */
package com.garnebex.djmodesymbolhtml.view.type.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UiConfigBase;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djmodesymbolhtml.view.modegroup.ModeGroupSource;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import dj.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAViewV2 extends RelativeLayout {
	
	private static final Logger logger = LoggerFactory.getLogger(SAViewV2.class);
	
	private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	/**
	 * Loaded before each real page to clear the old one; onPageStarted and onPageFinished skip it
	 * so it never affects the loading flags.
	 */
	public static final String	EMPTY_URL									    = "about:blank";
	
	/**
	 * Matched against the parsed "op" query value in handleUrlLoading; each matching branch
	 * returns true, which cancels the WebView's own navigation.
	 */
	private static final int OP_WEB_SYMBOL_ID = 0x1;
	private static final int OP_WEB_LIST_ID = 0x2;
	private static final int OP_WEB_APIID = 0x3;

	private static final String PARAMS_KEY_OP = "op";
	
	private static final String PARAMS_KEY_SYMBOL_ID = "SymbolID";
	
	private static final String PARAMS_KEY_LIST_ID = "ListID";
	
	private static final String PARAMS_KEY_APIID = "APIID";
	
	/**
	 * When a callback URL with no "op" has nopop=true (any letter case), handleUrlLoading returns
	 * false and the WebView navigates by itself.
	 */
	private static final String PARAMS_KEY_NOPOP = "nopop";
	/**
	 * stsst and swdid are joined by makeSwdKey into the key under which a callback's parameters
	 * are stored.
	 */
	private static final String PARAMS_KEY_STSST = "stsst";
	private static final String PARAMS_KEY_SWDID = "swdid";

	/**
	 * Only these two keys are copied from stored callback parameters into later page URLs by
	 * encodeParams.
	 */
	private static final String PARAMS_KEY_NAME = "name";
	private static final String PARAMS_KEY_PAGE_NO = "pageno";
	
	//callback url/query string split
	private static final String SPLIT_STRING_CALLBACK_PARAM_1			= "?";

    //callback params string split
	private static final String SPLIT_STRING_CALLBACK_PARAM_2			= "&";
	
	//callback params key/value split
	private static final String SPLIT_STRING_CALLBACK_PARAM_3			= "=";
	
	//webview layout
	protected static final int LAYOUT_VIEW_SYMBOL_SA = com.garnebex.djmodesymbolhtml.res.SymbolLayouts.layout_symbol_sa_view;

	//WebView ID
	protected static final int ID_SA_WEBVIEW = com.garnebex.djmodesymbolhtml.res.SymbolIds.id_sa_webview;
	
	protected static final int ID_SA_NO_MODE_VIEW = com.garnebex.djmodesymbolhtml.res.SymbolIds.id_sa_view_no_mode_view;

	//WebView background color
	protected static final int WEBVIEW_BACKGROUND_COLOR = com.garnebex.djmodesymbolhtml.res.SymbolColors.color_SYM_SAWebViewBG;
	
	protected WebView mWebView;
	
	protected NoDataView mNoModeView;
	
	protected RelativeLayout mLoadingView;
	
	protected ModeGroupSource mSADataHelper;
	
	protected Context mContext;
	private boolean mIsShowLoadingView = false;
	
	private String mUrl;
	
	protected ISAViewEventListener mISAViewEventListener;

	protected ISAViewModeChangeListener mSAModeChangeListener;
	
	protected ISAViewUserDataListener mISAViewUserDataListener;

	protected LayoutInflater mInflater;

	protected StockDetail mSymbolInfo;

	protected UiModeConfig.Mode mCurrentMode;;

	protected Map<String, UiModeConfig.Mode> mSymbolHistoryModeMap;

	protected Map<String, Map<String, String>> mSymbolParamsMap;

	protected SAApi mSAApi;
	
	protected ViewGroup mContentView;

	/**
	 * Set when a navigation is intercepted while the previous page has not finished;
	 * onPageFinished clears it instead of hiding the overlay that one time.
	 */
	private boolean mRedirect = false;

	 //load url is finished
	protected boolean mIsLoadingFinished2 = true;
	
	//load url start
	protected boolean mIsLoading = false;
	
	 //load url is finished
	protected boolean mIsLoadingFinished = false; 
	
	 //load url enable
	protected boolean mLoadUrlEnable = true;
	
	 //is symbolID call back handled
	protected boolean mIsSymbolIDCallbackHandled = false;
	
	 //is listID call back handled
	protected boolean mIsListIDCallbackHandled = false;
	
	/**
	 * Filled in initialize() and sent with every page load; syncCookies also copies its value into
	 * a cookie.
	 */
	private Map<String, String> mJDKeyHeader = new HashMap<String, String>();

	/**
	 * Only the maps are created here; the WebView and the overlay exist only after initialize().
	 */
	public SAViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSymbolHistoryModeMap = new HashMap<String, UiModeConfig.Mode>();
		mSymbolParamsMap = new HashMap<String, Map<String, String>>();
	}
	
	public void setSADataHelper(ModeGroupSource sADataHelper) {
		mSADataHelper = sADataHelper;
	}
	
	public void setSAModeChangeListener(ISAViewModeChangeListener listener) {
		mSAModeChangeListener = listener;
	}

	public void setISAViewUserDataListener(ISAViewUserDataListener userDataListener) {
		mISAViewUserDataListener = userDataListener;
	}

	public void setISAViewEventListener(ISAViewEventListener eventListener) {
		mISAViewEventListener = eventListener;
	}

	public void setSymbolData(StockDetail symbolInfo) {
		mSymbolInfo = symbolInfo;
	}
	
	/**
	 * Must run before refresh, setModeId or showLoadingView, which use the views built here.
	 * Re-arms the one-shot load and callback gates and reads the JD key from the current user
	 * session into the header.
	 */
	public void initialize() {
		mLoadUrlEnable = true;
		mIsSymbolIDCallbackHandled = false;
		mIsListIDCallbackHandled = false;
		UserSession userSession = AccountService.getInstance().getUserInfo();
		mJDKeyHeader.put("JD-COOKIE", userSession.getJDKey());
		initWebView();
		initLoadingView();
	}
	
	/** init WebView **/
	private void initWebView() {
		// Inflation has to come before the findViewById calls that follow it.
		setContentView(LAYOUT_VIEW_SYMBOL_SA);
		// Uses the foreground of the color pair, while the loading overlay uses the background of
		// the same pair.
		setBackgroundColor(mUITheme.getUiColor(WEBVIEW_BACKGROUND_COLOR).foreground);
		mNoModeView = (NoDataView) mContentView.findViewById(ID_SA_NO_MODE_VIEW);
		
		mWebView = (WebView) mContentView.findViewById(ID_SA_WEBVIEW);
		ViewUtils.setupWebView(mWebView);

		WebViewStyler.applyWebViewSettings(mWebView);

		// Registered under the name "SAApi" so page script can call its annotated methods; it must
		// exist before any page loads.
		mSAApi = new SAApi();
		WebViewReflector.addJsInterface(mWebView, mSAApi, "SAApi");

		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrlLoading(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleUrlLoading(view, request.getUrl().toString());
			}
			
			// While mLoadUrlEnable is true, the URL is loaded again with the JD-COOKIE header, the
			// gate is closed, and false is returned. After that, each URL is read as a callback:
			// known op values are handled and consumed; other query strings are stored as page
			// parameters; URLs with no query go to an external app.
			private boolean handleUrlLoading(WebView view, final String url) {
				mIsLoading = true;
				logger.debug("{}, shouldOverrideUrlLoading, url={}", "SAView", url);
				
				if(mLoadUrlEnable){
					logger.debug("TRACE_URL, handleShouldOverrideUrlLoading, url={}", url);
					// onPageStarted cleared mIsLoadingFinished2, so this navigation came while a
					// page was still loading.
					if(mIsLoadingFinished2 == false) {
						mRedirect = true;
					}
					
					mUrl = url;
					WebViewReflector.loadUrlWithHeaders(view, url, mJDKeyHeader);
					mLoadUrlEnable = false;
				} else {
					String[] params = url.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_1));
					
					if(params.length > 1){
						Map<String, String> map = parseQuery(params[1]);
						if (map.containsKey(PARAMS_KEY_OP)) {
							if (StringUtil.fastParseInt(map.get(PARAMS_KEY_OP)) == OP_WEB_SYMBOL_ID) {
								// Only the first symbol-id callback reaches the listener until
								// initialize, setModeList, setModeId or reset re-arms the flag;
								// later ones are still consumed.
								if(!mIsSymbolIDCallbackHandled){
									mIsSymbolIDCallbackHandled = true;
									String symbolId = map.get("SymbolID");
									
									if(mISAViewEventListener != null) {
										mISAViewEventListener.onSymbolIdReceived(symbolId, symbolId, 0, 0, 0);
									}
								}
								return true;
							} else if (StringUtil.fastParseInt(map.get(PARAMS_KEY_OP)) == OP_WEB_LIST_ID) {
								if(!mIsListIDCallbackHandled){
									mIsListIDCallbackHandled = true;
									String listId = map.get("ListID");
									
									if(mISAViewEventListener != null) {
										mISAViewEventListener.onListIdReceived(listId);
									}
								}
								return true;
							}else if (StringUtil.fastParseInt(map.get(PARAMS_KEY_OP)) == OP_WEB_APIID) {
								// Op 3 switches mode to the APIID value, which loads that mode's
								// page through setModeId.
								try {
									setModeId(map.get("APIID"));
								} catch (UnsupportedEncodingException e) {
									logger.error("Exception, ex.msg: "+e.getMessage());
									e.printStackTrace();
								}
								return true;
							}
						} else {
							// No op, so the query holds page parameters; they are kept unless
							// nopop asks the WebView to follow the link.
							if (map.containsKey(PARAMS_KEY_NOPOP)) {
								if (map.get(PARAMS_KEY_NOPOP).compareToIgnoreCase("true") == 0) {
									return false;
								}
							}
							// For stsst=12 and swdid=1001 the key is "12-1001". refresh and
							// setModeId build the same form of key from UiConfigBase.encodeKey and
							// the mode id, so the stored name and pageno are added to that mode's
							// next URL. A missing value becomes the text "null" in the key.
							String SWDKey = makeSwdKey(map.get(PARAMS_KEY_STSST), map.get(PARAMS_KEY_SWDID));
							logger.debug("shouldOverrideUrlLoading, SWDKey={}, paramsMap={}", SWDKey, encodeParams(map));
							mSymbolParamsMap.put(SWDKey, map);
							return true;
						}
					} else {
						// 無參數的連結交由外部程式開啟
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							logger.warn("No activity to view url={}", url, e);
						}
						return true;
					}
				}
				
				return false;
			}
			
			 /**
             * 分析CALLBACK URL的参数/值组
             * @param query 
             *      a=1&b=2&...
             * @return
             *      key/value map
             */
            private Map<String, String> parseQuery(String query) {

                // Pairs that do not split into exactly two parts are dropped: for "a=1&b&c=x=y&d="
                // only a=1 is kept, since "d=" splits to one part. Values are not URL-decoded, and
                // with a repeated key the last value wins.
                Map<String, String> mQueryPairs = new HashMap<String, String>();

                if (query != null)
                {
                    // split key/value pairs
                    String[] pairs = query.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_2)); // "&"

                    // split key/value
                    for (String pair : pairs)
                    {
                        String[] keyvalues = pair.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_3)); // "="

                        // check if key-value pair is valid
                        if(keyvalues.length==2)
                        {
                            // parse key/value
                            mQueryPairs.put(keyvalues[0], keyvalues[1]);
                        }
                    }
                }

                return mQueryPairs;
            }
			
			@Override
			public void onPageStarted(WebView webview, String url, android.graphics.Bitmap favicon) {
				super.onPageStarted(webview, url, favicon);
				// Only real pages mark loading as unfinished; the blank page loaded first by
				// loadUrl is ignored.
				if(!url.equals(EMPTY_URL)){
					mIsLoadingFinished2 = false;
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Once the first full load has completed, a later finish hides the overlay without
				// resetting its color, unless a redirect is pending; in that case this finish only
				// clears mRedirect.
				if(!url.equals(EMPTY_URL)){
					if (mIsLoadingFinished==true) {
						if(!mRedirect){
							mIsLoadingFinished2 = true;
						}
						
						if (mIsLoadingFinished2==true && !mRedirect) {
							showLoadingView(false, false);
						}else{
							mRedirect=false;
						}
					}
				}

				// The first real page finished after an intercepted navigation, with at least one
				// mode, hides the overlay after 1000 ms and shows the WebView. Setting
				// mIsLoadingFinished sends later finishes to the branch above. mSADataHelper must
				// be set by this point.
				if(!url.equals(EMPTY_URL) && mSADataHelper.getCurrentModeList().size() > 0 && mIsLoading && !mIsLoadingFinished) {
					logger.debug("{}, onPageFinished, finish loading...", "SAView");
					/* 等待1秒後關掉loadingView並showSa */
					new Handler().postDelayed(new Runnable() {
						  @Override
						  public void run() {
							showLoadingView(false, true);
							updateVisibility();
						  }
						}, 1000);
					
					mIsLoadingFinished = true;
				}

			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				logger.info("{}, onReceivedError, errorCode={}, description={}, failingUrl={}", "SAView", errorCode, description, failingUrl);
				// Clearing the flag makes the next successful page finish take the delayed path
				// again; the page is blanked and the opaque overlay covers it.
				mIsLoadingFinished = false;
				WebViewReflector.loadUrl(mWebView, EMPTY_URL);
				showLoadingView(true, true);
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors on sub-resources are ignored; only main-frame failures reach the overload
				// above.
				if (request.isForMainFrame()) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			}
		});
	}
	
	/**
	 * With a non-null root, inflate attaches the layout to this view and returns the root, so
	 * mContentView is this view.
	 */
	private void setContentView(int layoutResID) {
        mContentView = (ViewGroup) mInflater.inflate(layoutResID,this);
    }
	
	/**
	 * Returns the mode remembered for this symbol by setModeId, else the first mode in the
	 * helper's current list, else null; it is always null without symbol data.
	 */
	public UiModeConfig.Mode getCurrentMode() {
		if (mSymbolInfo != null) {
			String sKey = getSymbolKey(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType());
			boolean isContainsMode = true;
			UiModeConfig.Mode mode = mSymbolHistoryModeMap.get(sKey);
			if(mode == null) {
				if(mSADataHelper.getCurrentModeList() != null && mSADataHelper.getCurrentModeList().size() > 0) {
					mode = mSADataHelper.getCurrentModeList().get(0);
				}
				isContainsMode = false;
			}
			if(mode != null){
				logger.debug("TRACE_MODE, getCurrentMode, sKey={}, isContainsMode={}, mode.id={}, mode.text={}", sKey, isContainsMode, mode.id, mode.text);
			}
			return mode;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Loads the page for the current mode only when the helper confirms the symbol supports it;
	 * otherwise it ends the loading state and shows either the WebView or the no-mode view.
	 * Without symbol data or a market type it just shows the opaque overlay.
	 */
	public void refresh() {
		if (mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
			logger.debug("{}, refresh, mCurrentModeList.size={}", "SAView", mSADataHelper.getCurrentModeList().size());
			
			mCurrentMode = getCurrentMode();

			//如果mCurrentModeList不包含目前mCurrentMode，則讓其顯示NoData (沒有任何Mode可顯示)
			if(mSADataHelper.containsMode(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType(), mCurrentMode)){
				try {
					// Same key form as in setModeId, so parameters saved by a page callback are
					// sent back in this mode's URL.
					String SWDKey = makeSwdKey(String.valueOf(UiConfigBase.encodeKey(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType())), mCurrentMode.id);
					String params = encodeParams(mSymbolParamsMap.get(SWDKey));
					logger.debug("refresh, mSymbolParamsMap.size={}, SWDKey={}, params={}", mSymbolParamsMap.size(), SWDKey, params);
					loadUrl(mCurrentMode.buildUrl(
							mSymbolInfo.getCode(),
							mSymbolInfo.getMarketType().getSymbolId(),
							mSymbolInfo.getSubSymbolType(),
							mSADataHelper.getCurrentItemGroupID(),
							mCurrentMode.id,
							params
							));
					
					// The mode listener hears of the mode only after the load has started.
					if(mCurrentMode != null && mSAModeChangeListener != null) {
						logger.debug("1 mCurrentMode.id={}, mCurrentMode.text={}", mCurrentMode.id, mCurrentMode.text);
						mSAModeChangeListener.onModeChanged(mCurrentMode.id);
					}
				} catch (UnsupportedEncodingException e) {
					logger.error("Exception, ex.msg: "+e.getMessage());
					e.printStackTrace();
				}
			}else{
				// Clearing mIsLoading keeps the delayed overlay removal in onPageFinished from
				// running for this state.
				mIsLoading = false;
				updateVisibility();
			}
		}else {
			logger.debug("{}, refresh, mSymbolData is null", "SAView");
			showLoadingView(true, true);
		}
	}
	
	/**
	 * The old page is always blanked first. URLs that the SaApi checks reject leave the blank
	 * page; others get cookies synced and are loaded with the JD-COOKIE header.
	 */
	private void loadUrl(String url) {
		WebViewReflector.loadUrl(mWebView, EMPTY_URL);
		if (SaApi.isSAURLNullOrEmpty(url) || SaApi.isSymbolSAServerNameNull(url)) {

		} else {
			logger.debug("{}, refresh, url={}", "SAView", url);
			syncCookies(url);
			mUrl = url;
			logger.debug("TRACE_URL, refresh, url={}", url);
			WebViewReflector.loadUrlWithHeaders(mWebView, url, mJDKeyHeader);
		}
	}
	
	/**
	 * Sets Domain, Path and the JD key cookie for the URL's host before the request. A malformed
	 * URL only prints a stack trace, and loadUrl still goes on to load it.
	 */
	private void syncCookies(String url) {

    	// 1. 创建CookieManager对象
    	CookieManager cookieManager = CookieManager.getInstance();

    	// 2. 设置接受Cookies
    	cookieManager.setAcceptCookie(true);

    	// 3. 同步Cookies到WebView
    	try {
    	    URL uri = new URL(url);

    	    String domain = uri.getHost();
    	    cookieManager.setCookie(domain, "Domain="+domain);
    	    cookieManager.setCookie(domain, "Path=/");
    	    cookieManager.setCookie(domain, "XQMRWD-JD-COOKIE="+mJDKeyHeader.get("JD-COOKIE"));

    	} catch (MalformedURLException e) {
    	    e.printStackTrace();
    	}
	}

	/**
	 * Requires the helper's current list to be non-null; an empty list shows the no-mode view and
	 * removes the overlay.
	 */
	public void updateVisibility() {
		if(mSADataHelper.getCurrentModeList().size() > 0) {
    		mNoModeView.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.VISIBLE);
    	} else {
    		showNoModeView();
    	}
	}
	
	public void showNoModeView() {
		showLoadingView(false, true);
		mNoModeView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Makes the next qualifying page finish take the 1000 ms delayed path in onPageFinished again.
	 */
	public void resetLoadingFinished(){
		mIsLoadingFinished = false;
	}

	/**
	 * Returns the load flags and gates to their starting values and drops the symbol and mode. The
	 * header, the per-symbol mode history and the stored parameters are kept. Until setSymbolData
	 * is called again, refresh only shows the overlay.
	 */
	public void reset() {
		mIsLoading = false;
		mIsLoadingFinished = false; 
		mLoadUrlEnable = true;
		mIsSymbolIDCallbackHandled = false;
		mIsListIDCallbackHandled = false;
		mUrl = "";
		mSymbolInfo = null;
		mRedirect = false;
		mIsLoadingFinished2 = true;
		mCurrentMode = null;
	}
	
	/**
	 * The list is not stored here; it is compared by reference with the helper's current list. A
	 * different instance or force re-arms the load and callback gates, drops all stored page
	 * parameters and shows the opaque overlay.
	 */
	public void setModeList(List<UiModeConfig.Mode> modeList, boolean force) {
		logger.debug("setModeList, modeList={}, mSADataHelper.getCurrentModeList()={}", modeList, mSADataHelper.getCurrentModeList());
		if (mSADataHelper.getCurrentModeList() != modeList || force) {
			mLoadUrlEnable = true;
			mIsSymbolIDCallbackHandled = false;
			mIsListIDCallbackHandled = false;
			mSymbolParamsMap.clear();
			mIsLoadingFinished = false;
			showLoadingView(true, true);
		}
		
		logger.debug("{}, setModeList, modeList.size={}, mCurrentModeList={}, force={}", "SAView", modeList.size(), mSADataHelper.getCurrentModeList(), force);
	}
	
	/**
	 * When the new list is non-empty, mSAModeChangeListener must be set; it is told the first
	 * mode's id here and may be told again by refresh.
	 */
	public void updateModeList(List<UiModeConfig.Mode> modeList) {
		mSADataHelper.setCustomModeList(modeList);
		if(modeList != null && modeList.size() > 0){
			mSAModeChangeListener.onModeChanged(modeList.get(0).id);
		}
		refresh();
	}
	
	
	/**
	 * Every mode in the current list whose id equals modeID is made current, stored in the history
	 * map so getCurrentMode returns it for this symbol, and loaded. If a page has already finished
	 * loading once, the overlay is transparent so the old content shows under the spinner;
	 * otherwise it is opaque.
	 */
	public void setModeId(String modeID) throws UnsupportedEncodingException {
		if (modeID != null && mSADataHelper.getCurrentModeList() != null && mSymbolInfo != null && mSymbolInfo.hasMarketType()) {
			mSADataHelper.selectItemGroupByModeId(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType(), modeID);
			mLoadUrlEnable = true;
			mIsSymbolIDCallbackHandled = false;
			mIsListIDCallbackHandled = false;
			for (UiModeConfig.Mode mode : mSADataHelper.getCurrentModeList()) {
				if (modeID.equals(mode.id)) {
					logger.debug("TRACE_MODE, setModeId, modeId={}, mode.text={}", modeID, mode.text);
					mCurrentMode = mode;
					
					mSymbolHistoryModeMap.put(getSymbolKey(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType()), mode);
					// Stays false until handleUrlLoading sets it, so onPageFinished skips the
					// delayed path for this load until then.
					mIsLoading = false;
					
					String SWDKey = makeSwdKey(String.valueOf(UiConfigBase.encodeKey(mSymbolInfo.getMarketType().getSymbolId(), mSymbolInfo.getSubSymbolType())), mode.id);
					String params = encodeParams(mSymbolParamsMap.get(SWDKey));
					String pageURL = mode.buildUrl(
							mSymbolInfo.getCode(),
							mSymbolInfo.getMarketType().getSymbolId(), 
							mSymbolInfo.getSubSymbolType(),
							mSADataHelper.getCurrentItemGroupID(),
							mCurrentMode.id,
							params
							);
					
					logger.debug("setModeId, mIsLoadingFinished={}", mIsLoadingFinished);
					if (mIsLoadingFinished) {
						showLoadingView(true, false);
					} else {
						showLoadingView(true, true);
					}
					
					if (modeID.compareToIgnoreCase("1011") == 0) {
						
					}
					
					loadUrl(pageURL);
				}
			}
		}
		
	}
	
	/**
	 * Does nothing before initialize(), because the bridge and the WebView are created there.
	 */
	public void reloadSubscribeData() {
		if(mSAApi != null && mWebView != null){
			mSAApi.reloadAlertSubscribe(mWebView);
		}
	}
	
	private class SAApi {

		private final Logger logger = LoggerFactory.getLogger(SAApi.class);
		
	    @JavascriptInterface
	    public String loadAlertUserSubscribeJsonString() {
			logger.debug("loadAlertUserSubscribeJsonString");
			if(mISAViewUserDataListener != null) {
				List<Cond> alertSubscribeList = mISAViewUserDataListener.getAlertSubscribes(mSymbolInfo.getCode());
		    	return SaApi.buildAlertUserSubscribeJsonString(mSymbolInfo, alertSubscribeList);
			} else {
				return "";
			}
			
		}
	    
	    @JavascriptInterface
		public void notifySelectedAlertSubscribeJsonString(String jsonString) {
	    	logger.debug("notifySelectedAlertSubscribeJsonString, jsonData={}", jsonString);
	    	if (!DjHelper.isNullOrEmpty(jsonString) && mISAViewUserDataListener != null) {
	    		List<Cond> allAlertUserSubscribeList = mISAViewUserDataListener.getAllAlertSubscribes();
	    		Cond alert = SaApi.buildAlertUserSubscribeWithJson(jsonString, mISAViewUserDataListener);
	    		if(alert != null) {
	    			Pair2<Boolean, List<Cond>> pair = SaApi.filterAlertUserSubscribeList(alert.SymID, alert.CondID, alert.ActType, allAlertUserSubscribeList, mISAViewUserDataListener);
	    			logger.debug("notifySelectedAlertSubscribeJsonString, allAlertUserSubscribeList.size={}, isOldSub={}, updateAlertUserSubscribeList.size={}", allAlertUserSubscribeList.size(), pair.first, pair.second.size());
	    			if (pair.second.size() > 0) {
	    				if (pair.first) {
		    				
	    					for (Cond cond : pair.second) {
	    						if(cond != null) {
	    							if(cond.getActType() == ActionType.ENABLE) {
		    							mISAViewUserDataListener.disableAlertSubscribe(cond.SubID);
		    						} else {
		    							mISAViewUserDataListener.deleteAlertSubscribe(cond.SubID);
		    						}
	    						}
	    					}
	    					
		    			} else {
		    				mISAViewUserDataListener.saveAlertSubscribes(pair.second);
		    			}
	    			}
	    			
	    		}
	    	}
	    }

		/**
		 * Pushes the same JSON the page could pull into the page's loadSubscribeFromApp function,
		 * wrapped in single quotes inside a javascript: URL.
		 */
		public void reloadAlertSubscribe(WebView webView) {
			logger.debug("reloadAlertUserSubscribeJsonString");
			String method = "javascript:window.WebViewCommunicator._singletonInstance.loadSubscribeFromApp('" + loadAlertUserSubscribeJsonString() + "')";
	    	WebViewReflector.loadUrl(webView, method);
		}
	}
	
	/**
	 * Built from mSymbolInfo, which must be non-null; a symbol id of 5 and sub type 2 give "5-2".
	 */
	private String getSymbolKey(int symbolId, int rankKind) {
		return String.valueOf(mSymbolInfo.getMarketType().getSymbolId())+"-"+String.valueOf(mSymbolInfo.getSubSymbolType());
	}
	
	
	/**
	 * "12" and "1001" give "12-1001".
	 */
	private String makeSwdKey(String code,String swd) {
        return  code + "-" + swd;
    }
	
	/**
	 * For name=abc and pageno=3 the string is "name=abc&pageno=3", encoded as one value:
	 * "name%3Dabc%26pageno%3D3". With only name it is "name=abc&", giving "name%3Dabc%26"; a null
	 * map gives "".
	 */
	private String encodeParams(Map<String, String> paramsMap) {
		String SAParams = "";
		String params = new String("");
		Map<String, String> map = null;
		if (paramsMap != null) {
			map = paramsMap;
			if (map.containsKey(PARAMS_KEY_NAME)) {
				SAParams = PARAMS_KEY_NAME + "=" + map.get(PARAMS_KEY_NAME) + "&";
				params += SAParams;
			}
			if (map.containsKey(PARAMS_KEY_PAGE_NO)) {
				SAParams = PARAMS_KEY_PAGE_NO + "=" + map.get(PARAMS_KEY_PAGE_NO);
				params += SAParams;
			}
		}
		
		String encodedParams = "";
		try {
			encodedParams = URLEncoder.encode(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Exception", "ex.msg: "+e.getMessage());
			e.printStackTrace();
		}
		
		return encodedParams;
	}
	
	/**
	 * handleUrlLoading passes the received symbol id as both id and name, with zeros for the other
	 * arguments.
	 */
	public interface ISAViewEventListener {
		void onSymbolIdReceived(String symbolId, String symbolName, int contractId, int symbolId2, int upDns);
		void onListIdReceived(String listId);
	}
	
	public interface ISAViewUserDataListener {
		void saveAlertSubscribes(List<Cond> alertUserSubscribeList);
		List<Cond> getAlertSubscribes (String symbolCode);
		List<Cond> getAllAlertSubscribes();
		void deleteAlertSubscribe(String subId);
		void disableAlertSubscribe(String subId);
		Cond parseAlertSubscribe(String symbolCode, String jsonData);
	}
	
	public interface ISAViewModeChangeListener {
		void onModeChanged(String modeId);
	}
	
	/**
	 * Built once and not attached; showLoadingView adds it to this layout and removes it again.
	 */
	private void initLoadingView() {
		mLoadingView = new RelativeLayout(mContext);
		ColorPair color = mUITheme
				.getUiColor(com.garnebex.djmodesymbolhtml.res.SymbolColors.color_SYM_SAWebViewBG);
		mLoadingView.setBackgroundColor(color.background);
		
		XProgressBar progressBar = new XProgressBar(mContext);
		int size = (int) mContext.getResources()
				.getDimension(com.garnebex.djmodesymbolhtml.res.SymbolDimens.dimen_progress_bar_normal);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,
				size);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingView.addView(progressBar, lp);
	}
	
	/**
	 * The overlay is detached from any parent and re-added last, so there is only ever one copy
	 * and it draws above the WebView and no-mode view. needToSetBackground picks the opaque theme
	 * color; otherwise it is transparent so the page stays visible.
	 */
	public void showLoadingView(boolean enable, boolean needToSetBackground) {
		logger.debug("showLoadingView, enable={}", enable);
		if (enable) {
			if(needToSetBackground) {
				ColorPair color = mUITheme.getUiColor(com.garnebex.djmodesymbolhtml.res.SymbolColors.color_SYM_SAWebViewBG);
				mLoadingView.setBackgroundColor(color.background);
			}else{
				mLoadingView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (mLoadingView.getParent() != null) {
				ViewGroup vg = (ViewGroup) mLoadingView.getParent();
				vg.removeView(mLoadingView);
			}
			this.addView(mLoadingView, lp);

			mIsShowLoadingView = true;
		} else {
			this.removeView(mLoadingView);
			mIsShowLoadingView = false;
		}
	}
	
	/**
	 * Reflects the last showLoadingView call, not whether the overlay is still attached.
	 */
	public boolean isLoadingViewShown() {
		return mIsShowLoadingView;
	}
}
