/*
 * Drives a trade match query screen that combines an account toolbar, a filter view, a match list
 * and portrait or landscape switching. initViews builds these widgets and a
 * TradeMatchQueryListViewController that loads data with the current filter map and summary mode;
 * later filter, summary and account changes are pushed into that controller. The symbol filter
 * comes from the static gFilterSymbolId and gFilterSymbolName on DaqTradePageContainer, and every
 * filter map resolved here gets it merged in. onStart and onStop pair up the account status
 * callback, key-event registration and orientation listening. mViewLoginState records the login
 * state the list was loaded for, so a later change can reload the list.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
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
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.trade.pages.DaqTradePageContainer;
import com.garnebex.djcoreapp.mode.trade.query.DaqQueryFilterView;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySymbolListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryUtils;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.dataagent.query.MatchQueryAttr;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.ordermatch.TradeMatchQueryController;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the account status callback, the back-key listener and a trade query listener; the
 * first two are registered only between onStart and onStop.
 */
public class DaqTradeMatchQueryController extends TradeMatchQueryController
        implements StatusCallback, KeyEventListener, TradeQueryListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeMatchQueryController.class);
    /**
     * Created at the end of initViews; setAllowChangeOrientation dereferences it, so orientation
     * toggling must wait until initViews has run.
     */
    protected ScreenOrientationHelper mOrientationController;
    /**
     * Starts false and mirrors whether the orientation helper is listening; the setter acts only
     * on a real change, so start and stop are never sent twice in a row.
     */
    boolean mAllowChangeOrientation;
    protected ImageView mMoreIv, mCloseIv;
    protected ViewGroup mRotateDock;

    /**
     * Host that receives app-defined events such as "onClearSymbolFilter" and
     * "onConfigurationChanged"; it must be set before the no-data action or the back key in
     * landscape can reach it.
     */
    protected DalnoRo mIModeBase;
    protected DaqQueryFilterView mQueryFilterView;
    /**
     * Holds the same instance as mTradeMatchQueryListViewController, typed as the subclass so its
     * extra methods can be called without a cast.
     */
    protected TradeMatchQueryListViewController mDaqTradeMatchQueryListViewController;
    /**
     * Display name for the symbol filter; updateQueryCondition prefers it over the raw symbol
     * value from the filter map.
     */
    private String mFilterSymbolName;
    protected boolean mUseMultiFilterUI;
    /**
     * True once the filter view has been populated; saveFilterTypeSum skips rebuilding while it is
     * set, and callers clear it to force a rebuild.
     */
    private boolean mIsInitFilterView;
    /**
     * Login state the list was last loaded for; checkLoginStateChange compares it with the
     * account's current state.
     */
    protected LoginState mViewLoginState;
    private TradeQuerySymbolListener mTradeQueryListener;

    public void setIModeBase(DalnoRo imodeBase) {
        mIModeBase = imodeBase;
    }

    public void setAllowChangeOrientation(boolean b) {
        if (mAllowChangeOrientation != b) {
            mAllowChangeOrientation = b;
            if (mAllowChangeOrientation) {
                mOrientationController.startListening();
            } else {
                mOrientationController.stopListening();
            }
        }
    }

    public void setUseMultiFilterUI(boolean b) {
        mUseMultiFilterUI = b;
    }

    public DaqTradeMatchQueryController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        mQueryCondictionLayout = findViewById(R.id.orderquery_query_cond_group);
        mQueryFilterView = findViewById(R.id.id_orderquery_query_filter_view);
        mQueryCondition = findViewById(R.id.orderquery_query_condition);
        mTQToolbar = findViewById(R.id.orderquery_toolbar_view);
        // Reads mUseMultiFilterUI here, so setUseMultiFilterUI only has an effect when called
        // before initViews.
        mQueryFilterView.setForceUseMultiFilterView(mUseMultiFilterUI);

        QuoteListView orderQuoteView = (QuoteListView) findViewById(R.id.orderquery_query_table);
        NoDataView2 nodataView = (NoDataView2) orderQuoteView.getNoDataView();
        nodataView.getActionTextView().setText(R.string.string_trade_query_show_all_symbol);
        // When the empty-list view appears, the "show all symbols" action is offered only if a
        // symbol filter could be the cause of the empty result.
        nodataView.setVisibilityChangedListener(new NoDataView2.VisibilityChangedListener() {
            // Captured on the first callback so the default hint can be restored after it has been
            // swapped for the filter-no-result hint.
            String oriHintText = null;

            @Override
            public void onVisibilityChanged(int visibility, NoDataView2 view) {
                if (oriHintText == null) {
                    oriHintText = view.getHintTextView().getText().toString();
                }
                if (visibility == View.VISIBLE) {
                    LinkedHashMap<String, String> filters = getFilterByAccountType();
                    if (filters != null && !DjHelper.isNullOrEmpty(filters.get(mFilterSymbolKey))) {
                        view.getActionTextView().setVisibility(View.VISIBLE);
                        view.setHintText(R.string.string_trade_query_filter_no_result_hint);
                    } else {
                        //not sym filter
                        view.getActionTextView().setVisibility(View.INVISIBLE);
                        view.setHintText(oriHintText);
                    }
                }
            }
        });

        // Clearing the symbol filter is left to the host; this view only raises the event.
        nodataView.getActionTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIModeBase.action(ModeEvent.AppDefined, this,
                        null, "onClearSymbolFilter");
            }
        });

        mMoreIv = (ImageView) findViewById(R.id.id_orderquery_more);
        mCloseIv = (ImageView) findViewById(R.id.id_orderquery_close);
        mRotateDock = (ViewGroup) findViewById(R.id.id_order_query_rotate_dock);
        // The close icon, shown only in landscape, returns to portrait; the rotate dock, shown in
        // portrait, goes to landscape.
        mCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrientationController.forcePortrait();
            }
        });
        mRotateDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrientationController.forceLandscape();
            }
        });

        // The toolbar is configured and given its account type before an account is preselected
        // and before the selected account is read back.
        mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mTQToolbar.setApplyNoAccountButtonStyle(true);
        mTQToolbar.initView();
        mTQToolbar.setOnButtonClickListener(this);
        mTQToolbar.setAccountType(mAccountType);
        // Preselects the active account for this account type when one exists; otherwise the
        // selection may stay null.
        TradeAccount activeAccount = ActiveAccountManager.getActiveAccountFor(mAccountType);
        if (activeAccount != null) {
            mTQToolbar.setSelectedTradeAccount(activeAccount);
        }

        applyDisplayAidRid();

        // May be null when no account is selected; refresh, sort, filter view and login tracking
        // all check for that.
        mSelectedAcc = mTQToolbar.getSelectedAccount();

        LoginState loginState = null;
        if (mSelectedAcc != null) {
            loginState = mSelectedAcc.getLoginState();
        }
        mViewLoginState = loginState;
        logger.info("DaqTradeMatchQueryController initView, mViewLoginState: {}", mViewLoginState);

        //filter view behavior
        loadFilterMaps();
        this.updateTitle(mSelectedAcc, mFilterTypeSum);
        // The global symbol filter is merged into the account's filter map only when
        // checkTradeFilter approves it for this account.
        if (checkTradeFilter(mSelectedAcc)) {
            applySymbolFilter(getFilterByAccountType());
        }

        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
        mEntryFieldConfig = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        mStrLang = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();
        mStrAppName = AppContextHolder.getAppBuildInfo().getAppName();

        // Carries the initial filter map and summary mode into the list controller so its first
        // load already uses them.
        MatchQueryParam initParam = new MatchQueryParam();
        initParam.setFilterMap(getFilterByAccountType());
        initParam.filterSum = mFilterTypeSum;

        // Both fields point to this one new controller.
        mTradeMatchQueryListViewController = mDaqTradeMatchQueryListViewController =
                new TradeMatchQueryListViewController(mContext, orderQuoteView,
                        mTitleId, "0", "", mEntryTitleConfig,
                        mEntryFieldConfig, mSelectedAcc, initParam);

        // Listeners and the host are attached before load so the first data and init-finished
        // callbacks reach this object.
        mTradeMatchQueryListViewController.setModelDataUpdateListener((OrderMatchView.ModelDataUpdateListener) this);
        mTradeMatchQueryListViewController.setModeHost(mModeHost);
        mTradeMatchQueryListViewController.setQuotelistviewControllerListener((QuoteBaseView.OnInitFinishedListener) this);
        ((TradeMatchQueryListViewController) mTradeMatchQueryListViewController)
                .changeGroup((TradeQueryListener) this);
        mTradeMatchQueryListViewController.load();
        mTradeMatchQueryListViewController.changeGroup((com.garnebex.djcoreview.trade.query.TradeQueryListener) this);

        // Now that the list exists, the condition text is refreshed and the filter view is built
        // for the selected account.
        updateQueryCondition();
        saveFilterTypeSum();

        mOrientationController = new ScreenOrientationHelper(mContext);
    }

    public void setTradeQueryListener(TradeQuerySymbolListener listener) {
        mTradeQueryListener = listener;
    }

    @Override
    protected void updateTitle(TradeAccount tradeAccount, SummaryMode type) {
        super.updateTitle(tradeAccount, mFilterTypeSum);
    }

    @Override
    protected void updateSymbolFilterData() {
        // Reads the symbol filter currently held by the list's data agent and passes it to the
        // listener; nothing is reported when either one is null.
        MatchView matchView = mTradeMatchQueryListViewController.getTradeEntryAgent().getTradeDataEntry();
        MatchQueryAttr mqa = matchView.getDataAgent();
        TradeQuerySymbolListener listener = mTradeQueryListener;
        if (listener != null && mqa != null) {
            listener.onSymbolSelected(matchView.getDataAgent().mSymbolFilter);
        }
    }

    /**
     * True only when a filter map exists and its symbol entry holds a non-empty value.
     */
    public boolean hasSymbolFilter() {
        LinkedHashMap<String, String> filters = getFilterByAccountType();
        return filters != null && !DjHelper.isNullOrEmpty(filters.get(mFilterSymbolKey));
    }

    @Override
    protected String buildTitleId(TradeAccount tradeAccount, SummaryMode type) {
        String titleKey;
        if (mAccountType == AccountType.Sub) {
            titleKey = TITLEID_TRADEQUERYMATCH_SUB;
        } else if (mAccountType == AccountType.Future) {
            titleKey = TITLEID_TRADEQUERYMATCH_FUT;
        } else {
            titleKey = TITLEID_TRADEQUERYMATCH_STK;
        }

        String filerSumTitleType;
        if (type == SummaryMode.Detail) {
            filerSumTitleType = titleKey + FILTER_TYPE_DETAIL;
        } else {
            filerSumTitleType = titleKey + FILTER_TYPE_SUM;
        }

        String tmpTT;
        LinkedHashMap<String, String> filterValuesMap = getFilterByAccountType();

        if (filterValuesMap != null) {
            Broker.FilterConfig.FilterAccount.FilterModel filterModel = BrokerFilters.findModelFor(getTradeFilterType(), tradeAccount,
                    TradeUtil.getModelIdByType(getTradeFilterType(), tradeAccount, type));
            tmpTT = filterModel != null ? filterModel.findTitle(filterValuesMap) : null;
            // An empty or missing model title keeps the key built above.
            if (!DjHelper.isNullOrEmpty(tmpTT)) {
                filerSumTitleType = tmpTT;
            }
        }

        if (tradeAccount != null) {
            String accTsId = tradeAccount.getTSID();
            // System trade and system campus TSIDs never get the suffix, and the suffix is kept
            // only if isFilterEnabled accepts the extended id.
            if (!DjHelper.isNullOrEmpty(accTsId) &&
                    !DjHelper.isSysTrade(accTsId) &&
                    !DjHelper.isSysCampus(accTsId)) {
                tmpTT = filerSumTitleType + "_" + accTsId;
                if (isFilterEnabled(tmpTT)) {
                    filerSumTitleType = tmpTT;
                }
            }
        }

        // Null until initViews creates the list controller; in that case only the id is returned,
        // with no summary update.
        if (mTradeMatchQueryListViewController != null) {
            mTradeMatchQueryListViewController.applyFilterSum(mFilterTypeSum, filerSumTitleType);
        }
        return filerSumTitleType;
    }

    @Override
    public void onInitFinished() {
        ((TradeMatchQueryListViewController) mTradeMatchQueryListViewController).initRowRange();
        super.onInitFinished();
        updateSwipeRefreshState();
        updateSortEnableState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.info("DaqTradeMatchQueryController innerOnStart addAuthSubAccountStatusCallback");
        AccountService.getInstance().addStatusCallback(this);
        updateSwipeRefreshState();
        updateSortEnableState();
        checkLoginStateChange();
        EventBus.register("CALLBACK_KEYEVENT", this);
        setAllowChangeOrientation(true);

        LinkedHashMap<String, String> filterMap = getFilterByAccountType();
        if (filterMap != null) {
            String symbolId = filterMap.get(mFilterSymbolKey);
            // Example: map symbol "A" and global "A" leave everything as is; map "A" and global
            // "B" fall through and apply "B" with its global name.
            if (DjHelper.isNullOrEmpty(symbolId) && DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {
                return; //No symbol filter - don't do any operation
            } else if (DaqTradePageContainer.gFilterSymbolId.equalsIgnoreCase(symbolId)) {
                return; //symbol filter already applied
            }
            setSymbolFilter(DaqTradePageContainer.gFilterSymbolName, DaqTradePageContainer.gFilterSymbolId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("DaqTradeMatchQueryController innerOnStop removeAuthSubAccountStatusCallback");
        AccountService.getInstance().removeStatusCallback(this);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        resetOrientation();
        setAllowChangeOrientation(false);
    }

    @Override
    protected LinkedHashMap<String, String> resolveFilterMap(String filterKey, TradeAccount tradeAccount, LinkedHashMap<String, String> target) {
        LinkedHashMap<String, String> retKeyValue = super.resolveFilterMap(filterKey, tradeAccount, target);
        applySymbolFilter(retKeyValue);
        return retKeyValue;
    }

    /**
     * An empty global symbol id removes the symbol entry from the map; otherwise the entry is set
     * to the global id and its name is remembered for display.
     */
    protected void applySymbolFilter(LinkedHashMap<String, String> target) {
        if (DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {
            if (target.get(mFilterSymbolKey) != null) {
                target.remove(mFilterSymbolKey);
            }
        } else {
            target.put(mFilterSymbolKey, DaqTradePageContainer.gFilterSymbolId);
            mFilterSymbolName = DaqTradePageContainer.gFilterSymbolName;
        }
    }

    @Override
    public void onButtonClick() {
        super.onButtonClick();
        saveFilterTypeSum();
        if (mSelectedAcc != null) {
            checkTradeFilter(mSelectedAcc);
        }

        updateSwipeRefreshState();
        updateSortEnableState();
    }

    /**
     * Pull-to-refresh is enabled only while an account is selected.
     */
    private void updateSwipeRefreshState() {
        ((TradeMatchQueryListViewController) mTradeMatchQueryListViewController).setSwipeRefreshEnabled(mSelectedAcc != null);
    }

    /**
     * Sorting is enabled only while an account is selected.
     */
    private void updateSortEnableState() {
        ((TradeMatchQueryListViewController) mTradeMatchQueryListViewController).setEnableSort(mSelectedAcc != null);
    }

    /**
     * Acts only when both an account and a recorded state exist and the two states differ; a null
     * recorded state never triggers a reload.
     */
    private void checkLoginStateChange() {
        if (mSelectedAcc != null) {
            if (mViewLoginState != null) {
                if (!mViewLoginState.equals(mSelectedAcc.getLoginState())) {
                    logger.info("DaqTradeMatchQueryController checkNeedRefreshData: mViewLoginState:{}, mSelectedAcc LoginState:{}", mViewLoginState, mSelectedAcc.getLoginState());
                    handleLoginStateChange(mSelectedAcc.getLoginState());
                }
            }
        }
    }

    /**
     * Records the new state first, then reloads the list for the same account through
     * changeAccount.
     */
    private void handleLoginStateChange(LoginState loginState) {
        logger.info("DaqTradeMatchQueryController handleAccountLoginStateChange: loginState:{}", loginState);
        mViewLoginState = loginState;

        TradeMatchQueryListViewController controller = mDaqTradeMatchQueryListViewController;
        if (controller != null) {
            controller.changeAccount(mSelectedAcc);
        }
    }

    /**
     * Shows, hides or rebuilds the filter view rather than saving anything. Without an account the
     * view is hidden and a rebuild is queued; the condition text is always refreshed; an already
     * built view returns early; otherwise the broker filter model for the current account and
     * summary mode decides what is shown.
     */
    protected void saveFilterTypeSum() {
        if (mSelectedAcc == null) {
            mQueryFilterView.setVisibility(View.GONE);
            mIsInitFilterView = false; // need populate next time
        }
        updateQueryCondition();
        if (mIsInitFilterView) {
            return;
        }

        Broker.FilterConfig.FilterAccount.FilterModel filterResult = BrokerFilters.findModelFor(getTradeFilterType(), mSelectedAcc, TradeUtil.getModelIdByType(getTradeFilterType(), mSelectedAcc, mFilterTypeSum));
        if (filterResult != null && !DjHelper.isNullOrEmpty(filterResult.filter)) {
            mIsInitFilterView = true;
            boolean hasOpenedAcc = mSelectedAcc != null;
            FilterList filterList = filterResult.getFilterList();
            // A model with a single group holding a single filter is hidden when no account is
            // selected, since there is nothing to choose.
            if (filterList.size() == 1) {
                FilterGroup group = filterList.get(0);
                if (group.mFilters != null && group.mFilters.size() == 1) {
                    if (!hasOpenedAcc) {
                        mQueryFilterView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            mQueryFilterView.setVisibility(View.VISIBLE);
            mQueryFilterView.removeAllViews();
            // The summary/detail switch is usable only with a selected account.
            mQueryFilterView.setEnableFilterTypeSum(hasOpenedAcc);
            mQueryFilterView.setFilterTypeSum(mFilterTypeSum);

            mQueryFilterView.populateFilters(mSelectedAcc, BrokerFilters.FilterType.Match,
                    filterList, getFilterByAccountType());

            // Filter picks go to onTradeFilterSelected; for summary/detail, a key equal to "Sum"
            // selects Sum and any other key selects Detail.
            mQueryFilterView.setOnFilterSelectListener(new DaqQueryFilterView.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterItem selectedFilter) {
                    onTradeFilterSelected(selectedFilter);
                }

                @Override
                public void onSummaryDetailSelected(FilterItem selectedFilter) {
                    SummaryMode type = selectedFilter.mFilterKey.equals(SummaryMode.Sum.name()) ? SummaryMode.Sum : SummaryMode.Detail;
                    setSummaryMode(type);
                }
            });

        } else {
            mQueryFilterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFilterMapsLoaded(LinkedHashMap<String, String> filterMap) {
        setFilterMap(mSelectedAcc.getAccType(), filterMap);
        mIsInitFilterView = false;
        saveFilterTypeSum();
    }

    @Override
    protected void updateQueryCondition() {
        TradeAccount selectedAcc = mTQToolbar.getSelectedAccount();
        if (selectedAcc != null && selectedAcc.getLoginState() == LoginState.LOGINED) {
            int orientation = FullScreenHelper.getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mMoreIv.setVisibility(View.VISIBLE);
                mQueryCondition.setVisibility(View.VISIBLE);
            }
            LinkedHashMap<String, String> filterByAccountType = getFilterByAccountType();
            String orderNumberStr = TradeQueryUtils.getCurrentTimeText();
            // The filter map may still be null while logged in; then there is no symbol filter.
            String filterSymbol = filterByAccountType != null ? filterByAccountType.get(mFilterSymbolKey) : null;
            String symbolNameStr = !DjHelper.isNullOrEmpty(mFilterSymbolName) ? mFilterSymbolName :
                    filterSymbol == null ? "" : filterSymbol;
            if (!DjHelper.isNullOrEmpty(filterSymbol)) {
                mQueryCondition.setText(String.format("%s %s", orderNumberStr, symbolNameStr));
            } else {
                mQueryCondition.setText(orderNumberStr);
            }
        } else {
            mMoreIv.setVisibility(View.INVISIBLE);
            mQueryCondition.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fixed style key, the same "0" passed when the list controller is built in initViews.
     */
    public String getStyleKey() {
        return "0";
    }

    public String getTitleKey() {
        return mTitleId;
    }

    /**
     * Reloads the title table at runtime and walks title, then style, then segments; if any step
     * yields null the columns are left unchanged, otherwise they are applied and the adapter is
     * rebuilt.
     */
    public void refreshColumns() {
        PageTitle titleTable;
        //To get column config on runtime
        mEntryTitleConfig = TitleTableManager.loadQuoteTitleTable();
        //To get title by title id
        titleTable = mEntryTitleConfig.findGroupOrNew(getTitleKey());
        if (titleTable == null) {
            return;
        }
        //To get style by style key
        PageStyle pageStyle = titleTable.getStyle(getStyleKey());
        if (pageStyle == null) {
            return;
        }
        //To get segment list
        SegmentList segmentList = pageStyle.getSegments();
        if (segmentList == null) {
            return;
        }
        mTradeMatchQueryListViewController.applyColumnConfig(segmentList);
        mTradeMatchQueryListViewController.applyAdapter(true);
    }

    /**
     * Order matters: name and map are updated first so the condition text shows the new symbol,
     * then quotes reload, sort resets and the filter is handed to the list; with no filter map,
     * setFilter receives null.
     */
    public void setSymbolFilter(String symbolName, String symbolId) {
        mFilterSymbolName = symbolName;
        LinkedHashMap<String, String> filterByAccountType = getFilterByAccountType();
        if (filterByAccountType != null) {
            filterByAccountType.put(mFilterSymbolKey, symbolId);
        }
        updateQueryCondition();
        mTradeMatchQueryListViewController.reloadQuote();
        mDaqTradeMatchQueryListViewController.resetSort();
        mTradeMatchQueryListViewController.setFilter(filterByAccountType, mTitleId);
    }

    @Override
    protected void onConfigChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mQueryFilterView.setVisibility(View.GONE);
            mTQToolbar.setVisibility(View.GONE);
            mMoreIv.setVisibility(View.GONE);
            mCloseIv.setVisibility(View.VISIBLE);
            mRotateDock.setVisibility(View.INVISIBLE);//位置一样的，只需要invisible
        } else {
            mIsInitFilterView = false;
            saveFilterTypeSum();
            mTQToolbar.setVisibility(View.VISIBLE);
            if (mSelectedAcc != null) {
                // The more icon returns only when an account is selected.
                mMoreIv.setVisibility(View.VISIBLE);
            }
            mCloseIv.setVisibility(View.GONE);
            mRotateDock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClosed() {
        updateQueryCondition();
    }

    @Override
    public void onRefresh3() {
        syncSelectedAccount();
    }

    /**
     * Null-safe, so it can be called before initViews has created the helper.
     */
    public void resetOrientation() {
        ScreenOrientationHelper orientationController = mOrientationController;
        if (orientationController != null) {
            orientationController.forcePortrait();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !((TradeMatchQueryListViewController) mTradeMatchQueryListViewController).isReady()) {
            int orientation = FullScreenHelper.getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        int oldOrientation = FullScreenHelper.getActivity().getRequestedOrientation();
                        if (oldOrientation != Configuration.ORIENTATION_PORTRAIT) {
                            mOrientationController.forcePortrait();
                        }
                        Configuration config = new Configuration();
                        config.orientation = Configuration.ORIENTATION_PORTRAIT;
                        onConfigurationChanged(config);
                        List<Object> args = new ArrayList<>();
                        args.add(config);
                        mIModeBase.action(ModeEvent.AppDefined, this, args, "onConfigurationChanged");
                    }
                });
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStatusChanged(String acctype, String tspUserId, LoginState loginState) {
        logger.info("DaqTradeMatchQueryController onTradeSubAccountLoginStateChanged: tsID:{}, tradeUserId:{}, loginState:{}", acctype, tspUserId, loginState);

        if (mSelectedAcc != null) {
            if (mSelectedAcc.getTSID().equalsIgnoreCase(acctype) &&
                    (mSelectedAcc.getPID().equalsIgnoreCase(tspUserId) ||
                            mSelectedAcc.getTSID().equals(TradeSystem.SYSTRADE.getSID()))) {
                if (mVisible) {
                    handleLoginStateChange(loginState);

                    TradeMatchQueryListViewController controller = mDaqTradeMatchQueryListViewController;
                    if (controller != null) {
                        controller.onLoginStateChanged(mSelectedAcc.getLoginState());
                    }
                }
            }
        }
    }
}
