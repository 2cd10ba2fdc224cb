/*
 * Shows an HTML page for the current mode of a stock symbol inside a WebView, lets the page talk
 * back through intercepted link URLs, and can switch modes by horizontal swipes. Callers set the
 * collaborators and the symbol, call initialize to inflate the layout and build the loading
 * overlay, then supply a mode list through setModeList or setModeListAndNotify and call refresh or
 * setModeId, which build the mode's URL and load it with the session header. After each reset the
 * first intercepted navigation is followed inside the WebView; later ones are parsed as callbacks
 * that either report a symbol ID once per page or store paging parameters that later URL builds
 * append. The chosen mode is remembered per symbol, and swipes cycle through the list, save the
 * choice in app settings and notify the mode host.
 */
package com.garnebex.djmodesymbolhtml.view.old;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UiConfigBase;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.WebViewReflector;
import com.garnebex.djmodesymbolhtml.R;
import com.garnebex.djmodesymbolhtml.view.modegroup.ModeGroupSource;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.widget.XProgressBar;

import dj.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page state lives in flags that setModeList and setModeId reset: mLoadUrlEnable lets one
 * navigation through, mIsSymbolIDCallbackHandled limits the symbol ID report to one per page, and
 * mIsLoading with mIsLoadingFinished gate the single delayed hide of the loading overlay.
 */
@Deprecated
public class SAView2 extends RelativeLayout {
    private static final Logger logger = LoggerFactory
            .getLogger(SAView2.class);

    /**
     * Loaded before every real URL to clear the previous page, and again after load errors;
     * onPageFinished ignores it, so the overlay is never hidden for it.
     */
    public static final String EMPTY_URL = "about:blank";

    /**
     * Separators for intercepted callback URLs: the query follows the first '?', pairs are split
     * on '&' and each pair on '='. buildParamsQuery reuses the last two to write pairs back.
     */
    private static final String SPLIT_STRING_CALLBACK_PARAM_1 = "?";
    private static final String SPLIT_STRING_CALLBACK_PARAM_2 = "&";
    private static final String SPLIT_STRING_CALLBACK_PARAM_3 = "=";

    private static final String PARAMS_KEY_OP = "op";
    /**
     * A callback whose op parameter parses to this value carries a symbol ID; any other callback
     * query is stored as page parameters.
     */
    private static final int OP_WEB_SYMBOL_ID = 1;
    private static final String PARAMS_KEY_SYMBOL_ID = "SymbolID";

    /**
     * The stsst and swdid values of a callback form the key its parameters are stored under; name
     * and pageno are the only ones later copied into URLs.
     */
    private static final String PARAMS_KEY_STSST = "stsst";
    private static final String PARAMS_KEY_SWDID = "swdid";
    private static final String PARAMS_KEY_NAME = "name";
    private static final String PARAMS_KEY_PAGE_NO = "pageno";

    protected static final int LAYOUT_VIEW_SYMBOL_SA = R.layout.layout_symbol_sa_view;
    protected static final int ID_SA_WEBVIEW = R.id.id_sa_webview;
    protected static final int ID_SA_NO_MODE_VIEW = R.id.id_sa_view_no_mode_view;
    protected static final int WEBVIEW_BACKGROUND_COLOR = R.color.color_SYM_SAWebViewBG;

    /**
     * When true, the WebView's touch listener runs handleSwipe and consumes its events.
     */
    protected boolean mUseGestureChangeMode = false;

    protected LayoutInflater mInflater;

    protected List<UiModeConfig.Mode> mCurrentModeList;
    protected UiModeConfig.Mode mCurrentMode;
    protected StockDetail mSymbolInfo;
    /**
     * Set during a move when the horizontal travel reaches PULL_TO_CHANGE_THRESHOLD; read on
     * release to decide whether to change mode.
     */
    protected boolean mIsChange;
    /**
     * True once a move step exceeds mTouchSlop; a release without it returns false and changes
     * nothing.
     */
    protected boolean mIsBeingDrag;

    protected ViewGroup mContentView;
    protected WebView mWebView;
    protected NoDataView mNoModeView;
    protected RelativeLayout mLoadingView;

    protected ModeHost mModeHost;
    protected ModeGroupSource mSADataHelper;
    protected Context mContext;

    protected SAModeChangeListener mSAModeChangeListener;
    protected SymbolChangeHandler mChangeSymbolHandler;

    /**
     * Shared theme manager that supplies the background colors for this view, the WebView and the
     * loading overlay.
     */
    private static ThemeManager mUITheme = ThemeManager.getInstance();
    protected float mInitialMotionX;
    protected float mLastMotionX;
    /**
     * Direction of the latest move, decided from the total travel since the touch began.
     */
    protected ChangeDirection mChangeDirection;
    /**
     * Fraction of the WebView width a swipe must cover to change mode; on a 1000 px wide view, a
     * travel of 150 px or more qualifies.
     */
    protected float PULL_TO_CHANGE_THRESHOLD = 0.15f;
    /**
     * Minimum step between recorded positions; at its default of 0, any movement marks a drag.
     */
    protected int mTouchSlop;

    /**
     * When true, setModeList leaves the current list in place but still resets page state.
     */
    protected boolean mUseCustomModeList = false;
    /**
     * Set by each intercepted navigation, and cleared by setModeId and by refresh with an empty
     * list; onPageFinished hides the overlay only while it is true.
     */
    protected boolean mIsLoading = false;
    /**
     * Makes the overlay hide run once per reset; cleared by setModeList and by load errors.
     */
    protected boolean mIsLoadingFinished = false;
    /**
     * While true, the next intercepted navigation is loaded in the WebView instead of being parsed
     * as a callback; that navigation clears it.
     */
    protected boolean mLoadUrlEnable = true;
    /**
     * Limits the symbol ID callback to one report until setModeId or setModeList clears it.
     */
    protected boolean mIsSymbolIDCallbackHandled = false;

    /**
     * Filled by initialize with the session key and sent on loads to the page's own host.
     */
    private Map<String, String> mJDKeyHeader = new HashMap<String, String>();
    /**
     * Host of the last URL loaded through loadUrl; in-page navigations get the header only when
     * their host matches it.
     */
    private String mHeaderHost;

    /**
     * Last mode chosen by setModeId for each symbol key built by buildSymbolKey, so getCurrentMode
     * can restore it.
     */
    protected Map<String/*symbolID*/, UiModeConfig.Mode/*mode*/> mSymbolHistoryModeMap;
    /**
     * Parameters captured from page callbacks, keyed by stsst-swdid; cleared by setModeList and
     * read whenever a URL is built for the matching symbol and mode.
     */
    protected Map<String/*SWD symbol*/, Map<String/*Params Key*/, String/*Params Value*/>> mSymbolParamsMap;

    /**
     * Only prepares the inflater and the two maps; the layout, WebView and loading overlay exist
     * only after initialize.
     */
    public SAView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSymbolHistoryModeMap = new HashMap<String, UiModeConfig.Mode>();
        mSymbolParamsMap = new HashMap<String, Map<String, String>>();
    }

    public void setSADataHelper(ModeGroupSource DataHelper) {
        this.mSADataHelper = DataHelper;
    }

    public void setUseGestureChangeMode(boolean useGestureChangeMode) {
        this.mUseGestureChangeMode = useGestureChangeMode;
    }

    public void setModeHost(ModeHost handler) {
        this.mModeHost = handler;
    }

    public void setSAModeChangeListener(SAModeChangeListener handler) {
        this.mSAModeChangeListener = handler;
    }

    public void setChangeSymbolHandler(SymbolChangeHandler handler) {
        this.mChangeSymbolHandler = handler;
    }

    public void setSymbolData(StockDetail symbolInfo) {
        this.mSymbolInfo = symbolInfo;
    }

    /**
     * Must run before setModeList, refresh or any page callback, since those use the WebView and
     * the overlay created here; it expects the account service to return a user session.
     */
    public void initialize() {
        this.mLoadUrlEnable = true;
        this.mIsSymbolIDCallbackHandled = false;

        UserSession userSession = AccountService.getInstance().getUserInfo();
        mJDKeyHeader.put("JD-COOKIE", userSession.getJDKey());

        setupWebView();
        createLoadingView();
    }

    private void setupWebView() {

        setContentView(LAYOUT_VIEW_SYMBOL_SA);
        // Uses the foreground of the themed color pair, while the loading overlay uses its
        // background.
        setBackgroundColor(mUITheme.getUiColor(WEBVIEW_BACKGROUND_COLOR).foreground);

        mNoModeView = (NoDataView) mContentView.findViewById(ID_SA_NO_MODE_VIEW);
        mWebView = (WebView) mContentView.findViewById(ID_SA_WEBVIEW);
        ViewUtils.configureWebView(mWebView);
        mWebView.setBackgroundColor(mUITheme.getUiColor(WEBVIEW_BACKGROUND_COLOR).foreground);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // edit the scrollbar to overlay the main view.
        mWebView.setScrollbarFadingEnabled(true); // animation for scroll bars.

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Bypasses the cache, so each load, including a reload after setModeId, fetches the page
        // again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);

        // Every link the page follows passes through this client, and returning true means the
        // WebView never navigates by itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records that a page-driven navigation happened, which onPageFinished needs
                // before it hides the overlay.
                mIsLoading = true;
                logger.debug("{}, shouldOverrideUrlLoading, url={}", "SAView", url);

                // The first navigation after a reset is loaded in place, carrying the session
                // header only if it stays on the host of the last loadUrl; clearing the flag turns
                // every later navigation into a callback.
                if (mLoadUrlEnable) {
                    if (isHeaderHost(url)) {
                        WebViewReflector.loadUrlWithHeaders(view, url, mJDKeyHeader);
                    } else {
                        WebViewReflector.loadUrl(view, url);
                    }
                    mLoadUrlEnable = false;

                } else {
                    String[] urlArray = url.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_1));
                    if (urlArray.length > 1) {
                        Map<String, String> paramsDictionary = parseQueryString(urlArray[1]);

                        // With the example query the map is {op=1, SymbolID=2330}, so op matches
                        // OP_WEB_SYMBOL_ID and the symbol ID branch runs.
                        if (paramsDictionary.containsKey(PARAMS_KEY_OP) && StringUtil.fastParseInt(paramsDictionary.get(PARAMS_KEY_OP)) == OP_WEB_SYMBOL_ID) {
                            // 一頁只抓一次 SymbolID
                            if (!mIsSymbolIDCallbackHandled) {

                                // A callback without SymbolID passes null to the handler.
                                String symbolID = paramsDictionary.get(PARAMS_KEY_SYMBOL_ID);
                                if (mChangeSymbolHandler != null) {
                                    mChangeSymbolHandler.onSymbolIdReceived(symbolID, symbolID, 0, 0, 0);
                                }

                                // Set whether or not a handler is registered, so later callbacks
                                // are dropped until setModeId or setModeList clears the flag.
                                mIsSymbolIDCallbackHandled = true;
                            }

                        } else {
                            // For 'x?stsst=5&swdid=A&pageno=2' the key is '5-A'. A missing stsst
                            // or swdid puts the text null in the key, and a later callback with
                            // the same key replaces the stored map.
                            String stsst = paramsDictionary.get(PARAMS_KEY_STSST);
                            String swdid = paramsDictionary.get(PARAMS_KEY_SWDID);
                            String SWDKey = joinKey(stsst, swdid);
                            logger.debug("shouldOverrideUrlLoading, SWDKey={}, paramsMap={}", SWDKey, buildParamsQuery(paramsDictionary));
                            mSymbolParamsMap.put(SWDKey, paramsDictionary);
                        }
                    } else {
                        // Links without a query go to whatever activity handles ACTION_VIEW; when
                        // none exists, the exception is logged and the link is dropped.
                        Uri uri = Uri.parse(url);
                        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mContext.startActivity(browser);
                        } catch (ActivityNotFoundException e) {
                            logger.info("{}, no activity for url={}", "SAView", url);
                        }
                    }
                }
                return true; // Return true to indicate that the WebViewClient has dealt with the event
            }

            // Values are kept as written, not URL-decoded. A pair must split into exactly two
            // parts, so 'a=b=c', 'a=' and a bare 'flag' are skipped, and a repeated key keeps its
            // last value.
            private Map<String, String> parseQueryString(String queryString) {
                String[] paramsArray;
                Map<String, String> paramsDictionary = new HashMap<String, String>();

                if (queryString != null) {
                    paramsArray = queryString.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_2));

                    // convert array to dictionary with [parameterName = value]
                    for (String paramValuePair : paramsArray) {
                        String[] paramValuePairArray = paramValuePair.split(Pattern.quote(SPLIT_STRING_CALLBACK_PARAM_3));
                        if (paramValuePairArray.length == 2) {
                            paramsDictionary.put(paramValuePairArray[0], paramValuePairArray[1]);
                        }
                    }
                }

                return paramsDictionary;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // hide the loading view and show web or noModeView once the page is loaded
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The blank page never hides the overlay, and with an empty mode list showing is
                // left to refresh; mCurrentModeList must already be set here.
                if (!url.equals(EMPTY_URL) && mCurrentModeList.size() > 0) {
                    // Only the first finish after an intercepted navigation counts;
                    // mIsLoadingFinished blocks repeats until setModeList or an error clears it.
                    if (mIsLoading && !mIsLoadingFinished) {
                        logger.debug("{}, onPageFinished, finish loading...", "SAView");

                        // Posting on this callback's thread delays the switch by 1000 ms, after
                        // which the overlay is removed and the web or no-data view is shown.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                setLoadingVisible(false);
                                showWebOrNoData();
                            }
                        }, 1000);

                        mIsLoadingFinished = true;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                logger.info("{}, onReceivedError, errorCode={}, description={}, failingUrl={}", "SAView", errorCode, description, failingUrl);

                // Clearing the finished flag lets a later successful load hide the overlay again,
                // while the blank page and the overlay cover the failed content.
                mIsLoadingFinished = false;
                WebViewReflector.loadUrl(mWebView, EMPTY_URL);

                setLoadingVisible(true);
            }
        });

        mWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When handleSwipe returns true, the event skips the WebView's own handling; with
                // gestures off, every event passes through.
                if (mUseGestureChangeMode) {
                    return handleSwipe(v, event);

                } else {
                    return false;
                }
            }
        });
    } // end of method

    /**
     * Consumes the down event so the rest of the gesture arrives here, tracks travel on moves, and
     * on up or cancel changes mode only if a drag reached the threshold; any other action returns
     * false.
     */
    private boolean handleSwipe(View v, MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mLastMotionX = mInitialMotionX;
                mIsBeingDrag = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                // Leftward travel since the touch began gives the next mode; zero or rightward
                // travel gives the previous mode.
                final float dx = mLastMotionX - x;
                if (mInitialMotionX - x > 0) {
                    mChangeDirection = ChangeDirection.Next;

                } else {
                    mChangeDirection = ChangeDirection.Previous;
                }

                // mLastMotionX moves only after a step larger than mTouchSlop, so the slop is
                // measured from the last large step.
                if (Math.abs(dx) > mTouchSlop) {
                    mLastMotionX = x;
                    mIsBeingDrag = true;
                }

                // Travel is measured from the touch start as a fraction of the WebView width. On a
                // 1000 px view, a finger moving from 800 to 600 gives 0.2, which is at or above
                // 0.15, so mIsChange is set with direction Next; moving back below the threshold
                // clears it again.
                if (Math.abs(mInitialMotionX - x) / mWebView.getWidth() >= PULL_TO_CHANGE_THRESHOLD) {
                    mIsChange = true;
                } else {
                    mIsChange = false;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is treated like up, so an interrupted drag past the threshold still changes
            // mode.
            case MotionEvent.ACTION_UP:
                if (mIsBeingDrag) {
                    mIsBeingDrag = false;
                    if (mIsChange) {
                        changeMode(mChangeDirection);
                    }
                    return true;
                } else {
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Needs at least two modes and wraps at both ends: with three modes, Next from index 2 gives
     * 0, and Previous from 0 gives (0 - 1 + 3) % 3 = 2.
     */
    private void changeMode(ChangeDirection direction) {
        if (mCurrentModeList != null && mCurrentModeList.size() > 1) {
            int changedIndex = 0;
            int currentIndex = 0;

            // If no entry's id matches the current mode's, currentIndex ends at the list size,
            // which gives index 1 for Next and size - 1 for Previous.
            for (currentIndex = 0; currentIndex < mCurrentModeList.size(); currentIndex++) {
                if (mCurrentModeList.get(currentIndex).id == mCurrentMode.id) {
                    break;
                }
            }

            if (direction == ChangeDirection.Next) {
                changedIndex = (currentIndex + 1) % mCurrentModeList.size();
            } else if (direction == ChangeDirection.Previous) {
                changedIndex = ((currentIndex - 1) + mCurrentModeList.size()) % mCurrentModeList.size();
            }

            String modeID = mCurrentModeList.get(changedIndex).id;

            // The new mode is saved in the app settings under the SAMode preference key before
            // loading, so it is stored even if setModeId then throws.
            AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
            String key = appPreferences.buildKey(PreferenceKey.SAMode);
            AppContextHolder.getAppSetting().putString(key, modeID, false);

            // The host is told only after setModeId returns normally; an encoding exception skips
            // the notification.
            try {
                setModeId(modeID);

                if (mModeHost != null) {
                    List<String> modeIDList = new ArrayList<String>();
                    modeIDList.add(modeID);

                    mModeHost.onModeWindowNotify(this, ModeAction.ChangeSymbolHTMLSubMode, modeIDList, null);
                }
            } catch (UnsupportedEncodingException exception1) {
                exception1.printStackTrace();
            }
        }
    }

    private void setContentView(int resId) {
        // Inflating with a non-null root attaches the layout to this view and returns that root,
        // so mContentView is this view and the later lookups search its new children.
        mContentView = (ViewGroup) mInflater.inflate(resId, this);
    }

    /**
     * Returns the mode remembered for the symbol's key (market version code and sub symbol type,
     * e.g. '2-7'), else the list's first mode, else null; it is also null when no symbol is set. A
     * remembered mode is returned even if it is not in the current list.
     */
    public UiModeConfig.Mode getCurrentMode() {
        if (mSymbolInfo == null) {
            return null;
        }

        UiModeConfig.Mode mode;
        boolean isContainsMode = true;

        String symbolID = this.buildSymbolKey(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType());
        mode = mSymbolHistoryModeMap.get(symbolID);
        if (mode == null) {
            mode = mCurrentModeList != null && mCurrentModeList.size() > 0 ?
                    mCurrentModeList.get(0) : null;
            isContainsMode = false;
        }

        if (mode != null) {
            logger.debug("TRACE_MODE, getCurrentMode, sKey={}, isContainsMode={}, mode.id={}, mode.text={}",
                    symbolID, isContainsMode, mode.id, mode.text);
        }

        return mode;
    }

    /**
     * mCurrentModeList must be set, since its size is read first. Builds the URL for the current
     * mode, or picks one through getCurrentMode when the current mode is not in the list, tells
     * the listener, then loads the URL. An empty list shows the no-data view, and a missing symbol
     * shows the overlay.
     */
    public void refresh() {
        if (mSymbolInfo != null) {
            String url = null;

            logger.debug("{}, refresh, mCurrentModeList.size={}", "SAView", mCurrentModeList.size());

            // This encoded value joined with the mode id gives the same stsst-swdid form that
            // callbacks use, so stored parameters are appended when the page's stsst equals this
            // value.
            int symbolID = UiConfigBase.encodeKey(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType());
            if (mCurrentModeList.size() > 0) {

                if (mCurrentModeList.contains(mCurrentMode)) {
                    try {
                        String SWDKey = joinKey(String.valueOf(symbolID), mCurrentMode.id);
                        String paramsQuery = buildParamsQuery(mSymbolParamsMap.get(SWDKey));
                        logger.debug("refresh, mSymbolParamsMap.size={}, SWDKey={}, params={}", mSymbolParamsMap.size(), SWDKey, paramsQuery);

                        url = mCurrentMode.buildUrl(
                                mSymbolInfo.getCode(),
                                mSymbolInfo.getMarketType().getVersionCode(),
                                mSymbolInfo.getSubSymbolType(),
                                mSADataHelper.getCurrentItemGroupID(),
                                mCurrentMode.id,
                                paramsQuery);

                        if (mCurrentMode != null && mSAModeChangeListener != null) {
                            logger.debug("1 mCurrentMode.id={}, mCurrentMode.text={}", mCurrentMode.id, mCurrentMode.text);
                            mSAModeChangeListener.onModeSelected(mCurrentMode.id);
                        }

                    } catch (UnsupportedEncodingException exception) {
                        logger.error("Exception, ex.msg: " + exception.getMessage());
                        exception.printStackTrace();
                    }

                } else {
                    if (mSymbolInfo != null) {
                        // Prefers the mode last set for this symbol and falls back to the list's
                        // first entry.
                        mCurrentMode = getCurrentMode();

                        if (mCurrentMode != null && mSAModeChangeListener != null) {
                            logger.debug("2 mCurrentMode.id={}, mCurrentMode.text={}", mCurrentMode.id, mCurrentMode.text);
                            mSAModeChangeListener.onModeSelected(mCurrentMode.id);
                        }

                        try {
                            String SWDKey = joinKey(String.valueOf(symbolID), mCurrentMode.id);
                            String paramsQuery = buildParamsQuery(mSymbolParamsMap.get(SWDKey));
                            url = mCurrentMode.buildUrl(
                                    mSymbolInfo.getCode(),
                                    mSymbolInfo.getMarketType().getVersionCode(),
                                    mSymbolInfo.getSubSymbolType(),
                                    mSADataHelper.getCurrentItemGroupID(),
                                    mCurrentMode.id,
                                    paramsQuery);

                        } catch (UnsupportedEncodingException exception) {
                            logger.error("Exception, ex.msg: " + exception.getMessage());
                            exception.printStackTrace();
                        }
                    }
                }

                // If building the URL threw, url is null and only the blank page is loaded.
                loadUrl(url);
            } else {
                // Clearing mIsLoading keeps a later page finish from running the delayed hide;
                // showWebOrNoData removes the overlay and shows the no-data view at once.
                mIsLoading = false;
                showWebOrNoData();
            }
        } else {
            logger.debug("{}, refresh, mSymbolData is null", "SAView");
            setLoadingVisible(true);
        }
    }

    /**
     * Always clears the WebView with the blank page first; a non-null URL then sets mHeaderHost to
     * its host and is loaded with the session header.
     */
    private void loadUrl(String url) {
        WebViewReflector.loadUrl(mWebView, EMPTY_URL);

        if (url != null) {
            logger.debug("{}, refresh, url={}", "SAView", url);
            mHeaderHost = Uri.parse(url).getHost();
            WebViewReflector.loadUrlWithHeaders(mWebView, url, mJDKeyHeader);
        }
    }

    /**
     * Compares hosts without regard to case; a null URL, a URL without a host, or no prior loadUrl
     * gives false, so such navigations load without the header.
     */
    private boolean isHeaderHost(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null && host.equalsIgnoreCase(mHeaderHost);
    }

    /**
     * mCurrentModeList must be non-null. An empty list falls through to showNoData, which also
     * removes the overlay; a non-empty list leaves the overlay as it is.
     */
    public void showWebOrNoData() {
        if (mCurrentModeList.size() > 0) {
            mNoModeView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);

        } else {
            showNoData();
        }
    }

    public void showNoData() {
        setLoadingVisible(false);
        mNoModeView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * The list is compared by reference, so passing the same list again does nothing unless
     * forceReset is true. A reset allows one new in-place navigation, re-enables the symbol ID
     * report, drops stored page parameters and shows the overlay. modeList must be non-null,
     * because the log reads its size.
     */
    public void setModeList(List<UiModeConfig.Mode> modeList, boolean forceReset) {
        if (mCurrentModeList != modeList || forceReset) {
            if (!mUseCustomModeList) {
                mCurrentModeList = modeList;
            }

            // reset the page state
            this.mLoadUrlEnable = true;
            this.mIsSymbolIDCallbackHandled = false;
            this.mSymbolParamsMap.clear();
            this.mIsLoadingFinished = false;

            setLoadingVisible(true);
        }
        logger.debug("{}, setModeList, modeList.size={}, mCurrentModeList.size={}, force={}", "SAView", modeList.size(), mCurrentModeList.size(), forceReset);
    }

    /**
     * Unlike setModeList, this always replaces the list and does not reset page state. With a
     * non-empty list the listener, which must be set, hears the first mode before refresh, and
     * refresh may report a mode again.
     */
    public void setModeListAndNotify(List<UiModeConfig.Mode> modeList) {
        // A null list is kept as an empty one, so refresh shows the no-data view.
        mCurrentModeList = modeList != null ? modeList : new ArrayList<UiModeConfig.Mode>();

        if (mCurrentModeList != null && mCurrentModeList.size() > 0) {
            String modeID = mCurrentModeList.get(0).id;
            mSAModeChangeListener.onModeSelected(modeID);
        }

        refresh();
    }

    /**
     * Does nothing if the id, the list or the symbol is missing. Every mode whose id equals modeId
     * becomes current, is remembered for the symbol and loads its URL, so duplicate ids load more
     * than once and the last one wins. An unknown id loads nothing but still resets the navigation
     * and symbol ID flags.
     */
    public void setModeId(String modeId) throws UnsupportedEncodingException {
        if (modeId == null || mCurrentModeList == null || mSymbolInfo == null) {
            return;
        }

        this.mLoadUrlEnable = true;
        this.mIsSymbolIDCallbackHandled = false;

        for (UiModeConfig.Mode mode : mCurrentModeList) {
            if (modeId.equals(mode.id)) {
                mCurrentMode = mode;
                String symbolID = buildSymbolKey(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType());
                mSymbolHistoryModeMap.put(symbolID, mode);

                // With mIsLoading cleared, the finish of this load alone does not run the delayed
                // hide in onPageFinished.
                mIsLoading = false;
                String SWDSymbol = joinKey(String.valueOf(UiConfigBase.encodeKey(mSymbolInfo.getMarketType().getVersionCode(), mSymbolInfo.getSubSymbolType())), mode.id);
                String paramsQuery = buildParamsQuery(mSymbolParamsMap.get(SWDSymbol));

                loadUrl(mode.buildUrl(
                        mSymbolInfo.getCode(),
                        mSymbolInfo.getMarketType().getVersionCode(),
                        mSymbolInfo.getSubSymbolType(),
                        mSADataHelper.getCurrentItemGroupID(),
                        mCurrentMode.id,
                        paramsQuery));
            }
        }
    }

    /**
     * Reads the fields from mSymbolInfo rather than from its arguments; for version code 2 and sub
     * symbol type 7 it returns '2-7'.
     */
    private String buildSymbolKey(int mType, int sRank) {
        return String.valueOf(mSymbolInfo.getMarketType().getVersionCode()) + "-" + String.valueOf(mSymbolInfo.getSubSymbolType());
    }

    /**
     * Joins with '-', so joinKey("5", "A") is "5-A".
     */
    private String joinKey(String stsst, String swdid) {
        return stsst + "-" + swdid;
    }

    /**
     * Writes name, then pageno, from stored callback parameters and URL-encodes the whole string:
     * {name=N, pageno=2} gives 'name=N&pageno=2', encoded as 'name%3DN%26pageno%3D2'. Name alone
     * keeps a trailing '&' ('name%3DN%26'), and a null or empty map gives an empty string.
     */
    private String buildParamsQuery(Map<String, String> pageParams) {
        String temp = new String("");

        if (pageParams != null) {

            if(pageParams.containsKey(PARAMS_KEY_NAME)){
                temp += PARAMS_KEY_NAME + SPLIT_STRING_CALLBACK_PARAM_3 + pageParams.get(PARAMS_KEY_NAME) + SPLIT_STRING_CALLBACK_PARAM_2;
            }

            if(pageParams.containsKey(PARAMS_KEY_PAGE_NO)){
                temp += PARAMS_KEY_PAGE_NO + SPLIT_STRING_CALLBACK_PARAM_3 + pageParams.get(PARAMS_KEY_PAGE_NO);
            }
        }

        try {
            return URLEncoder.encode(temp, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            logger.error("Exception", "ex.msg: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the overlay once and leaves it detached: a full background with a centered progress
     * bar sized by the normal progress dimension. setLoadingVisible attaches and detaches it.
     */
    private void createLoadingView() {
        mLoadingView = new RelativeLayout(mContext);
        ColorPair colors = mUITheme.getUiColor(R.color.color_SYM_SAWebViewBG);
        mLoadingView.setBackgroundColor(colors.background);

        XProgressBar progressBar = new XProgressBar(mContext);

        int size = (int) mContext.getResources().getDimension(R.dimen.dimen_progress_bar_normal);
        RelativeLayout.LayoutParams fullFillParamsCenter =
                new RelativeLayout.LayoutParams(size, size);
        fullFillParamsCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingView.addView(progressBar, fullFillParamsCenter);
    }

    /**
     * Showing first detaches the overlay from any parent, since adding a view that already has one
     * throws. It is then added last at full size, so it covers the WebView. Hiding it when it is
     * not attached has no effect.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if (mLoadingView.getParent() != null) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            SAView2.this.addView(mLoadingView, params);
        } else {
            SAView2.this.removeView(mLoadingView);
        }
    }

    // Callback Interfaces
    public interface SAModeChangeListener {
        /**
         * Called by refresh and setModeListAndNotify with the id of the mode being shown.
         */
        public void onModeSelected(String modeID);
    }

    public interface SymbolChangeHandler {
        /**
         * Receives the page's symbol ID; the caller here passes the same string as both id and
         * name, and zeros for the remaining arguments.
         */
        public void onSymbolIdReceived(String symbolID, String symbolName, int sSymbolType, int sRawSymbolType, int sRank);
    }

    public enum ChangeDirection {
        /**
         * Leftward travel; moves to the following mode and wraps from the last to the first.
         */
        Next,
        /**
         * Rightward or zero travel; moves to the preceding mode and wraps from the first to the
         * last.
         */
        Previous
    }
}
