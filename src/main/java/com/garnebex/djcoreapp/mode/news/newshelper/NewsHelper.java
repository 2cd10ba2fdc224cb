/*
 * Runs one news screen: a list of headlines, a full-screen pager of article content and a provider
 * picker, with behaviour chosen by the store's NewsMode (real-time, per-symbol or search).
 * Visibility changes drive the work. Becoming visible registers for news data events and key
 * events and then loads or refreshes the current mode's list. Becoming hidden unregisters again
 * and closes the store or takes it out of offline mode. Data events arrive in onNewsEvent as
 * [payload, isSuccess] lists and are routed to the list and content adapters. Content details that
 * arrive while the content animation runs are parked in a map and applied to the focused page when
 * the animation ends; a destroy requested during the animation is also deferred until then.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import android.animation.Animator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.news.ColumnInfo;
import com.garnebex.djcore.data.news.ContentMode;
import com.garnebex.djcore.data.news.TableSpec;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.news.model.NewsItem;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentEventHandler;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentPagerAdapter2;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentView;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentViewPool;
import com.garnebex.djcoreapp.mode.news.newslist.NewsListItemAdapter;
import com.garnebex.djcoreapp.mode.news.newslist.NewsListView;
import com.garnebex.djcoreapp.mode.news.newsprovider.NewsProviderView;
import com.garnebex.djcoretrade.base.TradeView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper is itself the listener for its content animation, key events, news data events,
 * symbol changes from the content pager, count changes from both adapters and match-report
 * callbacks, so all of these callbacks reach one object and share its flags.
 */
public class NewsHelper extends TradeView implements Animator.AnimatorListener,
        KeyEventListener,
        NewsContentEventHandler.NewsEventListener,
        NewsContentPagerAdapter2.SymbolChangeHandler,
        NewsContentPagerAdapter2.CountChangeListener,
        NewsListItemAdapter.CountChangeListener,
        MatchReportCallbacks.MatchReportListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String TAG = getClass().getSimpleName();
    /**
     * Provider list used when nothing is saved in the settings; it has the same
     * semicolon-separated form that parseProviders splits and that saveProviderSetting stores.
     */
    private static final String INIT_PROVIDER_LIST = "XN;JN";
    public static final String NEWS_LOG_PV_ID_RT = "1";
    public static final String NEWS_LOG_PV_ID_SYMBOL = "2";
    public static final String NEWS_LOG_PV_ID_WIDGET = "3";
    /**
     * Separator between provider ids, both in the saved setting and in NewsProviderView's
     * selection string.
     */
    private static final String SPLIT_PROVIDER = ";";

    //App Data
    private EncryptedPreference m_app_setting = AppContextHolder.getAppSetting();
    /**
     * Supplies the key name under which the provider list is kept in the encrypted settings. Field
     * initialisers run before the constructor body, so both settings objects are ready when the
     * constructor calls release.
     */
    private AppPreferences m_app_prefs = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);

    //Child views
    protected ImageView mBackButton;
    /**
     * The toolbar's back, search and provider buttons and its title are inflated once and then
     * moved between the left, middle and right dock slots depending on the mode.
     */
    protected ImageView mProviderButton;
    protected ImageView mSearchButton;
    protected NewsListView mNewsListView;
    protected NewsContentView mNewsContentView;

    /**
     * Root of the inflated layout and the view that getView hands to the host.
     */
    protected ViewGroup mViewDock;
    protected ViewGroup mNewsToolbarDock;
    protected ViewGroup mToolbarLeftDock;
    protected ViewGroup mToolbarMiddleDock;
    protected ViewGroup mToolbarRightDock;
    protected TextView mToolbarTitle;

    //Data
    protected NewsDataStore mNewsWrapper;

    //Worker Thread
    private WorkerMessageHandler mWorkerHandler;

    //Flags
    private boolean mIsFirstGetData;
    /**
     * True while the provider picker is on screen; onBackPressed uses it to close the picker.
     */
    private boolean mIsProviderViewOpened;
    /**
     * Set to false when an animation starts and back to true when it ends; while it is false,
     * Content details are parked instead of being shown.
     */
    protected boolean mIsNewsContentAnimationFinished;
    /**
     * Makes the first setProvider call reload unconditionally. onReconnect2 sets it back to true.
     */
    private boolean mIsFirstSetProvider;
    /**
     * Set when destroy is called during an animation, so onAnimationEnd can run destroy
     * afterwards.
     */
    private boolean mIsNeedDestroy = false;
    /**
     * Set at the end of destroy; the animation callbacks return early once it is true.
     */
    private boolean mIsDestroyed = false;
    /**
     * True from onAnimationStart until onAnimationEnd; destroy checks it and defers.
     */
    private boolean mIsNewsContentAnimationRunning = false;

    //Objects
    private String mCurrentNewsProviders;
    /**
     * Last keyword loaded by searchNews; a repeat of the same keyword does not reload.
     */
    private String mNewsSearchKeyword;
    /**
     * Last symbol applied by changeSymbolInfo; it is compared by reference, not by value.
     */
    protected StockDetail mSymbolInfo;
    private NewsListItemAdapter mNewsListAdapter;
    protected NewsContentPagerAdapter2 mNewsContentAdapter;
    private NewsProviderView mNewsProviderView;
    /**
     * Maps a news token to its parsed content, or to null when loading that content failed.
     * Entries are filled while the animation runs and drained in onAnimationEnd and
     * closeNewsContent.
     */
    protected Map<String, NewsItem> mUnHandledNewsContentMap = new HashMap<>();
    /**
     * Created each time the picker opens; closeProviderView unregisters it from key events and
     * match reports.
     */
    private ProviderViewEventHandler mProviderViewEventHandler = null;
    /**
     * True between openNewsContent and closeNewsContent. While true, hiding the view keeps the
     * data and key registrations, so the open content still receives details and volume keys.
     */
    private boolean mIsNewsContentOpened = false;
    /**
     * Only ever holds this instance; it serves as a flag so that registering and unregistering for
     * news events each happen once.
     */
    private List<NewsHelper> mDataEventList = new ArrayList<NewsHelper>();
    /**
     * Pool of content views shared by the content view and the content pager adapter.
     */
    private NewsContentViewPool mNewsContentViewPool;

    protected NewsHelperListener mEventListener;

    /**
     * The three modes the store can report through getSortState; each mode carries a string value
     * returned by getValue.
     */
    public enum NewsMode {
        NEWS_MODE_SYMBOL("symbol_news"),
        NEWS_MODE_RT("rt_news"),
        NEWS_MODE_SEARCH("search_news");

        private String value;
        private NewsMode(String value) {
            this.value = value;
        }
        public String getValue() {return value;}
    }

    /**
     * Host callbacks for showing and closing full-screen views, leaving search mode, opening
     * search and switching to another symbol.
     */
    public interface NewsHelperListener {
        public void onShowFullScreenPopupView(View view);
        public void onCloseFullScreenView();
        public void onShowFullScreenView(View view);
        public void onNewsSearchModeBackButtonClicked();
        public void onSearchButtonClicked();
        public void changeSymbol(String code, String displayName, int tab_id, int typeId, int subTypeId);
    }

    /**
     * The store and listener are assigned before release, because release builds the UI, createUI
     * reads the store's mode, and both adapters take the store.
     */
    public NewsHelper(NewsDataStore newsWrapper, Context context, NewsHelperListener listener){
        super(context);
        mNewsWrapper = newsWrapper;
        mEventListener = listener;

        release();
    }

    @Override
    public View getView() {
        return mViewDock;
    }

    /**
     * Loads the saved providers, inflates a fresh UI and resets the first-load flags, so every
     * call replaces the views and adapters built by the previous one.
     */
    @Override
    public void release() {
        loadProviderSetting();
        createUI();

        mIsFirstGetData = true;
        mIsProviderViewOpened = false;
        mIsNewsContentAnimationFinished = false;
        mIsFirstSetProvider = true;
        mWorkerHandler = new WorkerMessageHandler();
    }

    /**
     * Unregisters every callback and drops the views, adapters and data so that a later event
     * finds nulls. While the content animation runs, it only records the request, and
     * onAnimationEnd repeats the call.
     */
    public void destroy() {
        logger.debug("TEST_DESTROY, onDestroy, this={}", this);
        if (mIsNewsContentAnimationRunning) {
            mIsNeedDestroy = true;
            return;
        }
        // The helper is added as a match-report listener only while content is open in real-time
        // mode, so removal is needed only in that case.
        if (mIsNewsContentOpened) {
            MatchReportCallbacks.removeListener(this);
        }
        unregisterDataEvent();
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        EventBus.unregister("CALLBACK_INTENT_RESULT", mNewsContentView);
        mNewsWrapper = null;
        mNewsListAdapter = null;
        // The content caches are reset through the adapter before the reference to it is dropped.
        mNewsContentAdapter.resetCaches();
        mNewsContentAdapter = null;
        mNewsListView = null;
        mNewsContentView = null;
        mUnHandledNewsContentMap = null;
        mCurrentNewsProviders = null;
        mNewsSearchKeyword = null;
        mSymbolInfo = null;
        mIsNewsContentOpened = false;
        mDataEventList.clear();
        mIsDestroyed = true;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible){
        logger.debug("{}, onViewVisible, mNewsWrapper={}, mNewsModeType={}, isVisible={}, mCurrentNewsProviders={}, mIsNewsContentOpened={}",
                TAG, mNewsWrapper, mNewsWrapper.getSortState(), isVisible, mCurrentNewsProviders, mIsNewsContentOpened);

        if (isVisible) {
            // While content is open, the registrations made earlier are still in place, because
            // hiding does not remove them, so nothing is registered again.
            if (!mIsNewsContentOpened) {
                registerDataEvent();
                EventBus.register("CALLBACK_KEYEVENT", this);
            }
            mNewsContentView.clearHighlight();
            if (mNewsListView != null) {
                mNewsListView.setNewsModeType(mNewsWrapper.getSortState());
            }

            // Search mode loads only on the first visibility after creation or a reconnect, using
            // the stored keyword. Because searchNews returns early for a keyword equal to the
            // stored one, this call only redraws the search toolbar.
            if (mNewsWrapper.getSortState() != null && mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SEARCH) {
                if (mIsFirstGetData) {
                    if (mNewsSearchKeyword != null && mNewsSearchKeyword.length() > 0) {
                        searchNews(mNewsSearchKeyword);
                    }
                    mIsFirstGetData = false;
                }
            } else if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT) {
                showRtToolbar();

                logger.debug("TRACE_NEWS_PROV, onViewVisible, mIsFirstGetData={}, mCurrentNewsProviders={}",
                        mIsFirstGetData, mCurrentNewsProviders);

                // On the first load the saved providers are added as favourites and the store is
                // opened; setProvider then reloads because mIsFirstSetProvider is still true.
                // Later visits only reopen the store and request the list again.
                if(mIsFirstGetData){
                    mNewsWrapper.addFavorites(parseProviders(mCurrentNewsProviders));
                    mNewsWrapper.openStore();
                    setProvider();
                    mIsFirstGetData = false;
                }
                else{
                    mNewsWrapper.openStore();
                    requestListData(false);
                }
                if (mNewsListView != null) {
                    mNewsListView.requestFocus();
                }
            }
            else if(mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SYMBOL){
                logger.debug("onViewVisible, doChangeSymbol, mIsFirstGetData={}, mNewsWrapper.isSymbolInfoReady()={}",
                        mIsFirstGetData, mNewsWrapper.isOffline());

                hideToolbar();

                boolean isChanged = false;

                // In offline state the symbol from the store's settings is applied. If it is null
                // or is the same object as the current symbol, nothing changes and the store is
                // put back into offline mode. Otherwise the lists are only cleared.
                if (mNewsWrapper.isOffline()) {
                    isChanged = changeSymbolInfo(mNewsWrapper.getSettings());
                    if (!isChanged) {
                        mNewsWrapper.setOfflineMode(true);
                    }
                }
                else
                    refreshNewsList();
            }
        }
        else {
            // Event registrations are kept while content is open, matching the registration check
            // when the view becomes visible.
            if (!mIsNewsContentOpened) {
                unregisterDataEvent();
                EventBus.unregister("CALLBACK_KEYEVENT", this);
            }
            // Hiding closes the real-time store, which the next visible call reopens, and ends
            // offline mode in symbol mode.
            if(mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT){
                mNewsWrapper.closeStore();
            }
            else if(mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SYMBOL){
                mNewsWrapper.setOfflineMode(false);
            }
        }
    }

    /**
     * Clears the list adapter's state and tokens and hides the progress indicator; no new data is
     * requested here.
     */
    public void refreshNewsList()
    {
        clearNewsAdapters();
        mNewsListView.setProgressVisible(false);
    }

    /**
     * Brings the news list back to its first item (the mode's ActivateClick and scroll-to-top
     * command).
     */
    public void scrollToTop() {
        if (mNewsListView != null) {
            mNewsListView.scrollToPosition(0);
        }
    }

    /**
     * Clears only the list adapter; the content adapter keeps its caches.
     */
    public void clearNewsAdapters()
    {
        mNewsListAdapter.clearState();
        mNewsListAdapter.clearTokens();
    }

    /**
     * Guarded by mDataEventList, so calling it twice registers with NewsContentEventHandler only
     * once; unregisterDataEvent uses the same guard.
     */
    private void registerDataEvent() {
        if (mDataEventList.contains(this)) {
            return;
        }
        mDataEventList.add(this);
        NewsContentEventHandler.registerListener(this);
    }

    private void unregisterDataEvent() {
        if (!mDataEventList.contains(this)) {
            return;
        }
        mDataEventList.remove(this);
        NewsContentEventHandler.unregisterListener(this);
    }

    /**
     * A failed reconnect is ignored. Otherwise both first-load flags are reset and, if the view is
     * visible, a hide-then-show cycle runs the first-load path again, including a full provider
     * reload in real-time mode.
     */
    public void onReconnect2(String connectedIP, boolean isFailed) {
        logger.debug("{}, onReconnect()", TAG);
        if(isFailed){
            return;
        }
        mIsFirstGetData = true;
        mIsFirstSetProvider = true;

        if (mIsVisible) {
            onVisibilityChanged(false);
            onVisibilityChanged(true);
        }
    }

    /**
     * The order matters. The list view must be found before createNewsListAdapter, which receives
     * it. The content view must exist before the pool, which receives it. The content adapter is
     * created last because it takes both of them.
     */
    private void createUI()
    {
        logger.debug("NewsHelper2 createUI");
        mViewDock = (ViewGroup)LayoutInflater.from(mContext).inflate(getNewsDockLayoutId(), null);
        mNewsToolbarDock = (ViewGroup)mViewDock.findViewById(AppResources.IdRes.id_news_toolbar_dock);
        mToolbarLeftDock = (ViewGroup)mViewDock.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_view_button_left_dock);
        mToolbarMiddleDock = (ViewGroup)mViewDock.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_view_button_middle_dock);
        mToolbarRightDock = (ViewGroup)mViewDock.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_view_button_right_dock);
        setupToolbar();

        mNewsListView = (NewsListView)mViewDock.findViewById(AppResources.IdRes.id_news_list);

        mNewsListAdapter = createNewsListAdapter();
        mNewsContentView = createNewsContentView();
        mNewsContentViewPool = createNewsContentViewPool();
        mNewsContentAdapter = createNewsContentAdapter();

        mNewsListView.setAdapter(mNewsListAdapter);
        mNewsListAdapter.setCountChangeListener(this);

        mNewsContentView.setNewsContentViewPool(mNewsContentViewPool);
        mNewsContentView.setViewPagerAdapter(mNewsContentAdapter);
        mNewsContentView.setOnPageChangeListener(mNewsContentAdapter);
        mNewsContentView.setOnBtnClickListener(mNewsContentAdapter);
        mNewsContentView.setAnimatorListener(this);
        mNewsContentView.setOnChangeSymbolListener(mNewsContentAdapter);
        // Only real-time mode limits the content view to the providers listed in the store's UI
        // config.
        if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT) {
            mNewsContentView.setValidProviders(mNewsWrapper.getUiConfig().getNewsContentArray());
        }

        mNewsContentAdapter.setCountChangeListener(this);
        mNewsContentView.clearViewPool();
        mNewsContentView.refreshFontSize();
        // Paired with the unregister call in destroy.
        EventBus.register("CALLBACK_INTENT_RESULT", mNewsContentView);
    }

    /**
     * Inflates a toolbar layout that is never attached itself; its buttons and title are later
     * moved into the dock slots by showRtToolbar, showSearchToolbar and setBackButtonVisible.
     */
    private void setupToolbar(){
        ViewGroup toolbar = (ViewGroup)LayoutInflater.from(mContext).inflate(getToolbarLayoutId(), null);

        mBackButton = (ImageView)toolbar.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_news_search_list_mode_back_button);
        mToolbarTitle = (TextView)toolbar.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_title);
        mSearchButton = (ImageView)toolbar.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_news_search_button);
        mProviderButton = (ImageView)toolbar.findViewById(AppResources.IdRes.id_page1_news_pack_news_toolbar_news_provider_button);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchBackClicked();
            }
        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventListener.onSearchButtonClicked();
            }
        });
        mProviderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until closeProviderView enables it again, so a second
                // tap cannot open a second picker.
                v.setEnabled(false);
                showProviderView();
            }
        });
    }

    /**
     * Overridable factory; it reads mNewsListView, so it must run after the list view is found.
     */
    protected NewsListItemAdapter createNewsListAdapter() {
        return new NewsListItemAdapter(mContext,
                AppResources.LayoutRes.layout_news_list_row_view, mNewsWrapper, mNewsListView);
    }

    protected NewsContentViewPool createNewsContentViewPool() {
        // Overridable factory for a pool of 4 content views tied to the content view, which must
        // already exist.
        return new NewsContentViewPool(mContext, 4, mNewsContentView);
    }

    protected NewsContentView createNewsContentView() {
        return new NewsContentView(mContext);
    }

    /**
     * The adapter receives this helper as its symbol-change handler, which forwards changes to the
     * host in onSymbolChanged.
     */
    private NewsContentPagerAdapter2 createNewsContentAdapter() {
        return new NewsContentPagerAdapter2(mContext, mNewsWrapper, mNewsContentView,
                mNewsContentViewPool, this);
    }

    /**
     * Overridable layout holding the toolbar's buttons and title.
     */
    protected int getToolbarLayoutId() {
        return AppResources.LayoutRes.layout_news_list_mode_extendview;
    }

    /**
     * Overridable root layout; createUI looks up the list and the toolbar docks by id inside it.
     */
    protected int getNewsDockLayoutId() {
        return AppResources.LayoutRes.layout_news_dock;
    }

    private void onSearchBackClicked() {
        mEventListener.onNewsSearchModeBackButtonClicked();
    }

    /**
     * Resets the content view pool and font size before searching; an empty or null keyword only
     * performs that reset.
     */
    public void showSearchResult(String keyword) {
        mNewsContentView.clearViewPool();
        mNewsContentView.refreshFontSize();
        if (keyword != null && keyword.length() > 0) {
            searchNews(keyword);
        }
    }

    /**
     * Fills the picker from the store using the current provider list, wires the same handler for
     * cancel and complete, and shows the picker full screen through the host. The handler also
     * takes key events, where back cancels, and match reports while the picker is open.
     */
    private void showProviderView(){
        mIsProviderViewOpened = true;
        mNewsProviderView = createProviderView(mContext);
        mNewsProviderView.setData(mNewsWrapper.getNewsProviders(parseProviders(mCurrentNewsProviders)));

        //Add event listener
        mProviderViewEventHandler = new ProviderViewEventHandler();
        mNewsProviderView.setOnCompleteButtonClickListener(mProviderViewEventHandler);
        mNewsProviderView.setOnCancelButtonClickListener(mProviderViewEventHandler);

        mNewsProviderView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEventListener.onShowFullScreenPopupView(detachFromParent(mNewsProviderView));

        MatchReportCallbacks.addListener(mProviderViewEventHandler);
        EventBus.register("CALLBACK_KEYEVENT", mProviderViewEventHandler);
    }

    protected NewsProviderView createProviderView(Context context) {
        return new NewsProviderView(context);
    }

    /**
     * Re-enables the provider button that its click handler disabled and removes the handler's
     * registrations; the picker view itself stays referenced for setProvider.
     */
    private void closeProviderView(){
        mIsProviderViewOpened = false;
        mProviderButton.setEnabled(true);
        mEventListener.onCloseFullScreenView();
        if (mProviderViewEventHandler != null) {
            MatchReportCallbacks.removeListener(mProviderViewEventHandler);
            EventBus.unregister("CALLBACK_KEYEVENT", mProviderViewEventHandler);
        }
    }

    /**
     * The middle and right slots are emptied and refilled, while the left slot is made visible
     * without being cleared. Each view is detached first because an Android view can have only one
     * parent.
     */
    protected void showRtToolbar() {
        mNewsToolbarDock.setVisibility(View.VISIBLE);
        mToolbarLeftDock.setVisibility(View.VISIBLE);
        mToolbarMiddleDock.setVisibility(View.VISIBLE);
        mToolbarRightDock.setVisibility(View.VISIBLE);
        mToolbarMiddleDock.removeAllViews();
        mToolbarRightDock.removeAllViews();
        mToolbarMiddleDock.addView(detachFromParent(mToolbarTitle));
        mToolbarTitle.setText(mContext.getString(AppResources.StringRes.string_instant_news_title));
        mToolbarRightDock.addView(detachFromParent(mProviderButton));
        mToolbarRightDock.addView(detachFromParent(mSearchButton));
    }

    /**
     * The right slot is set to INVISIBLE rather than GONE, so it keeps its space while the
     * provider and search buttons are hidden. The title shows the keyword.
     */
    private void showSearchToolbar(String keyword) {
        mNewsToolbarDock.setVisibility(View.VISIBLE);
        mToolbarLeftDock.setVisibility(View.VISIBLE);
        mToolbarMiddleDock.setVisibility(View.VISIBLE);
        mToolbarRightDock.setVisibility(View.INVISIBLE);
        mToolbarLeftDock.removeAllViews();
        mToolbarMiddleDock.removeAllViews();
        mToolbarLeftDock.addView(detachFromParent(mBackButton));
        mToolbarMiddleDock.addView(detachFromParent(mToolbarTitle));
        mToolbarTitle.setText(keyword);
    }

    private void hideToolbar() {
        mNewsToolbarDock.setVisibility(View.GONE);
    }

    /**
     * Removes the view from its current parent if it has one, so that it can be added to another
     * slot; the parent is assumed to be a ViewGroup.
     */
    protected View detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup vg = (ViewGroup)parent;
            vg.removeView(view);
        }
        return view;
    }

    /**
     * Drops any parked content, closes the full-screen view and makes the list select the token
     * that was showing. Real-time mode also stops listening for match reports here.
     */
    public void closeNewsContent(String token) {
        mUnHandledNewsContentMap.clear();
        mEventListener.onCloseFullScreenView();
        mNewsListAdapter.selectNews(token);

        if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT) {
            MatchReportCallbacks.removeListener(this);
        }

        mIsNewsContentOpened = false;
    }

    /**
     * When the adapter reports a changed selection, the pager adapter is detached and reattached
     * so the pager rebuilds its pages before the token is selected. The title is set before the
     * host shows the view.
     */
    public void openNewsContent(String token) {
        mIsNewsContentOpened = true;
        if (mNewsContentAdapter.isSelectionChanged(token)) {
            mNewsContentView.setViewPagerAdapter(null);
            mNewsContentView.setViewPagerAdapter(mNewsContentAdapter);
        }
        mNewsContentAdapter.selectToken(token);

        if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT) {
            MatchReportCallbacks.addListener(this);
        }

        mNewsContentView.setDefaultTitleText(getContentTitle());
        mEventListener.onShowFullScreenView(mNewsContentView);
    }

    /**
     * Adding first detaches the button, so repeated calls with true do not raise an
     * already-has-parent error.
     */
    public void setBackButtonVisible(boolean isVisible) {
        if (mToolbarLeftDock != null && mBackButton != null) {
            if (isVisible) {
                mToolbarLeftDock.addView(detachFromParent(mBackButton));
            }
            else {
                mToolbarLeftDock.removeView(mBackButton);
            }
        }
    }

    /**
     * Forwards a symbol picked inside the content pager to the host; the market type becomes the
     * host's tab_id argument.
     */
    @Override
    public void onSymbolChanged(String id, String name, int mkt_type, int type_id, int sub_type_id) {
        if (mEventListener != null) {
            mEventListener.changeSymbol(id, name, mkt_type, type_id, sub_type_id);
        }
    }

    /**
     * Pulls whatever the store holds for the current mode into both adapters. In real-time mode
     * the store is flushed first; an empty pending-id list makes the store migrate instead of
     * refreshing the lists, and a null list or a store that is not ready does nothing. In symbol
     * mode, when no read ids are available yet, a progress indicator is shown instead.
     */
    private void requestListData(boolean isReload)
    {
        if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SEARCH) {
            if (mNewsWrapper.getFailedIds() != null){
                mNewsListAdapter.updateSearchList();
                mNewsContentAdapter.loadSearchNews();
            }
        }
        else if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_RT){
            mNewsWrapper.flush();
            List<String> pendingNewsTokenList = mNewsWrapper.getPendingIds();
            if (pendingNewsTokenList != null && mNewsWrapper.isReady()) {
                if (pendingNewsTokenList.size() == 0) {
                    mNewsWrapper.migrateStore();
                }
                else {
                    mNewsListAdapter.updateRealTimeList();
                    mNewsContentAdapter.loadRealtimeNews();
                }
            }
        }
        else if(mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SYMBOL){
            List<String> pendingNewsTokenList = mNewsWrapper.getReadIds();
            logger.debug("TEST_HEADLINE, requestListData, newsTokenList={}", pendingNewsTokenList);
            if(pendingNewsTokenList != null){
                mNewsListAdapter.updateSymbolList();
                mNewsContentAdapter.loadSymbolNews();
            }
            else{
                mNewsListView.showProgress();
            }
        }
    }

    /**
     * The first call after creation or a reconnect always reloads. Later calls come from the
     * picker's complete button and reload only when the picker returned a non-empty selection.
     */
    private void setProvider() {
        logger.debug("{}, doSetProvider, mIsFirstSetProvider={}", TAG, mIsFirstSetProvider);

        if (mIsFirstSetProvider) {
            mNewsListView.showProgress();
            mIsFirstSetProvider = false;

            reloadNews();
        }
        else {
            String providers = null;
            if (mNewsProviderView != null) {
                providers = mNewsProviderView.getSelectedProvider();
            }
            logger.debug("doSetProvider, selectedProviders={}, isSelectedProviders={}",
                    providers, mNewsWrapper.hasFavorites(parseProviders(providers)));

            // The selection is adopted only if the store's hasFavorites check returns false for
            // it; when the check returns true, the current providers and the list stay as they
            // are.
            if (providers != null && providers.length () > 0
                    && !mNewsWrapper.hasFavorites(parseProviders(providers))) {
                mCurrentNewsProviders = providers;
                reloadNews();
            }
        }
    }

    /**
     * Clears the list and the content caches and views, notifies both adapters, saves the current
     * providers, and then makes the store remove news ids for those providers before requesting
     * the list again.
     */
    private void reloadNews() {
        mNewsListAdapter.clearState();
        mNewsContentAdapter.clearSelection();
        mNewsListAdapter.clearTokens();
        mNewsContentAdapter.resetCaches();
        mNewsContentView.clearViewPool();
        mNewsContentView.refreshFontSize();
        mNewsListAdapter.notifyDataChanged();
        mNewsContentAdapter.refreshItems();
        saveProviderSetting();
        mNewsWrapper.removeNewsIds(parseProviders(mCurrentNewsProviders));

        requestListData(true);
    }

    /**
     * Null or empty input gives null. Otherwise the string is split on semicolons; for example
     * "A;B" gives ["A","B"] and "A;" gives ["A"], because String.split drops trailing empty
     * strings.
     */
    private String[] parseProviders(String s){
        if (DjHelper.isNullOrEmpty(s)) {
            return null;
        }
        logger.debug("formatNewsProvider, strProviders={}, result={}", s, s.split(SPLIT_PROVIDER));
        return s.split(SPLIT_PROVIDER);
    }

    /**
     * The search toolbar is always redrawn, but the same keyword as last time returns before
     * anything is cleared. A new keyword clears both adapters and the view pool, makes the store
     * remove content for that keyword, and requests the list.
     */
    private void searchNews(String request)
    {
        showSearchToolbar(request);
        if (request.equals(mNewsSearchKeyword)) {
            return;
        }

        mNewsSearchKeyword = request;

        mNewsListAdapter.clearState();
        mNewsContentAdapter.clearSelection();
        mNewsListAdapter.clearTokens();
        mNewsContentAdapter.resetCaches();
        mNewsContentView.clearViewPool();
        mNewsContentView.refreshFontSize();
        mNewsWrapper.removeNewsContent(request);
        mNewsListAdapter.notifyDataChanged();
        mNewsContentAdapter.refreshItems();

        requestListData(true);
    }

    /**
     * Runs only for a non-null symbol that is a different object from the current one. The
     * favourite ids and the last update time are read before the store is compacted, then passed
     * with the symbol's code, its market type and the constant 30 to saveNewsList. The return
     * value tells the caller whether anything was reloaded.
     */
    private boolean changeSymbolInfo(StockDetail symbolInfo) {
        if (symbolInfo != null && symbolInfo != mSymbolInfo) {
            logger.debug("doChangeSymbol, symbolInfo.ID={}, symbolInfo.Name={}",
                    symbolInfo.getCode(), symbolInfo.getDisplayName());

            mSymbolInfo = symbolInfo;

            mNewsListAdapter.clearState();
            mNewsContentAdapter.clearSelection();
            mNewsListAdapter.clearTokens();
            mNewsContentAdapter.resetCaches();
            mNewsContentView.clearViewPool();
            mNewsContentView.refreshFontSize();

            List<String> provs = mNewsWrapper.getFavoriteIds();
            Date date = mNewsWrapper.getLastUpdateTime();

            mNewsWrapper.compact();

            logger.debug("doChangeSymbol, provs={}", provs);

            mNewsWrapper.saveNewsList(provs,
                    symbolInfo.getCode(),
                    symbolInfo.getMarketType().getMarketType(),
                    date,
                    30);

            mNewsListAdapter.notifyDataChanged();
            mNewsContentAdapter.refreshItems();
            requestListData(true);
            return true;
        }
        return false;
    }

    /**
     * Ignored while the view is not visible, so a symbol update for a hidden view is applied only
     * by the next onVisibilityChanged.
     */
    public void onSymbolInfoUpdate(StockDetail symbolInfo){
        logger.debug("onSymbolInfoUpdate, doChangeSymbol, symbolInfo={}", symbolInfo);
        if(symbolInfo != null && isVisible()) changeSymbolInfo(symbolInfo);
    }

    private void updateContentSymbols(String[] symbols) {
        mNewsContentAdapter.onRelationSymbolsReady(symbols);
    }

    private void refreshContentSymbols(String[] symbols) {
        mNewsContentAdapter.onContentRelationSymbolsReady(symbols);
    }

    /**
     * On success the list and content refresh only when the second entry is missing or empty, the
     * guid in the first entry is non-empty, the store has that guid and the store is ready. For
     * example ["g1"] refreshes, while ["g1","Title"] returns. The list must hold at least one
     * entry on success. A failure shows the no-network view.
     */
    private void onNewsHeadlineUpdate(List<String> result, boolean isSuccess) {
        if (mNewsWrapper == null || result == null) {
            return;
        }

        logger.debug("onNewsHeadLineUpdate, isSuccess={}", isSuccess);

        if (isSuccess) {
            String guid = result.get(0);
            String headline = "";
            if (result.size() > 1) {
                headline = result.get(1);
            }
            if (!DjHelper.isNullOrEmpty(headline)) {
                return;
            }
            if (DjHelper.isNullOrEmpty(guid)) {
                return;
            }
            if (!mNewsWrapper.hasNews(guid)) {
                return;
            }
            if (!mNewsWrapper.isReady()) {
                return;
            }
            mNewsWrapper.flush();
            mNewsListAdapter.updateRealTimeList();
            mNewsContentAdapter.loadRealtimeNews();
        }
        else {
            showNoData();
        }
    }

    /**
     * Details that arrive during the content animation cannot be applied to a page yet, so Content
     * results are parked for onAnimationEnd.
     */
    public void onNewsDetailUpdate(Pair2<String, ContentMode> detailInfo, boolean isSuccess) {
        if (detailInfo == null){
            return;
        }

        logger.debug("TEST_CONTENT_RELATION, onNewsDetailUpdate, token={}, option={}, isSuccess={}",
                detailInfo.first, detailInfo.second, isSuccess);

        String guid = detailInfo.first;
        ContentMode option = detailInfo.second;

        if (isSuccess) {
            updateNewsDetail(guid, option);
            TableSpec newsDetail = getNewsDetail(guid, option);

            // During the animation, Relations details go straight to the adapter, Content details
            // are parked as built items, and any other option is neither parked nor forwarded.
            if (!mIsNewsContentAnimationFinished) {
                if (option == ContentMode.Content) {
                    NewsItem item = NewsHelper2.buildNewsItem(newsDetail, true);
                    if (item != null) {
                        mUnHandledNewsContentMap.put(guid, item);
                    }
                }
                else if (option == ContentMode.Relations) {
                    mNewsContentAdapter.onNewsDetailUpdate(guid, option, newsDetail, true);
                }
            }
            else{
                mNewsContentAdapter.onNewsDetailUpdate(guid, option, newsDetail, true);
            }
        }
        else {
            // A failure is parked as a null entry, which onAnimationEnd turns into a failed
            // update. The store records the content type for the failed guid in both cases.
            if (!mIsNewsContentAnimationFinished) {
                if (option == ContentMode.Content) {
                    mUnHandledNewsContentMap.put(guid, null);
                }
            }
            else {
                mNewsContentAdapter.onNewsDetailUpdate(guid, option, null, false);
            }
            mNewsWrapper.saveNewsContentType(option, guid);
        }
    }

    /**
     * Reads the detail for the guid and option back from the store and saves it into the store
     * again; it does nothing for an empty guid, a missing option or a store with no mode.
     */
    protected void updateNewsDetail(String guid, ContentMode option) {
        if (DjHelper.isNullOrEmpty(guid) || mNewsWrapper.getSortState() == null || option == null
                || mNewsWrapper == null) {
            return;
        }

        TableSpec item = getNewsDetail(guid, option);
        if (item != null){
            mNewsWrapper.saveNews(item);
            logger.debug("updateNewsDetail, newsDetail={}, option={}, newsDetail.headline={}, newsDetail.relations={}, newsDetail.contentRelations={}",
                    option, item, item.getColumnInfo().getValue(), item.getItems(), item.getOptions());
        }
    }

    /**
     * On success the store starts syncing before both adapters reload symbol news; a failure shows
     * the no-network view.
     */
    private void onSymbolNewsUpdate(String symbolID, boolean isSuccess){
        if(mNewsWrapper == null) return;
        if (isSuccess) {
            mNewsWrapper.startSync();
            logger.debug("TEST_HEADLINE, onSymbolNewsUpdate, symbolID={}, isSuccess={}", symbolID, isSuccess);
            mNewsListAdapter.updateSymbolList();
            mNewsContentAdapter.loadSymbolNews();
        }
        else{
            showNoData();
        }
    }

    /**
     * Triggered by NewsSunrise events: outside search mode, open content handles them like a back
     * tap.
     */
    private void onBackPressedInContent(){
        if (mNewsWrapper.getSortState() != NewsMode.NEWS_MODE_SEARCH && mIsNewsContentOpened)
            mNewsContentView.handleBackClick();
    }

    /**
     * Refreshes both adapters from the search results, or shows the no-network view on failure.
     */
    private void updateSearchNews(boolean isSuccess){
        if (isSuccess) {
            mNewsListAdapter.updateSearchList();
            mNewsContentAdapter.loadSearchNews();
        }
        else{
            showNoData();
        }
    }

    /**
     * Every failed headline, symbol or search update ends here.
     */
    private void showNoData() {
        logger.debug("showNewsNoDataView");
        mNewsListView.showNoNetwork();
    }

    /**
     * Search-mode details are applied directly without parking, even during an animation. A
     * failure still passes whatever detail the store currently holds, together with false.
     */
    private void onGuidNewsDetailUpdate(Pair2<String, ContentMode> detailInfo, boolean isSuccess) {
        if (detailInfo == null){
            return;
        }

        String guid = detailInfo.first;
        ContentMode option = detailInfo.second;

        if (isSuccess) {
            logger.debug("RobinTest, onGuidNewsDetailUpdate, guid={}, option={}, wrapper={}, mode={}",
                    guid, option, mNewsWrapper, mNewsWrapper.getSortState());

            updateNewsDetail(guid, option);
            TableSpec newsDetail = getNewsDetail(guid, option);

            mNewsContentAdapter.onNewsDetailUpdate(guid, option, newsDetail, true);
        }
        else {
            mNewsContentAdapter.onNewsDetailUpdate(guid, option, getNewsDetail(guid, option), false);
        }
    }

    /**
     * Looks up the stored headline for the guid and asks the store to build the detail for the
     * option from it. A missing headline is logged, and the null is still passed to the store.
     */
    protected TableSpec getNewsDetail(String guid, ContentMode option) {
        if (DjHelper.isNullOrEmpty(guid) || mNewsWrapper == null){
            return null;
        }
        ColumnInfo headline = mNewsWrapper.getNewsContent(guid);
        if (headline == null) {
            logger.debug("getNewsDetail, mode={}, token={}, headline == null", mNewsWrapper.getSortState(), guid);
        }
        logger.debug("getNewsDetail, mNewsWrapper={}, mListAdapter={}, headline={}",
                mNewsWrapper, mNewsListAdapter, headline);
        return mNewsWrapper.getNewsItem(headline, option, false);
    }

    /**
     * A null or empty saved value falls back to INIT_PROVIDER_LIST, so mCurrentNewsProviders is
     * non-empty after this.
     */
    private void loadProviderSetting() {
        String nwsType = m_app_prefs.keyOf(PreferenceKey.NewsProviderParams);
        mCurrentNewsProviders = m_app_setting.getString(nwsType, false);
        if (mCurrentNewsProviders == null || mCurrentNewsProviders.equals("")) {
            mCurrentNewsProviders = INIT_PROVIDER_LIST;
        }
        logger.debug("loadProvider, mCurrentNewsProviders={}", mCurrentNewsProviders);
    }

    /**
     * Stores the current provider string under the same key that loadProviderSetting reads.
     */
    private void saveProviderSetting() {
        m_app_setting.putString(m_app_prefs.keyOf(PreferenceKey.NewsProviderParams), mCurrentNewsProviders, false);
    }

    /**
     * Returns true when the back press was consumed. In search mode it goes to the host, or
     * returns false if there is no listener. Otherwise it closes an open picker. A hidden view
     * never consumes it.
     */
    public boolean onBackPressed() {
        if (mIsVisible) {
            if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SEARCH) {
                if (mEventListener != null) {
                    mEventListener.onNewsSearchModeBackButtonClicked();
                    return true;
                }
            }
            else if (mIsProviderViewOpened) {
                closeProviderView();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && mIsNewsContentOpened){
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logger.debug("onKeyUp {} {}, this={}, mIsNewsContentOpened={}",
                keyCode, event, this, mIsNewsContentOpened);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mIsNewsContentOpened) {
                logger.debug("mNewsContentView_volume_up");
                mNewsContentView.goToPreviousPage();
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mIsNewsContentOpened) {
                logger.debug("mNewsContentView_volume_down");
                mNewsContentView.goToNextPage();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (mIsDestroyed) {
            logger.debug("TEST_DESTROY, onAnimationStart, this={}", this);
            return;
        }
        if (mIsNewsContentOpened) {
            mNewsListAdapter.setListEnable(false);
        }
        else {
            mNewsListAdapter.setListEnable(true);
        }
        mIsNewsContentAnimationFinished = false;
        mIsNewsContentAnimationRunning = true;
    }

    /**
     * Lets callers run the start logic without an animator object; the isOpen argument is not
     * passed on.
     */
    public void notifyAnimationStart(boolean isOpen) {
        // Runs the animation-start handling without an actual animator.
        onAnimationStart(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mIsDestroyed) {
            return;
        }
        mIsNewsContentAnimationRunning = false;
        if (mIsNeedDestroy) {
            destroy();
            mIsNeedDestroy = false;
            return;
        }
        logger.debug("{}, TEST_CONTENT, onAnimationEnd, mUnHandledNewsContentMap.size={}",
                TAG, mUnHandledNewsContentMap.size());
        for (String key: mUnHandledNewsContentMap.keySet()) {
            logger.debug("{}, TEST_CONTENT, onAnimationEnd, mUnHandledNewsContentMap, token={}",
                    TAG, key);
        }
        mIsNewsContentAnimationFinished = true;
        if (mUnHandledNewsContentMap.size() > 0) {
            View currentView = mNewsContentView.getCurrentFocusedView();
            logger.debug("{}, TEST_CONTENT, onAnimationEnd, currentView={}",
                    TAG, currentView);
            if (currentView != null) {
                String token = (String)currentView.getTag(AppResources.IdRes.id_news_newscontent_view_data_token);
                logger.debug("TEST_CONTENT, onAnimationEnd, currentView={}, token={}, mUnHandledNewsContentMap.get(token)={}",
                        currentView, token, mUnHandledNewsContentMap.get(token));
                // A null from the map covers both a parked failure and a token with no entry, and
                // both are sent to the adapter as failed with no item.
                if (mUnHandledNewsContentMap.get(token) == null) {
                    mNewsContentAdapter.updateContentView(token, null, false);
                }
                else {
                    mNewsContentAdapter.updateContentView(token, mUnHandledNewsContentMap.get(token), mUnHandledNewsContentMap.get(token).isSuccess());
                }
                mUnHandledNewsContentMap.remove(token);
            }
        }
    }

    /**
     * Lets callers run the end logic without an animator object; isOpen is ignored.
     */
    public void notifyAnimationEnd(boolean isOpen) {
        // Runs the animation-end handling without an actual animator.
        onAnimationEnd(null);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMessage) {
        if (mNewsContentView != null && mIsNewsContentOpened) {
            mNewsContentView.handleBackClick();
        }
    }

    @Override
    public void onNewsEvent(DataEvent evt) {
        logger.debug("this={}, onDataEvent, evt.mKind={}", this, evt.mKind);
        switch (evt.mKind) {
            case SymbolInfo: {
                handleSymbolInfoEvent(evt.mTypeObj);
            }
            break;

            case NewsDtail: {
                if (mNewsWrapper.getSortState() != NewsMode.NEWS_MODE_SEARCH) {
                    handleDetailEvent(evt.mTypeObj);
                }
            }
            break;

            case NewsGuidDetail: {
                if (mNewsWrapper.getSortState() == NewsMode.NEWS_MODE_SEARCH) {
                    handleGuidDetailEvent(evt.mTypeObj);
                }
            }
            break;

            case NewsHeadline: {
                handleHeadlineEvent(evt.mTypeObj);
            }
            break;

            case NewsSymbol: {
                handleSymbolEvent(evt.mTypeObj);
            }
            break;

            case NewsSunrise: {
                onBackPressedInContent();
            }
            break;

            case NewsSearch: {
                handleSearchEvent(evt.mTypeObj);
            }
            break;

            default:
                break;
        }
    }

    /**
     * The payload is a pair of comma-separated id strings, with symbol ids first and invalid ids
     * second. For example, with ("A,B", "B") and B reported as a favourite by the store, the store
     * is reset and its settings symbol is applied again; both A and B are then passed to the
     * content adapter.
     */
    private void handleSymbolInfoEvent(Object obj) {
        logger.debug("TEST_CONTENT_RELATION, onSymbolInfoUpdate, obj={}, mNewsWrapper={}",
                obj, mNewsWrapper);
        if (obj == null || mNewsWrapper == null) {
            return;
        }
        Pair2<String, String> result = (Pair2<String, String>) obj;
        String[] arrInvalidIDs = result.second.split(",");
        String[] arrSymbolIDs = result.first.split(",");

        boolean isUpdate = handleInvalidSymbols(arrInvalidIDs);
        logger.debug("onSymbolInfoUpdate, arrSymbolIDs={}, arrInvalidIDs={}, isUpdate={}",
                arrSymbolIDs, arrInvalidIDs, isUpdate);
        if (isUpdate) {
            onSymbolInfoUpdate(mNewsWrapper.getSettings());
        }
        updateContentSymbols(arrSymbolIDs);
        refreshContentSymbols(arrSymbolIDs);
    }

    /**
     * Stops at the first id that the store reports as a favourite, resets the store once and
     * returns true; returns false if there is no such id or the array is empty.
     */
    private boolean handleInvalidSymbols(String[] ids) {
        for (String id:ids) {
            if (mNewsWrapper.isFavorite(id)) {
                mNewsWrapper.resetState();
                return true;
            }
        }
        return false;
    }

    /**
     * The event payload is a two-element list holding the detail pair and a Boolean; other shapes
     * fail on the casts.
     */
    private void handleDetailEvent(Object obj) {
        if (obj == null) {
            return;
        }

        // [detailInfo, isSuccess]
        List<Object> result = (List<Object>) obj;
        onNewsDetailUpdate((Pair2<String, ContentMode>) result.get(0), (boolean) result.get(1));
    }

    private void handleGuidDetailEvent(Object obj) {
        if (obj == null) {
            return;
        }

        // [detailInfo, isSuccess]
        List<Object> result = (List<Object>) obj;
        onGuidNewsDetailUpdate((Pair2<String, ContentMode>) result.get(0), (boolean) result.get(1));
    }

    /**
     * Headline events count only in real-time mode; the payload is a list of headline strings
     * followed by a Boolean.
     */
    private void handleHeadlineEvent(Object obj) {
        if (obj == null || mNewsWrapper == null) return;
        if(mNewsWrapper.getSortState() != NewsMode.NEWS_MODE_RT) return;

        List<Object> result = (List<Object>) obj;
        onNewsHeadlineUpdate((List<String>) result.get(0), (boolean) result.get(1));
    }

    /**
     * Symbol news events count only in symbol mode; the payload is a symbol id followed by a
     * Boolean.
     */
    private void handleSymbolEvent(Object obj) {
        if (obj == null || mNewsWrapper == null) return;
        if (mNewsWrapper.getSortState() != NewsMode.NEWS_MODE_SYMBOL) return;

        List<Object> result = (List<Object>) obj;
        onSymbolNewsUpdate((String) result.get(0), (boolean) result.get(1));
    }

    /**
     * A search result is treated as a success only when the store has the keyword cached and has
     * pending writes; otherwise it is handled as a failure whatever the event reported.
     */
    private void handleSearchEvent(Object obj) {
        if (obj == null || mNewsWrapper == null) return;
        if (mNewsWrapper.getSortState() != NewsMode.NEWS_MODE_SEARCH) return;

        List<Object> result = (List<Object>) obj;
        String keyword = (String) result.get(0);
        boolean isSuccess = (boolean) result.get(1);

        if (mNewsWrapper.isCached(keyword) && mNewsWrapper.hasPendingWrites()) {
            updateSearchNews(isSuccess);
        }
        else {
            updateSearchNews(false);
        }
    }

    /**
     * Scrolls the list to position 0, like scrollToTop.
     */
    public void scrollNewsListToTop() {
        if (mNewsListView != null) {
            mNewsListView.scrollToPosition(0);
        }
    }

    /**
     * Shows or hides the list's progress indicator; it is ignored after destroy.
     */
    public void setNewsListLoading(boolean isLoading) {
        if (mNewsListView != null) {
            mNewsListView.setProgressVisible(isLoading);
        }
    }

    /**
     * Picks the content title by mode, with search and any other mode using the general title.
     * getSortState must not return null here, because switching on a null enum throws.
     */
    private String getContentTitle() {
        String title = "";
        switch (mNewsWrapper.getSortState()) {
            case NEWS_MODE_RT: {
                title = mContext.getString(AppResources.StringRes.string_rt_news_content_title);
            }
            break;
            case NEWS_MODE_SYMBOL: {
                title = mContext.getString(AppResources.StringRes.string_symbol_news_content_title);
            }
            break;
            default: {
                title = mContext.getString(AppResources.StringRes.string_news_content_title);
            }
            break;
        }
        return title;
    }

    /**
     * Receives the picker's callbacks and is registered only while the picker is open, so back
     * keys and match reports close the picker instead of reaching the helper.
     */
    private class ProviderViewEventHandler implements KeyEventListener, NewsProviderView.CancelListener,
            NewsProviderView.CompleteListener,
            MatchReportCallbacks.MatchReportListener {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Back closes the picker without applying the selection; other keys are not consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onCancel();
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public void onCancel() {
            closeProviderView();
        }

        @Override
        public void onComplete() {
            closeProviderView();
            setProvider();
        }

        @Override
        public boolean onMatchReportShowLeaveDialog() {
            return true;
        }

        @Override
        public void onMatchReportNotificationClick(PushMsgType pushMessage) {
            onCancel();
        }
    }
}
