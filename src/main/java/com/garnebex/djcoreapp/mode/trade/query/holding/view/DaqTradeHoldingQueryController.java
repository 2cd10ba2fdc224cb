/*
 * Drives the holding query screen: it builds the toolbar, filter chips, condition text and holding
 * list, and keeps them in step with the selected trade account. A symbol filter held globally in
 * DaqTradePageContainer is merged into the account's filter map by applyFilterSymbol, which runs
 * from initViews and buildFilterMap. Views must be set up in initViews before onStart and the
 * click handlers run. Login changes from AccountService arrive via onStatusChanged and rebuild the
 * list's filter map. Screen rotation goes through a ScreenOrientationHelper, and a Back press in
 * landscape returns to portrait.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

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
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.StatusCallback;
import com.garnebex.djcore.data.account.TradeAccount;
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
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingTextSource;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.ScreenOrientationHelper;
import com.garnebex.djmodeordermatch.holding.TradeHoldingQueryController;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingQueryListViewController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradeHoldingQueryController extends TradeHoldingQueryController implements StatusCallback, KeyEventListener, TradeQueryListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqTradeHoldingQueryController.class);

    /**
     * The same object as the inherited list view controller, cast once in initViews so the oversea
     * and detail calls can use it.
     */
    private DaqTradeHoldingQueryListViewController mDaqTradeHoldingQueryListViewController;

    private TradeQuerySymbolListener mTradeQueryListener;

    protected DalnoRo mIModeBase;

    protected LoginState mViewLoginState;
    /**
     * Indicate that is it init Quick Filter view
     */
    private boolean mIsInitFileterView;

    /**
     * The filter symbol id
     */
    private String mFilterSymbolId;

    /**
     * The filter symbol name
     */
    private String mFilterSymbolName;

    /**
     * Filter map for Sub (oversea) accounts, kept beside the inherited stock and future maps; it
     * is loaded and saved under the key "oversea_filter_type".
     */
    protected LinkedHashMap<String, String> mOverseaFilterMap = new LinkedHashMap<String, String>();

    public DaqTradeHoldingQueryController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //initView
    protected ImageView mMoreIv;
    protected ImageView mCloseIv;
    protected ViewGroup mRotateDock;

    protected ScreenOrientationHelper mOrientationController;
    private DaqQueryFilterView mQueryFilterView;
    /**
     * Package-private flag; setAllowChangeOrientation compares against it so the helper is only
     * started or stopped when the value actually changes.
     */
    boolean mAllowChangeOrientation;

    public void setIModeBase(DalnoRo base) {
        this.mIModeBase = base;
    }

    public void setAllowChangeOrientation(boolean allowChangeOrientation) {
        // Repeated calls with the same value do nothing, so onStart and onStop do not start or
        // stop listening twice.
        if (mAllowChangeOrientation != allowChangeOrientation) {
            mAllowChangeOrientation = allowChangeOrientation;
            if (mAllowChangeOrientation) {
                mOrientationController.startListening();
            } else {
                mOrientationController.stopListening();
            }
        }
    }

    @Override
    protected void initViews() {
        // mInit is set near the end of this method, so views, listeners and the orientation helper
        // are created only once.
        if (mInit) return;

        mQueryConditionLayout = findViewById(R.id.orderquery_query_cond_group);
        mQueryCondition = (TextView) findViewById(R.id.orderquery_query_condition);
        mQueryFilterView = (DaqQueryFilterView) findViewById(R.id.id_orderquery_query_filter_view);
        mMoreIv = (ImageView) findViewById(R.id.id_orderquery_more);
        mCloseIv = (ImageView) findViewById(R.id.id_orderquery_close);

        mRotateDock = (ViewGroup) findViewById(R.id.id_order_query_rotate_dock);
        // Both click handlers use mOrientationController, which is only created at the end of this
        // method; this is fine because they run later, on a click.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrientationController.forcePortrait();
            }
        });
        mRotateDock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrientationController.forceLandscape();
            }
        });

        mTQToolbar = (TradeQueryToolbarView) findViewById(R.id.orderquery_toolbar_view);
        mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT); //set the desired style;
        mTQToolbar.setApplyNoAccountButtonStyle(true);
        mTQToolbar.initView();
        mTQToolbar.setOnButtonClickListener(this);
        mTQToolbar.setAccountType(mAccountType);

        // The login state is read from the toolbar's selected account, so setAccountType must run
        // first; with no account it stays null.
        mSelectedAcc = mTQToolbar.getSelectedAccount();
        if (mSelectedAcc != null) {
            mViewLoginState = mSelectedAcc.getLoginState();
        } else {
            mViewLoginState = null;
        }
        logger.info("DaqTradeHoldingQueryController initView, mViewLoginState: {}", mViewLoginState);
        // Filter maps must be loaded before the symbol filter is merged into the map for the
        // current account type.
        loadFilters();

        //apply filter symbol
        if (checkTradeFilter(mSelectedAcc)) {
            applyFilterSymbol(getFilterByAccountType());
        }

        updateQueryCondition();

        mTradeHoldingQueryListViewController = (TradeHoldingQueryListViewController) findViewById(R.id.id_holding_quote_table_view);
        // This cast assumes the layout's list view is the Daq subclass; later calls such as
        // refreshList and getOverseaListViewController depend on it.
        mDaqTradeHoldingQueryListViewController = (DaqTradeHoldingQueryListViewController) mTradeHoldingQueryListViewController;
        mDaqTradeHoldingQueryListViewController.setTradeQueryController(this);
        mDaqTradeHoldingQueryListViewController.setAccountType(mAccountType);
        mDaqTradeHoldingQueryListViewController.setTradeQueryListViewActionListener(this);
        mDaqTradeHoldingQueryListViewController.setFilterMaps(mStkFilterMap, mFutFilterMap, mOverseaFilterMap, mFilterTypeSum);
        mDaqTradeHoldingQueryListViewController.setIModeHost(mModeHost);
        mDaqTradeHoldingQueryListViewController.setTradeHoldingQueryActionListener(new DaqTradeHoldingQueryListViewController.TradeHoldingQueryActionListener() {
            @Override
            public void onClearSymbolFilter() {
                // A cleared symbol filter is not handled here; it is forwarded to the mode base as
                // an app-defined event under the key "onClearSymbolFilter", with the listener
                // instance as sender.
                mIModeBase.action(ModeEvent.AppDefined
                        , this //sender, use as key
                        , null //arg
                        , "onClearSymbolFilter" //key
                );
            }
        });

        initFilterView();

        mInit = true;

        mOrientationController = new ScreenOrientationHelper(mContext);
    }

    @Override
    protected void loadFilters() {
        super.loadFilters();
        // The oversea map is loaded on every account type, although saveFilterMap writes it back
        // only for Sub accounts.
        mOverseaFilterMap = loadQueryFilters("oversea_filter_type");
    }

    @Override
    protected void saveFilterMap() {
        super.saveFilterMap();
        // Only a selected Sub account writes the oversea map back, so changes made under other
        // account types are not persisted under that key.
        if (null != mSelectedAcc && mSelectedAcc.getAccType() == AccountType.Sub) {
            saveQueryFilters("oversea_filter_type", mOverseaFilterMap);
        }
    }

    public void setTradeQueryListener(TradeQuerySymbolListener l) {
        mTradeQueryListener = l;
    }

    public TradeAccount getSelectedAccount() {
        return mSelectedAcc;
    }

    public SummaryMode getFilterTypeSum() {
        return mFilterTypeSum;
    }

    /**
     * Returns the gain/loss popup for Stock accounts once the list controller exists. Otherwise it
     * returns null.
     */
    public HoldingGainLossPopup getGainLossPopup(AccountType accountType) {
        // Only Stock accounts have a gain/loss popup; for any other type, or before initViews has
        // wired the list controller, the caller gets null.
        if (accountType == AccountType.Stock) {
            if (null != mDaqTradeHoldingQueryListViewController)
                return mDaqTradeHoldingQueryListViewController.getGainLossDialog();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.info("DaqTradeHoldingQueryController innerOnStart addAuthSubAccountStatusCallback");
        // Registered here and removed in onStop, so login changes are received only while the page
        // is started.
        AccountService.getInstance().addStatusCallback(this);
        // The symbol id is saved before the filter view and key are refreshed, so the check below
        // compares the global id with the one this page last used.
        String tempFilterSymbolId = mFilterSymbolId;
        initFilterView();

        //init filter symbol key
        if (mFilterSymbolKey == null) {
            checkTradeFilter(mSelectedAcc);
            mDaqTradeHoldingQueryListViewController.setFilterSymbolKey(mFilterSymbolKey);
        }
        EventBus.register("CALLBACK_KEYEVENT", this);
        setAllowChangeOrientation(true);

        if (getFilterByAccountType() != null) {
            if (!DjHelper.isNullOrEmpty(tempFilterSymbolId) || !DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {

                // The comparison ignores case. For example, if the page last used "ab" and the
                // global id is now "AB", nothing is reapplied; if the global id is now "cd", the
                // list is refreshed with the new name and id.
                if (!DaqTradePageContainer.gFilterSymbolId.equalsIgnoreCase(tempFilterSymbolId)) {
                    updateFilterSymbol(
                            DaqTradePageContainer.gFilterSymbolName,
                            DaqTradePageContainer.gFilterSymbolId);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("DaqTradeHoldingQueryController innerOnStart removeAuthSubAccountStatusCallback");
        AccountService.getInstance().removeStatusCallback(this);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        // The screen is forced back to portrait before orientation listening stops, so the page
        // never stays in landscape after it leaves.
        restorePortrait();
        setAllowChangeOrientation(false);
    }

    @Override
    protected LinkedHashMap<String, String> buildFilterMap(TradeAccount account) {
        // The base map is built first and the global symbol filter is layered on top, so a login
        // change or account switch keeps the current symbol.
        LinkedHashMap<String, String> filterMap = super.buildFilterMap(account);

        applyFilterSymbol(filterMap);

        return filterMap;
    }

    @Override
    public void onButtonClick() {
        super.onButtonClick();

        // After the base class handles the toolbar click, the filter chips, the symbol key and the
        // listener are all refreshed for the account that may now be selected.
        initFilterView();

        //filter symbol key
        if (mSelectedAcc != null) {
            checkTradeFilter(mSelectedAcc);
            mDaqTradeHoldingQueryListViewController.setFilterSymbolKey(mFilterSymbolKey);
        }

        notifyTradeQueryListener();
    }

    /**
     * Puts the global filter symbol into the map, or removes it when none is set.
     *
     * @param filterMap
     */
    private void applyFilterSymbol(LinkedHashMap<String, String> filterMap) {
        if (filterMap == null) {
            return;
        }
        // With no global symbol the key is removed and the other filters stay. For example, a map
        // {type: all, sym: X} becomes {type: all}; with a global id Y it becomes {type: all, sym:
        // Y}.
        if (DjHelper.isNullOrEmpty(DaqTradePageContainer.gFilterSymbolId)) {
            if (filterMap.get(mFilterSymbolKey) != null) {
                filterMap.remove(mFilterSymbolKey);
            }
        } else {
            filterMap.put(mFilterSymbolKey, DaqTradePageContainer.gFilterSymbolId);
        }
        // The local id and name always mirror the global ones after this call, even when they are
        // empty, so updateQueryCondition and hasFilterSymbol read the same state.
        mFilterSymbolId = DaqTradePageContainer.gFilterSymbolId;
        mFilterSymbolName = DaqTradePageContainer.gFilterSymbolName;
    }

    @Override
    public void onQueryReset() {
        super.onQueryReset();
        notifyTradeQueryListener();
    }

    protected void notifyTradeQueryListener() {
        // Only Stock and Future accounts report a selected symbol; Sub accounts notify nothing.
        // Stock reports the entry's primary text, Future reports the agent's commodity list
        // string.
        if (mAccountType == AccountType.Stock) {
            HoldingTextSource<HoldingQuery> holdingTextSource = ((TradeHoldingQueryListView) mTradeHoldingQueryListViewController.getStkListViewController()).isReady().getTradeDataEntry();
            if (mTradeQueryListener != null && holdingTextSource != null) {
                mTradeQueryListener.onSymbolSelected(holdingTextSource.getPrimaryText());
            }
        } else if (mAccountType == AccountType.Future) {
            OffsetView<OffsetQueryParam> offsetView = ((TradeHoldingQueryDetailListView) mTradeHoldingQueryListViewController.getFutListViewController()).resetData().getTradeDataEntry();
            if (mTradeQueryListener != null && offsetView != null) {
                mTradeQueryListener.onSymbolSelected(offsetView.getAgent().mCommlistStr);
            }
        }
    }


    private void initFilterView() {
        // With no account the chips are hidden and the init flag is cleared, so a later call with
        // an account rebuilds them.
        if (mSelectedAcc == null) {
            mQueryFilterView.setVisibility(GONE);
            mIsInitFileterView = false;
        }

        updateQueryCondition();
        // Once the chips have been built they are not rebuilt, until the account becomes null
        // again and the flag is reset.
        if (mIsInitFileterView) return;

        Broker.FilterConfig.FilterAccount.FilterModel filter = BrokerFilters.findModelFor(
                BrokerFilters.FilterType.Holding,
                mSelectedAcc,
                TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, mSelectedAcc, mFilterTypeSum));

        // With no broker filter model, or an empty filter string, the flag stays false, so the
        // next call tries again.
        if (filter == null || DjHelper.isNullOrEmpty(filter.filter)) {
            return;
        }

        //start init filter
        mIsInitFileterView = true;

        // The Sum/Detail toggle is offered only for Future accounts, or when no account is
        // selected.
        boolean enableFilterTypeSum = mSelectedAcc == null || mSelectedAcc.getAccType() == AccountType.Future;

        FilterList filters = filter.getFilterList();
        // A single group holding a single filter, with no summary toggle, leaves nothing to
        // choose, so the bar is hidden.
        if (filters.size() == 1) {
            FilterGroup group = filters.get(0);
            if (group.mFilters != null && group.mFilters.size() == 1 && !enableFilterTypeSum) {
                mQueryFilterView.setVisibility(View.GONE);
                return;
            }
        }

        mQueryFilterView.setVisibility(View.VISIBLE);
        mQueryFilterView.removeAllViews();

        mQueryFilterView.setEnableFilterTypeSum(enableFilterTypeSum);
        mQueryFilterView.setFilterTypeSum(mFilterTypeSum);

        mQueryFilterView.populateFilters(mSelectedAcc, BrokerFilters.FilterType.Holding, filters, getFilterByAccountType());

        mQueryFilterView.setOnFilterSelectListener(new DaqQueryFilterView.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterItem item) {
                updateFilter(mAccountType, item);
            }

            @Override
            public void onSummaryDetailSelected(FilterItem item) {
                // Any summary key other than the name of SummaryMode.Sum is taken as Detail.
                setFilterTypeSum(item.mFilterKey.equals(SummaryMode.Sum.name()) ? SummaryMode.Sum : SummaryMode.Detail);
            }
        });
    }


    @Override
    protected void updateQueryCondition() {
        TradeAccount account = mTQToolbar.getSelectedAccount();
        // The condition text and More icon are hidden until the toolbar's account is logged in. In
        // landscape they are not made visible here, which matches onConfigChanged hiding More.
        if (account == null || account.getLoginState() != LoginState.LOGINED) {
            mMoreIv.setVisibility(View.INVISIBLE);
            mQueryCondition.setVisibility(View.INVISIBLE);
        } else {
            if (FullScreenHelper.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mMoreIv.setVisibility(View.VISIBLE);
                mQueryCondition.setVisibility(View.VISIBLE);
            }

            LinkedHashMap<String, String> filterMap = getFilterByAccountType();
            String symbolName = mFilterSymbolName;
            // The name falls back to the id, then to an empty string. For example, with an empty
            // name and id "X" the text becomes "<time> X"; with no id, only the time is shown.
            if (DjHelper.isNullOrEmpty(symbolName)) {
                symbolName = mFilterSymbolId;
                if (symbolName == null) {
                    symbolName = "";
                }
            }
            String timeText = TradeQueryUtils.getCurrentTimeText();

            if (!DjHelper.isNullOrEmpty(mFilterSymbolId)) {
                mQueryCondition.setText(String.format("%s %s", timeText, symbolName));
            } else {
                mQueryCondition.setText(timeText);
            }
        }
    }

    public String getTitleKey() {
        // Before the list controller is wired up, the key is empty; after that, it comes from that
        // controller.
        if (mTradeHoldingQueryListViewController != null) {
            return mTradeHoldingQueryListViewController.getTitleKey();
        }

        return "";
    }

    public String getStyleKey() {
        return "0";
    }

    public void applyListStyle() {
        if (mSelectedAcc == null) {
            return;
        }

        // The quote title table is looked up by title key, then style "0", then its segments; if
        // any step returns null, the columns stay as they are.
        PageTitle pageTitle = TitleTableManager.loadQuoteTitleTable().findGroupOrNew(getTitleKey());

        if (pageTitle == null) {
            return;
        }

        PageStyle pageStyle = pageTitle.getStyle(getStyleKey());

        if (pageStyle == null) {
            return;
        }

        SegmentList segmentList = pageStyle.getSegments();

        if (segmentList == null) {
            return;
        }

        // The columns go to the list controller for the account type, and each adapter is rebuilt
        // with true; Sub accounts use the oversea controller, which is only reachable through the
        // Daq subclass.
        if (mSelectedAcc.getAccType() == AccountType.Future) {
            mTradeHoldingQueryListViewController.getFutListViewController().applyColumnConfig(segmentList);
            mTradeHoldingQueryListViewController.getFutListViewController().applyAdapter(true);
        } else if (mSelectedAcc.getAccType() == AccountType.Stock) {
            mTradeHoldingQueryListViewController.getStkListViewController().applyColumnConfig(segmentList);
            mTradeHoldingQueryListViewController.getStkListViewController().applyAdapter(true);
        } else if (mSelectedAcc.getAccType() == AccountType.Sub) {
            mDaqTradeHoldingQueryListViewController.getOverseaListViewController().applyColumnConfig(segmentList);
            mDaqTradeHoldingQueryListViewController.getOverseaListViewController().applyAdapter(true);
        }
    }

    /**
     * Applies a symbol filter to the current list.
     *
     * @param symbolName
     * @param symbolId
     */
    public void updateFilterSymbol(String symbolName, String symbolId) {
        // The fields are set before the early return, so hasFilterSymbol and the condition text
        // reflect the new symbol even when the map is empty and nothing is refreshed.
        mFilterSymbolName = symbolName;
        mFilterSymbolId = symbolId;

        LinkedHashMap<String, String> filterMap = getFilterByAccountType();

        if (filterMap.size() == 0) {
            return;
        }
        filterMap.put(mFilterSymbolKey, symbolId);

        // A separate copy of the filtered map, with the symbol, is passed to setTitleForType.
        LinkedHashMap<String, String> originFilterMap = new LinkedHashMap<String, String>();
        originFilterMap.putAll(filterMap);

        originFilterMap.put(mFilterSymbolKey, symbolId);

        updateQueryCondition();

        mDaqTradeHoldingQueryListViewController.refreshList();

        mTradeHoldingQueryListViewController.setTitleForType(mSelectedAcc.getAccType(), originFilterMap);
    }

    public boolean hasFilterSymbol() {
        return !DjHelper.isNullOrEmpty(mFilterSymbolId);
    }

    @Override
    protected void onConfigChanged(Configuration newConfig) {
        // In landscape the filter chips, toolbar and More icon are hidden and only the close icon
        // is shown; the rotate dock is set to INVISIBLE, so it keeps its space in the layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mQueryFilterView.setVisibility(View.GONE);
            mTQToolbar.setVisibility(View.GONE);
            mMoreIv.setVisibility(View.GONE);
            mCloseIv.setVisibility(View.VISIBLE);
            mRotateDock.setVisibility(View.INVISIBLE);

        } else {
            mQueryFilterView.setVisibility(View.VISIBLE);
            mTQToolbar.setVisibility(View.VISIBLE);
            // In portrait the More icon returns only when an account is selected.
            if (mSelectedAcc != null) mMoreIv.setVisibility(View.VISIBLE);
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
        refreshSelectedAccount();
    }

    public void restorePortrait() {
        if (null != mOrientationController) {
            mOrientationController.forcePortrait();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The event is consumed only for Back, in landscape, while no detail view is showing; in
        // every other case it goes to the base class, which can close the detail first.
        if (event.KEYCODE_BACK == keyCode && !((DaqTradeHoldingQueryListViewController) mTradeHoldingQueryListViewController).isDetailShowing() && FullScreenHelper.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // This work is posted to the main thread, so it runs after the key event has been
            // handled.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // Portrait is forced only when it is not already the requested orientation;
                    // then a portrait Configuration is built and passed to onConfigurationChanged,
                    // so the views switch back at once.
                    if (FullScreenHelper.getActivity().getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                        restorePortrait();
                    }

                    final Configuration config = new Configuration();
                    config.orientation = Configuration.ORIENTATION_PORTRAIT;

                    onConfigurationChanged(config);

                    List<Object> args = new ArrayList<>();
                    args.add(config);

                    // The same portrait configuration goes to the mode base under the key
                    // "onConfigurationChanged", with the Runnable as sender, so the host can
                    // respond to it too.
                    mIModeBase.action(ModeEvent.AppDefined
                            , this //sender, use as key
                            , args //arg
                            , "onConfigurationChanged" //key
                    );

                }
            });

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStatusChanged(String tsId, String tradeUserId, LoginState loginState) {
        logger.info("DaqTradeHoldingQueryController onTradeSubAccountLoginStateChanged: tsID:{}, tradeUserId:{}, loginState:{}", tsId, tradeUserId, loginState);
        // An event counts only while this page is visible, its trade system id matches ignoring
        // case, and either the user id matches or the account is on the SYSTRADE system (in which
        // case the user id is not checked).
        if (mSelectedAcc != null && mSelectedAcc.getTSID().equalsIgnoreCase(tsId) && (mSelectedAcc.getPID().equalsIgnoreCase(tradeUserId) || mSelectedAcc.getTSID().equals(TradeSystem.SYSTRADE.getSID())) && mIsVisible) {
            handleAccountLoginStateChange(loginState);

            if (mDaqTradeHoldingQueryListViewController != null) {
                mDaqTradeHoldingQueryListViewController.setLoginState(mSelectedAcc.getLoginState());
            }
        }
    }

    private void handleAccountLoginStateChange(LoginState loginState) {
        logger.info("DaqTradeHoldingQueryController handleAccountLoginStateChange: loginState:{}", loginState);
        mViewLoginState = loginState;
        // buildFilterMap is the override above, so the rebuilt map still holds the global symbol
        // filter before it is passed to the list with the account.
        LinkedHashMap<String, String> filterMap = buildFilterMap(mSelectedAcc);
        if (mDaqTradeHoldingQueryListViewController != null) {
            mDaqTradeHoldingQueryListViewController.setSelectedAccount(mSelectedAcc, filterMap);
        }
    }
}
