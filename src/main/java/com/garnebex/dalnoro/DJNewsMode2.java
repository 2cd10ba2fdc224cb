/*
 * Runs the news screen as a mode and hands the list and article views to a NewsHelper built over a
 * news data store. The store is created in onInitialize and the helper in onCreateView, so most
 * handlers check whether the helper exists yet. Mode events and AppDefined key/value pairs feed
 * search keywords, back-button visibility, pending article openings and scroll requests into the
 * helper. updateNewsModeType chooses search, real-time or symbol news and saves that choice as the
 * store's sort state. Helper callbacks arrive through the listener interfaces and become host
 * window notifications, and connection status changes are received from TradeServiceHost between
 * onInitialize and onTerminate.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.controller.msn.NewsItem;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.AccessStatus;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsDataStore;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper2;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsSelectionListener;
import com.garnebex.djcoreapp.mode.news.newshelper.NewsWrapper;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJNewsMode2 extends DalnoRoBase implements DalnoRo, NewsSelectionListener, NewsHelper.NewsHelperListener, SpotConnectionManager.StatusChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(DJNewsMode2.class);

    /**
     * Parameter that selects real-time news only when it equals "YES" exactly and no search
     * keyword is set.
     */
    public static final String PAGE_REAL_TIME_NEWS_KEY = "RealTimeNews";
    /**
     * Same string as the literal "KEYWORD" case matched in handlePairParameter.
     */
    public static final String NEWS_SEARCH_KEYWORD_KEY = "KEYWORD";

    public static final String SCROLL_TO_TOP = "ScrollToTop";
    public static final String HAS_BACK_BUTTON = "HasBackButton";

    protected Context mContext;
    protected UIConfig mUiConfig;

    /**
     * Kept across activations; once set, it forces search mode in updateNewsModeType until
     * onNewsSearchModeClosed or onTerminate clears it.
     */
    protected String mSearchKeyword;
    /**
     * Last symbol handled by onSymbolIDChange, so that repeated notifications for the same symbol
     * are skipped.
     */
    protected String mSymbolID;
    protected NewsHelper mHelper;
    protected NewsDataStore mWrapper;

    protected boolean mIsNeedRefreshRTNews = false;
    /**
     * Set by selectNewsContent and cleared by selectNewsList or onTerminate.
     */
    protected boolean mIsNewsContentOpened = false;

    /**
     * Token of an article requested while the mode was inactive; onActive opens it once the mode
     * is fully active and resets it to empty, so an empty string means nothing is pending.
     */
    private String mWaitingOpenNewsContentToken = "";

    public DJNewsMode2(Context context) {
        super(context);
    }

    public DJNewsMode2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJNewsMode2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ==================================================
    // Override SuperClass
    // ==================================================

    @Override
    protected void onInitialize() {
        super.onInitialize();
        logger.debug("Initialize");

        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);

        // Built here, before onCreateView, because createNewsHelper passes this store to the
        // helper; it starts in real-time mode until updateNewsModeType saves the actual mode.
        mWrapper = new NewsWrapper(this, mHost.SymbolSvc(), mHost.UserSvc(), mUiConfig, NewsHelper.NewsMode.NEWS_MODE_RT);

        // Registers for connection status callbacks; removed in onTerminate.
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    protected Object onAction(ModeEvent event, Object extra, List<?> parameters, Object context) {
        // The base class handles the event first; its result is discarded, and this method returns
        // null for every event.
        super.onAction(event, extra, parameters, context);

        switch (event) {
            case ActivateClick:
                if (mHelper != null) mHelper.scrollToTop();
                break;
            case AppDefined:
                // Both handlers run for every AppDefined event: a Pair2 context is read as a
                // key/value command, and a plain "ScrollToTop" string scrolls the list.
                handlePairParameter(context);
                handleScrollToTopAction(context);
                break;
            case AnimationStart:
                // Animation events need a Boolean context, and other context types are ignored.
                if (mHelper != null && context instanceof Boolean) {
                    mHelper.notifyAnimationStart((Boolean) context);
                }
                break;
            case AnimationEnd:
                if (mHelper != null && context instanceof Boolean) {
                    mHelper.notifyAnimationEnd((Boolean) context);
                }
                break;
        }

        return null;
    }

    private void handlePairParameter(Object context) {
        // Returns early when the context is not a pair or its key is empty; unknown keys reach the
        // default case and do nothing.
        Pair2 pair2 = NewsHelper2.asPair(context);
        if (null == pair2) return;

        String key = NewsHelper2.asString(pair2.first);
        if (DjHelper.isNullOrEmpty(key)) return;

        switch (key) {
            case "KEYWORD": {
                String keyword = NewsHelper2.asString(pair2.second);
                if (!DjHelper.isNullOrEmpty(keyword)) {
                    // Stored as a mode parameter so that updateNewsModeType reads it and switches
                    // to search mode immediately.
                    addParameter(NEWS_SEARCH_KEYWORD_KEY, keyword);
                    updateNewsModeType();
                }
            }
            break;
            case "HasBackButton": {
                String str = NewsHelper2.asString(pair2.second);
                if (!DjHelper.isNullOrEmpty(str)) {
                    // Per Boolean.parseBoolean, any text other than "true" in any letter case
                    // hides the back button.
                    mHelper.setBackButtonVisible(Boolean.parseBoolean(str));
                }
            }
            break;
            case "OpenNewsContent": {
                if (pair2.second instanceof NewsItem) {
                    NewsItem news = (NewsItem) pair2.second;
                    final String token = news.buildKey();
                    logger.info("handleOpenNewsContent：Token：{}", token);
                    // When active, the article opens at once; when inactive, the token is kept for
                    // onActive and replaces any earlier pending token.
                    if (mIsActive) {
                        if (!DjHelper.isNullOrEmpty(token)) {
                            mHelper.openNewsContent(token);
                            mWaitingOpenNewsContentToken = "";
                        }
                    } else {
                        mWaitingOpenNewsContentToken = token;
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void handleScrollToTopAction(Object context) {
        String command = NewsHelper2.asString(context);
        // Only the exact string ScrollToTop triggers scrolling.
        if (!SCROLL_TO_TOP.equals(command)) return;
        if (mHelper != null) {
            mHelper.scrollToTop();
        }

    }

    private void updateNewsModeType() {
        // A non-empty keyword parameter replaces the stored keyword, while an empty one keeps the
        // previous keyword.
        String keyword = getParameter(NEWS_SEARCH_KEYWORD_KEY);
        if (!DjHelper.isNullOrEmpty(keyword))
            mSearchKeyword = keyword;

        NewsHelper.NewsMode mode;
        // Search takes priority over the real-time flag: keyword "gold" with RealTimeNews=YES
        // gives NEWS_MODE_SEARCH, and no keyword with RealTimeNews=yes gives NEWS_MODE_SYMBOL
        // because equals is case-sensitive.
        if (!DjHelper.isNullOrEmpty(mSearchKeyword)) {
            mode = NewsHelper.NewsMode.NEWS_MODE_SEARCH;
        } else {
            String rtNews = getParameter(PAGE_REAL_TIME_NEWS_KEY);
            boolean isRT = DjHelper.isNullOrEmpty(rtNews) ? false : rtNews.equals("YES");
            mode = isRT ? NewsHelper.NewsMode.NEWS_MODE_RT : NewsHelper.NewsMode.NEWS_MODE_SYMBOL;
        }
        logger.debug("TRACE_NEWS_PROV, updateNewsModeType, mNewsModeType={}", mode);
        // The saved sort state later decides the loading indicator, the page-view logging and
        // which full-screen action is requested.
        mWrapper.saveSortState(mode);

        // In search mode the helper is asked to show results for the keyword each time the mode is
        // recomputed.
        if (!DjHelper.isNullOrEmpty(mSearchKeyword)) {
            onNewsSearchKeywordClicked(mSearchKeyword);
        }
    }


    @Override
    protected void onTerminate() {
        logger.debug("TEST_DESTROY, Terminate");
        // The helper is released and dropped, so a later onCreateView would build a new one.
        if (mHelper != null) {
            mHelper.release();
            mHelper = null;
        }

        if (mWrapper != null) {
            mWrapper = null;
        }
        TradeServiceHost.removeStatusCallback(this);
        if (mWrapper != null) {
            mWrapper.clearCache();
            mWrapper.releaseLocks();
            mWrapper.compact();
            mWrapper.trimOldEntries();
            mWrapper.clearAll();
        }
        {
            // Resets the keyword, symbol and flag state that is otherwise kept across activations.
            mIsNewsContentOpened = false;
            mSearchKeyword = null;
            mSymbolID = null;
            mIsNeedRefreshRTNews = false;
        }
        super.onTerminate();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        logger.debug("onCreateView");
        mContext = inflater.getContext();
        // The helper needs the inflater's context and the store from onInitialize; once built, it
        // is reused on later calls.
        if (mHelper == null && mContext != null) {
            mHelper = createNewsHelper();
        }

        if (mHelper != null) {
            return mHelper.getView();
        }

        // Falls back to the base view only when no helper exists, for example when the inflater's
        // context is null.
        return super.onCreateView(inflater, container);
    }

    protected NewsHelper createNewsHelper() {
        return new NewsHelper(mWrapper, mContext, this);
    }

    @Override
    public boolean onBackPressed() {
        if (mHelper != null) {
            // Without a helper it returns false, so the back press is left unhandled here.
            return mHelper.onBackPressed();
        }
        return false;
    }

    @Override
    protected void onActive(boolean active, boolean full) {
        super.onActive(active, full);

        logger.debug("TRACE_NEWS_PROV, onActive, active={}, foreground={}, mode={}, helper={}, mIsNewsContentOpened={}", active, full, this, mHelper, mIsNewsContentOpened);
        // Only fully active and foreground recomputes the mode and opens any pending article; only
        // fully inactive and background hides the helper; mixed states change nothing.
        if (active && full) {
            updateNewsModeType();
            logger.debug("onActive, mSearchKeyword={}", mSearchKeyword);

            if (mHelper != null) {
                mHelper.setVisible(true);
                logger.debug("onActive, Helper != null mSearchKeyword={}", mSearchKeyword);
                if (!DjHelper.isNullOrEmpty(mWaitingOpenNewsContentToken)) {
                    mHelper.openNewsContent(mWaitingOpenNewsContentToken);
                    mWaitingOpenNewsContentToken = "";
                }
            }
        } else if (!active && !full) {
            if (mHelper != null)
                mHelper.setVisible(false);
        }
    }

    // ==================================================
    // News Mode Events.
    // ==================================================

    @Override
    protected void onSymbolIDChange(String symbolID, String pageCode, String text) {
        super.onSymbolIDChange(symbolID, pageCode, text);

        // Null and repeated symbols are ignored; a new symbol clears the store's cache and deletes
        // the news stored under that symbol id before reloading.
        if (mWrapper != null && symbolID != null && !symbolID.equals(mSymbolID)) {
            mSymbolID = symbolID;
            mWrapper.clearCache();
            mWrapper.deleteNewsById(symbolID);

            logger.debug("onSymbolIDChange, isSymbolInfoReady={}", mWrapper.isOffline());


            if (mHelper != null && mWrapper != null) {

                // The loading indicator is shown only in symbol mode.
                if (mWrapper.getSortState() == NewsHelper.NewsMode.NEWS_MODE_SYMBOL)
                    mHelper.setNewsListLoading(true);

                handleSymbolInfo(mWrapper.getSettings());
            }
        }
    }

    /**
     * Picks the reload path from the access status of the store's settings: status 0 with the
     * store offline passes the settings to the helper, -1 or -2 refreshes the list, any other
     * value (including 0 while online) clears the adapters, and null settings refresh the list.
     */
    private void handleSymbolInfo(StockDetail settings) {
        if (settings != null) {
            int status = AccessStatus.getStatus(settings);
            if (status == 0 && mWrapper.isOffline()) {
                mHelper.onSymbolInfoUpdate(mWrapper.getSettings());
            } else if (status == -1 || status == -2) {
                mHelper.refreshNewsList();
            } else {
                mHelper.clearNewsAdapters();
            }
        } else {
            mHelper.refreshNewsList();
        }
    }

    @Override
    public void selectNewsList(String token) {
        if (mHelper != null) {
            mHelper.closeNewsContent(token);
        }
        // The flag is cleared even without a helper.
        mIsNewsContentOpened = false;
    }

    @Override
    public void selectNewsContent(String token) {
        mIsNewsContentOpened = true;
        if (mHelper != null) {
            mHelper.openNewsContent(token);
            // The page view is logged only after the article is opened.
            recodeOpenNewsContentLogPv(token, mWrapper.getSortState());
        }
    }

    private void recodeOpenNewsContentLogPv(String token, NewsHelper.NewsMode sortState) {
        // Real-time mode logs the detail value "1" and symbol mode logs "2"; search mode has no
        // case, so nothing is logged for it.
        switch (sortState) {
            case NEWS_MODE_RT: {
                UserLogDispatcher.logEventWithDetails(
                        this,
                        UserLogConstants.PageId.PAGE_NEWS_CONTENT.getValue(),
                        "1",
                        token
                );
            }
            break;
            case NEWS_MODE_SYMBOL: {
                UserLogDispatcher.logEventWithDetails(
                        this,
                        UserLogConstants.PageId.PAGE_NEWS_CONTENT.getValue(),
                        "2",
                        token
                );
            }
            break;
        }
    }

    @Override
    public void onSearchButtonClicked() {
        SearchParams search = new SearchParams();
        // Asks the host for a symbol search with mode id "2" and ProductType.None.
        search.mModeID = "2";
        search.mTradeType = ProductType.None;
        mHost.onModeWindowNotify(this, ModeAction.SymbolSearch, null, search);
    }

    @Override
    public void onShowFullScreenPopupView(View v) {
        mHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, v);
    }

    @Override
    public void onShowFullScreenView(View v) {
        // Search mode requests StartNewsSearchContentView, while real-time and symbol modes
        // request StartNewsContentView.
        if (mWrapper.getSortState() == NewsHelper.NewsMode.NEWS_MODE_SEARCH) {
            mHost.onModeWindowNotify(this, ModeAction.StartNewsSearchContentView, null, v);
        } else {
            mHost.onModeWindowNotify(this, ModeAction.StartNewsContentView, null, v);
        }
    }

    @Override
    public void onCloseFullScreenView() {
        // Closing is sent to the host as a NAV_BACK command.
        doNavBackNotify();
    }

    @Override
    public void onNewsSearchModeBackButtonClicked() {
        onNewsSearchModeClosed();
    }

    @Override
    public void changeSymbol(String symbolID, String customizedReference, int symbolType, int symbolSubType, int assets) {
        // Nine positional entries: symbol, type, subtype, an empty string, the SymbolSummary mode
        // name, two empty strings, false and an empty string.
        List<Object> objects = new ArrayList<>();
        objects.add(symbolID);
        objects.add(Integer.valueOf(symbolType));
        objects.add(Integer.valueOf(symbolSubType));
        objects.add("");
        objects.add(SymbolModes.Mode.SymbolSummary.getName());
        objects.add("");
        objects.add("");
        objects.add(Boolean.valueOf(false));
        objects.add("");

        final OpenSymbolRequest message = new OpenSymbolRequest();
        message.mSymbolID = symbolID;
        message.mST = MarketType.fromValue(symbolType);
        message.mSST = symbolSubType;
        message.mModeID = SymbolModes.Mode.SymbolSummary.getName();
        message.mForceChangeMode = true;

        {
            // In symbol mode the open article is closed before the symbol page opens.
            if (mWrapper.getSortState() == NewsHelper.NewsMode.NEWS_MODE_SYMBOL)
                mHelper.closeNewsContent("");
        }
        // Posted to the main thread, so the host notification runs after the current call returns.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                openSymbolPage(objects, message);
            }
        });
    }

    private void openSymbolPage(List<Object> objects, OpenSymbolRequest msg) {
        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, objects, msg);
    }

    public void onNewsSearchKeywordClicked(String keyword) {
        // Does nothing for an empty keyword or before the helper exists.
        if (!DjHelper.isNullOrEmpty(keyword)) {
            if (mHelper != null) {
                logger.debug("onNewsSearchKeywordClicked, keyword={}", keyword);
                mHelper.showSearchResult(keyword);
            }
        }
    }

    public void onNewsSearchModeClosed() {
        logger.debug("onNewsSearchModeClosed");
        // With the keyword cleared, the next updateNewsModeType falls back to real-time or symbol
        // mode unless a keyword parameter is still present.
        mSearchKeyword = null;

        if (mWrapper != null) {
            mWrapper.trimOldEntries();
        }

        doNavBackNotify();
    }

    private void doNavBackNotify() {
        List<Object> objects = new ArrayList<>();
        // Back navigation is a CommandID action whose single list entry is NAV_BACK.
        objects.add(CommandId.NAV_BACK);
        mHost.onModeWindowNotify(this, ModeAction.CommandID, objects, null);
    }

    @Override
    public void onStatusChange(Object source, String topic, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        // Only a continued connection failure reaches the helper, with false as the second
        // argument; other statuses are ignored.
        if (status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            if (mHelper != null)
                mHelper.onReconnect2(topic, false);
        }
    }
}
