/*
 * Drives an order query screen for a trade account. bindViews reads the active account into the
 * toolbar and builds the filter map, adding the symbol held in DaqTradePageContainer's global
 * fields. It then hands the map and the account to an OrderQueryListViewController and builds the
 * broker filter chips. A symbol filter request is held back until both onInitFinished has run and
 * the screen is in the Start state, and is replayed from onInitFinished or onStart. Login changes
 * arrive through an AccountService callback that is only registered between onStart and onStop.
 * Orientation is switched by the close and rotate buttons and the back key, and onConfigChanged
 * lays the views out for each orientation.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.StatusCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.PageTitle;
import com.garnebex.djcore.data.titletable.SegmentList;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.FilterGroup;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.mode.DalnoRo;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.pages.DaqTradePageContainer;
import com.garnebex.djcoreapp.mode.trade.query.DaqQueryFilterView;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySymbolListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.orderquery.TradeOrderQueryController;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the AccountService status callback and as the list's TradeQueryListener, so both login
 * changes and list events come back to this controller.
 */
public class DaqTradeOrderQueryController extends TradeOrderQueryController implements StatusCallback, TradeQueryListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderQueryController.class);

    private DaqQueryFilterView mQueryFilterView;
    private TradeQuerySymbolListener mTradeQueryListener;
    /**
     * Display name of the filtered symbol; updateQueryCondition falls back to the symbol id from
     * the filter map when this is empty.
     */
    private String mFilterSymbolName;
    /**
     * Set only at the end of onInitFinished; while false, applyFilterSymbol parks its request
     * instead of running it.
     */
    private boolean mIsInitFinished = false;
    /**
     * Holds at most one parked request as (name, id, searchId); a later request made before replay
     * overwrites an earlier one.
     */
    private Triple<String, String, String> mWaitingFilterSymbolTriple;
    /**
     * Holds the same object as mTradeOrderQueryListViewController, kept with its concrete type for
     * calls such as switchAccount and resetSortParam.
     */
    private OrderQueryListViewController mDaqTradeOrderQueryListViewController;

    public DaqTradeOrderQueryController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order of steps matters: the toolbar must hold the account before the filter map is
     * built, and the map must exist before updateQueryCondition reads it. The list controller
     * needs both the map and the account, and setupFilterView needs the account.
     */
    @Override
    protected void bindViews() {
        mQueryConditionLayout = findViewById(AppResources.IdRes.orderquery_query_cond_group);
        mQueryFilterView = findViewById(AppResources.IdRes.id_orderquery_query_filter_view);
        mTQToolbar = findViewById(AppResources.IdRes.orderquery_toolbar_view);
        mQueryCondition = findViewById(AppResources.IdRes.orderquery_query_condition);
        QuoteListView lv = findViewById(AppResources.IdRes.orderquery_query_table);

        // Casts the list's no-data view to NoDataView2, so the layout's list must supply that view
        // type.
        NoDataView2 noDataView = (NoDataView2) lv.getNoDataView();
        noDataView.getActionTextView().setText(AppResources.StringRes.string_trade_query_show_all_symbol);
        noDataView.setVisibilityChangedListener(new NoDataView2.VisibilityChangedListener() {
            // Keeps the first hint text seen, so the default hint can be restored after the
            // filter-specific hint has replaced it.
            String oriHintText = null;

            @Override
            public void onVisibilityChanged(int visibility, NoDataView2 v) {
                if(oriHintText == null) {
                    oriHintText = v.getHintTextView().getText().toString();
                }
                // Checks only when the view becomes visible. With a symbol filter set, the "show
                // all symbols" action and the no-result hint are shown; otherwise the action is
                // hidden and the saved hint comes back.
                if(visibility == VISIBLE) {
                    if(mFilterMap != null && !DjHelper.isNullOrEmpty(mFilterMap.get(mFilterSymbolKey))) {
                        v.getActionTextView().setVisibility(View.VISIBLE);
                        v.setHintText(AppResources.StringRes.string_trade_query_filter_no_result_hint);
                    } else {
                        v.getActionTextView().setVisibility(View.INVISIBLE);
                        v.setHintText(oriHintText);
                    }
                }
            }
        });
        noDataView.getActionTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter is passed to the mode host as an app-defined
                // "onClearSymbolFilter" event; here `this` is the click listener, not the
                // controller.
                mIModeBase.action(ModeEvent.AppDefined, this, null, "onClearSymbolFilter");
            }
        });

        mMoreIv = findViewById(AppResources.IdRes.id_orderquery_more);
        mCloseIv = findViewById(AppResources.IdRes.id_orderquery_close);
        mRotateDock = findViewById(AppResources.IdRes.id_order_query_rotate_dock);
        mCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOrientationController is read when the click happens, so creating it at the end
                // of bindViews is early enough.
                mOrientationController.forcePortrait();
            }
        });
        mRotateDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrientationController.forceLandscape();
            }
        });
        mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mTQToolbar.setApplyNoAccountButtonStyle(true);
        mTQToolbar.initView();
        mTQToolbar.setOnButtonClickListener(this);

        // 設定指定交易線類型
        mTQToolbar.setAccountType(mAccountType);

        //設定指定交易線帳號
        TradeAccount selectedAccount = ActiveAccountManager.getActiveAccountFor(mAccountType);
        // Without an active account the toolbar keeps whatever selection it already has, and
        // mSelectedAcc is read back from the toolbar either way.
        if (selectedAccount != null) {
            mTQToolbar.setSelectedTradeAccount(selectedAccount);
        }
        mSelectedAcc = mTQToolbar.getSelectedAccount();
        // Saves the login state the list was built for; checkNeedRefreshData compares against it
        // to find changes made while the screen was stopped.
        mViewLoginState = mSelectedAcc != null ? mSelectedAcc.getLoginState() : null;
        logger.info("DaqTradeOrderQueryController initView, mViewLoginState: {}", mViewLoginState);


        updateTitleKey(mAccountType);
        // The map is loaded first, then adjusted for the selected account. The symbol is only
        // added when checkTradeFilter reports a change.
        mFilterMap = loadQueryFilters("filter_type");
        if (checkTradeFilter(mSelectedAcc)) {
            putFilterSymbol(mFilterMap);
        }
        updateQueryCondition();

        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mStrLang = AppContextHolder.getAppBuildInfo().getLanguage().toString();
        mStrAppName = AppContextHolder.getAppBuildInfo().getAppName();

        // The style key "0" passed here matches getStyleKey, so reloadTitleConfig looks up the
        // same style later.
        mTradeOrderQueryListViewController = mDaqTradeOrderQueryListViewController =
                new OrderQueryListViewController(mContext, lv, mTitleKey, "0", "", mEntryTitleConfig, mEntryFieldConfig);
        mTradeOrderQueryListViewController.setModeHost(mModeHost);
        mTradeOrderQueryListViewController.setFilterMap(mFilterMap);
        mTradeOrderQueryListViewController.setSelectedAccount(mSelectedAcc);
        mTradeOrderQueryListViewController.setQuotelistviewControllerListener(this);
        ((OrderQueryListViewController) mTradeOrderQueryListViewController).setTradeQueryListener(this);
        mTradeOrderQueryListViewController.load();
        mTradeOrderQueryListViewController.setTradeQueryController(this);

        setupFilterView();

        mOrientationController = new ScreenOrientationHelper(mContext);
    }

    /**
     * Records whether the orientation helper is listening, so that repeated calls to
     * setAllowChangeOrientation do not start or stop it twice.
     */
    boolean mAllowChangeOrientation;


    protected LoginState mViewLoginState;
    protected ScreenOrientationHelper mOrientationController;
    /**
     * Receives app-defined events from the no-data action and the back key handler; it stays null
     * until setIModeBase is called.
     */
    protected DalnoRo mIModeBase;
    public void setIModeBase(DalnoRo mIModeBase){
        this.mIModeBase = mIModeBase;
    }

    /**
     * Only acts on a change of value: onStart passes true to start listening for rotation, and
     * onStop passes false to stop it.
     */
    public void setAllowChangeOrientation(boolean allowChangeOrientation) {
        if (mAllowChangeOrientation == allowChangeOrientation) {
            // same as last time
            return;
        }
        mAllowChangeOrientation = allowChangeOrientation;
        if (allowChangeOrientation) {
            mOrientationController.startListening();
        } else {
            mOrientationController.stopListening();
        }
    }

    public void setTradeQueryListener(TradeQuerySymbolListener listener) {
        mTradeQueryListener = listener;
    }

    @Override
    protected void updateSymbolFilterData() {
        PlainView plainView = mTradeOrderQueryListViewController.getTradeEntryAgent().getTradeDataEntry();
        if (mTradeQueryListener != null && plainView != null) {
            mTradeQueryListener.onSymbolSelected(plainView.getRid());
        }
    }

    /**
     * Uses the same test the no-data view applies: the filter map must hold a non-empty value
     * under the symbol key.
     */
    public boolean hasFilterSymbol() {
        return mFilterMap != null && !DjHelper.isNullOrEmpty(mFilterMap.get(mFilterSymbolKey));
    }

    @Override
    public void onInitFinished() {
        ((OrderQueryListViewController) mTradeOrderQueryListViewController).initActiveRange();
        super.onInitFinished();
        syncListEnabled();
        syncListVisible();
        mIsInitFinished = true;
        applyWaitingFilterSymbol();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.info("DaqTradeOrderQueryController innerOnStart addAuthSubAccountStatusCallback");
        AccountService.getInstance().addStatusCallback(this);
        syncListEnabled();
        syncListVisible();
        checkNeedRefreshData();
        setAllowChangeOrientation(true);

        // Syncs with the global filter symbol only when no request is parked, so a parked request
        // is not overridden by the global value.
        if (mWaitingFilterSymbolTriple == null && mFilterMap != null) {
            String filterSymbolId = mFilterMap.get(mFilterSymbolKey);
            // Returning early is harmless: in this branch no request is parked, so
            // applyWaitingFilterSymbol would have nothing to do.
            if (DjHelper.isNullOrEmpty(filterSymbolId) && DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {
                return;
            }

            // The comparison ignores case, so a map id "abc" and a global id "ABC" count as equal
            // and no new request is made.
            if (!DaqTradePageContainer.gFilterSymbolId.equalsIgnoreCase(filterSymbolId)) {
                requestFilterSymbol(DaqTradePageContainer.gFilterSymbolName, DaqTradePageContainer.gFilterSymbolId);
            }
        }

        applyWaitingFilterSymbol();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("DaqTradeOrderQueryController innerOnStop removeAuthSubAccountStatusCallback");
        AccountService.getInstance().removeStatusCallback(this);
        resetOrientation();
        setAllowChangeOrientation(false);
    }

    @Override
    protected LinkedHashMap<String, String> resolveFilterMap(String tradeSystemId, TradeAccount selectedAccount, LinkedHashMap<String, String> filter) {
        LinkedHashMap<String, String> filterMap = super.resolveFilterMap(tradeSystemId, selectedAccount, filter);
        putFilterSymbol(filterMap);

        return filterMap;
    }

    /**
     * An empty global id removes the symbol key. Otherwise the key is set and the name is kept;
     * the old name is not cleared on removal, but updateQueryCondition only shows a name when the
     * map holds an id.
     */
    private void putFilterSymbol(LinkedHashMap<String, String> filter) {
        if (DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {
            if (filter.get(mFilterSymbolKey) != null) {
                filter.remove(mFilterSymbolKey);
            }
        } else {
            filter.put(mFilterSymbolKey, DaqTradePageContainer.gFilterSymbolId);
            mFilterSymbolName = DaqTradePageContainer.gFilterSymbolName;
        }
    }

    @Override
    public void onButtonClick() {
        super.onButtonClick();
        setupFilterView();

        if (mSelectedAcc != null) {
            checkTradeFilter(mSelectedAcc);
        }
        syncListEnabled();
        syncListVisible();
    }

    /**
     * Pull-to-refresh is enabled only while an account is selected.
     */
    private void syncListEnabled() {
        ((OrderQueryListViewController) mTradeOrderQueryListViewController).setSwipeRefreshEnabled(mSelectedAcc != null);
    }

    /**
     * Despite the method name, this turns column sorting on or off, again only while an account is
     * selected.
     */
    private void syncListVisible() {
        ((OrderQueryListViewController) mTradeOrderQueryListViewController).setEnableSort(mSelectedAcc != null);
    }

    /**
     * Does nothing when either the account or the saved state is null; otherwise a differing state
     * is handled as a login change.
     */
    private void checkNeedRefreshData() {
        if (mSelectedAcc != null && mViewLoginState != null) {
            if (!mViewLoginState.equals(mSelectedAcc.getLoginState())) {
                logger.info("DaqTradeOrderQueryController checkNeedRefreshData: mViewLoginState:{}, mSelectedAcc LoginState:{}", mViewLoginState, mSelectedAcc.getLoginState());
                handleAccountLoginStateChange(mSelectedAcc.getLoginState());
            }
        }
    }

    private void handleAccountLoginStateChange(LoginState loginState) {
        // save updated LoginState
        logger.info("DaqTradeOrderQueryController handleAccountLoginStateChange: loginState:{}", loginState);
        // The saved state is updated before the list switches account, so the next comparison is
        // made against the new state.
        mViewLoginState = loginState;
        if(mDaqTradeOrderQueryListViewController != null) {
            mDaqTradeOrderQueryListViewController.switchAccount(mSelectedAcc);
        }
    }

    @Override
    protected void updateQueryCondition() {
        TradeAccount selectedAccount = mTQToolbar.getSelectedAccount();
        if (selectedAccount == null || selectedAccount.getLoginState() != LoginState.LOGINED) {
            mMoreIv.setVisibility(View.INVISIBLE);
            mQueryCondition.setVisibility(View.INVISIBLE);
            return;
        }

        if (FullScreenHelper.getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            mMoreIv.setVisibility(View.VISIBLE);
            mQueryCondition.setVisibility(View.VISIBLE);
        }

        String curText = TradeQueryUtils.getCurrentTimeText();
        String filterSymbol = mFilterMap.get(mFilterSymbolKey);

        String symbol = mFilterSymbolName;

        // The label uses the symbol name if there is one, else the id. For example, with no name,
        // id "ABC" and time text T, the label reads "T ABC"; with no id it reads just "T".
        if (DjHelper.isNullOrEmpty(symbol)) {
            symbol = filterSymbol == null ? "" : filterSymbol;
        }

        if (!DjHelper.isNullOrEmpty(filterSymbol)) {
            mQueryCondition.setText(String.format("%s %s", curText, symbol));
        } else {
            mQueryCondition.setText(curText);
        }
    }

    /**
     * Makes the filter chips be built only once per account; the flag is cleared when no account
     * is selected.
     */
    private boolean mIsInitFilterView;
    /**
     * Remembers whether the filter view is hidden, so onConfigChanged can restore its visibility
     * when returning to portrait.
     */
    private boolean mFilterViewHidden;

    /**
     * Always refreshes the condition label. If the chips were already built it stops there;
     * otherwise it looks up the broker's order filter model for the account and its order model
     * id.
     */
    private void setupFilterView() {
        if (mSelectedAcc == null) {
            mQueryFilterView.setVisibility(View.GONE);
            mFilterViewHidden = true;
            mIsInitFilterView = false;
        }

        updateQueryCondition();

        if (mIsInitFilterView) {
            return;
        }

        Broker.FilterConfig.FilterAccount.FilterModel fm = BrokerFilters.findModelFor(
                BrokerFilters.FilterType.Order,
                mSelectedAcc,
                TradeUtil.getOrderModelId(mSelectedAcc));
        // Returns without setting the flag when no usable model is found, so a later call tries
        // again.
        if (fm == null || DjHelper.isNullOrEmpty(fm.filter)) {
            return;
        }
        mIsInitFilterView = true;

        FilterList filterList = fm.getFilterList();
        if (filterList.size() == 1) { // 只有一組且只有一個條件時，沒有可選的過濾條件，隱藏過濾器
            FilterGroup group = filterList.get(0);
            if (group.mFilters != null && group.mFilters.size() == 1) {
                mQueryFilterView.setVisibility(View.GONE);
                mFilterViewHidden = true;
                return;
            }
        }
        // Otherwise more than one choice exists, so the view is shown.
        mQueryFilterView.setVisibility(View.VISIBLE);
        mFilterViewHidden = false;
        // 先清空，以免重複加入
        mQueryFilterView.removeAllViews();
        // The chips are built from the current filter map, so they start on the selection the list
        // is already using.
        mQueryFilterView.populateFilters(mSelectedAcc, BrokerFilters.FilterType.Order, filterList, mFilterMap);
        mQueryFilterView.setOnFilterSelectListener(new DaqQueryFilterView.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterItem filter) {
                // A chip selection is handled by the base class's applyFilter.
                applyFilter(filter);
            }

            @Override
            public void onSummaryDetailSelected(FilterItem item) {

            }
        });
    }

    public String getTitleKey() {
        return mTitleKey;
    }

    public String getStyleKey() {
        return "0";
    }

    /**
     * Reloads the title table and walks from page title to style "0" to segment list. It returns
     * silently if any level is missing; otherwise it reapplies the columns and rebuilds the
     * adapter.
     */
    public void reloadTitleConfig() {
        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
        PageTitle pageStyle = mEntryTitleConfig.findGroupOrNew(getTitleKey());

        if (pageStyle == null) {
            return;
        }

        PageStyle segment = pageStyle.getStyle(getStyleKey());
        if (segment == null) {
            return;
        }
        // populate list segments
        SegmentList segments = segment.getSegments();
        if (segments == null) {
            return;
        }

        mTradeOrderQueryListViewController.applyColumnConfig(segments);
        mTradeOrderQueryListViewController.applyAdapter(true);
    }

    /**
     * Clears the loaded rows and the sort order before the new symbol goes into the map. It then
     * refreshes the label and asks the list to query again; the global symbol in
     * DaqTradePageContainer is not changed.
     */
    public void requestFilterSymbol(String symbolNm, String symbolId) {
        mTradeOrderQueryListViewController.resetQuoteData();
        mDaqTradeOrderQueryListViewController.resetSortParam();
        mFilterSymbolName = symbolNm;
        mFilterMap.put(mFilterSymbolKey, symbolId);
        updateQueryCondition();
        mTradeOrderQueryListViewController.applyFilter(mFilterMap);
    }

    public void applyFilterSymbol(String symbolNm, String symbolId, String searchId) {
        // Parks the request unless init has finished and the screen is in the Start state;
        // onInitFinished or onStart replays it.
        if (!mIsInitFinished || mState != TradeScreenController.ScreenState.Start) {
            mWaitingFilterSymbolTriple = new Triple<>(symbolNm, symbolId, searchId);
            return;
        }

        // A non-empty searchId selects the matching filter chip before the symbol query is sent.
        if (mQueryFilterView != null && !DjHelper.isNullOrEmpty(searchId)) {
            mQueryFilterView.selectFilter(searchId);
        }

        requestFilterSymbol(symbolNm, symbolId);
    }

    @Override
    protected void onConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mQueryFilterView.setVisibility(View.GONE);
            mTQToolbar.setVisibility(View.GONE);
            mMoreIv.setVisibility(View.GONE);
            mCloseIv.setVisibility(View.VISIBLE);
            mRotateDock.setVisibility(View.INVISIBLE);
        } else {
            mQueryFilterView.setVisibility(mFilterViewHidden ? View.GONE : View.VISIBLE);
            mTQToolbar.setVisibility(View.VISIBLE);
            if (mSelectedAcc != null){
                mMoreIv.setVisibility(View.VISIBLE);
            }
            mCloseIv.setVisibility(View.GONE);
            mRotateDock.setVisibility(View.VISIBLE);
        }
    }

    /* ### TradeQueryListener begin ### */
    @Override
    public void onClosed() {
        updateQueryCondition();
    }

    /* ### TradeQueryListener end ### */

    public void resetOrientation() {
        if (mOrientationController != null) {
            mOrientationController.forcePortrait();
        }
    }

    protected ImageView mMoreIv;
    protected ImageView mCloseIv;
    protected ViewGroup mRotateDock;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((OrderQueryListViewController) mTradeOrderQueryListViewController).getFullViewType() == OrderQueryListController.FullViewType.NONE) {
                if (FullScreenHelper.getActivity().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Forces portrait only if portrait is not already the requested
                            // orientation.
                            boolean isPortrait = (FullScreenHelper.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            if (!isPortrait) {
                                resetOrientation();
                            }
                            // Builds a portrait configuration so the base handler and the mode
                            // host relayout at once, without waiting for the system's own change.
                            Configuration config = new Configuration();
                            config.orientation = Configuration.ORIENTATION_PORTRAIT;
                            onConfigurationChanged(config);

                            List<Object> argList = new ArrayList<>();
                            argList.add(config);
                            // As with the no-data action, `this` here is the Runnable passed to
                            // the mode host.
                            mIModeBase.action(ModeEvent.AppDefined, this, argList, "onConfigurationChanged");
                        }
                    });
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Does nothing when no request is parked.
     */
    private void applyWaitingFilterSymbol() {
        if (mWaitingFilterSymbolTriple != null) {
            // This is cleared before the replay, so a request parked again during the replay is
            // kept.
            Triple<String, String, String> waiting = mWaitingFilterSymbolTriple;
            mWaitingFilterSymbolTriple = null;
            applyFilterSymbol(
                    waiting.get1(),
                    waiting.get2(),
                    waiting.get3()
            );
        }
    }

    @Override
    public void onStatusChanged(String tsid, String tradeSubAccountId, LoginState loginState) {
        logger.info("DaqTradeOrderQueryController onTradeSubAccountLoginStateChanged: tsID:{}, tradeUserId:{}, loginState:{}", tsid, tradeSubAccountId, loginState);
        if (mSelectedAcc != null && mSelectedAcc.getTSID().equalsIgnoreCase(tsid)
                && (mSelectedAcc.getPID().equalsIgnoreCase(tradeSubAccountId) || mSelectedAcc.getTSID().equals(TradeSystem.SYSTRADE.getSID()))
                && mVisible) {
            handleAccountLoginStateChange(loginState);
            if (mDaqTradeOrderQueryListViewController != null) {
                // Passes the account's own current login state rather than the state given in the
                // callback.
                mDaqTradeOrderQueryListViewController.onSelectedAccountLoginStateChanged(mSelectedAcc.getLoginState());
            }
        }
    }
}
