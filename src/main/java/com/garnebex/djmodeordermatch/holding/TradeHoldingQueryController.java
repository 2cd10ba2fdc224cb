/*
 * Drives the trading holdings query screen: a toolbar for picking an account, a line showing the
 * current query condition, and a holdings list controlled by TradeHoldingQueryListViewController.
 * Filter choices are kept in two maps, one shared by Stock and Sub accounts and one used for every
 * other account type, and they are loaded from and saved to the "trade_holding_query" preferences.
 * Futures accounts also have a Sum/Detail mode, which is persisted and corrected against what the
 * broker's holding filter configuration offers. Lifecycle callbacks, toolbar clicks, settings
 * popup actions and trade connection status changes all pass the account, filter map and mode on
 * to the list controller and rebuild the condition text.
 */
package com.garnebex.djmodeordermatch.holding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.view.quote.field.FieldDatasource;
import com.garnebex.djcoreview.view.quote.field.QuoteFieldItem;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.query.TradeQueryBaseController;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djmodeordermatch.TradeSettingView;
import com.garnebex.djmodeordermatch.AppResources;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingQueryListViewController;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易庫存查詢
 */
public class TradeHoldingQueryController extends TradeQueryBaseController implements SpotConnectionManager.StatusChangeListener, TradeQueryToolbarView.ButtonClickListener {

    private final static Logger logger = LoggerFactory.getLogger(TradeHoldingQueryController.class);
    private static final String DEFAULT_STK_FILTER_ID = "100";
    /**
     * A broker summary or detail model ID equal to this value (case-insensitive) makes
     * adjustFilterTypeSum switch away from that mode, and makes isFilterAvailable report false.
     */
    private static final String DEFAULT_FUT_FILTER_ID = "-1";
    public String mStrAppName;
    public String mStrLang;
    protected View mQueryConditionLayout = null;
    protected TextView mQueryCondition = null;
    protected TradeAccount mSelectedAcc;
    /**
     * Maps a filter key to the chosen filter ID, loaded from the "summary_filter_type" preference;
     * Stock and Sub accounts both use this map.
     */
    protected LinkedHashMap<String, String> mStkFilterMap = new LinkedHashMap<>();
    /**
     * Loaded from the "fu_filter_type" preference and used for every account type other than Stock
     * and Sub.
     */
    protected LinkedHashMap<String, String> mFutFilterMap = new LinkedHashMap<>();
    /**
     * Only written back to preferences by onClosed, and only for Future accounts.
     */
    protected SummaryMode mFilterTypeSum = SummaryMode.Sum;
    protected AccountType mAccountType = AccountType.None;
    protected TradeQueryToolbarView mTQToolbar;
    protected TradeHoldingQueryListViewController mTradeHoldingQueryListViewController;
    private TradeSettingView mTOQSettingView;
    protected boolean mInit = false;
    /**
     * True between onStart and onStop; onStatusChange resumes the list only while this is set.
     */
    protected boolean mIsVisible = false;
    protected FieldDatasource<QuoteFieldItem> mQuoteFieldDs;

    public TradeHoldingQueryController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initViews must run first because it assigns the list controller used below. The status
     * callback added here is removed in onDestroy.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
        logger.debug("TradeHoldingQueryController.innerOnCreate()");
        TradeServiceHost.addStatusCallback(this);
        SpotConnectionManager.SpotStatus status = TradeServiceHost.getConnectionStatus(AppContextHolder.getAppBuildInfo().getTSID());
        // If the connection is already down or reconnecting at creation, this takes the same step
        // onStatusChange takes for those states.
        if (status == SpotConnectionManager.SpotStatus.Disconnected || status == SpotConnectionManager.SpotStatus.Connecting) {
            //訂閱未連線或重連中 controller
            mTradeHoldingQueryListViewController.resumeControllers();
        }
    }

    @Override
    protected BrokerFilters.FilterType getTradeFilterType() {
        return BrokerFilters.FilterType.Holding;
    }


    public void setAccountType(AccountType type) {
        mAccountType = type;
    }

    /**
     * The toolbar is set up before updateQueryCondition, which reads its selected account.
     * loadFilters runs before the list controller is looked up, which depends on mSelectedAcc
     * still being null here so that adjustFilterTypeSum returns before it touches the list
     * controller.
     */
    protected void initViews() {
        if (mInit) return;
        mQueryConditionLayout = mViewDock.findViewById(AppResources.IdRes.id_holding_query_query_cond_group);
        mQueryCondition = (TextView) mViewDock.findViewById(AppResources.IdRes.id_holding_query_query_condition);
        mQueryDateTime = (TextView) mViewDock.findViewById(AppResources.IdRes.id_holding_query_query_date);

        mTQToolbar = ((TradeQueryToolbarView) mViewDock.findViewById(AppResources.IdRes.id_trade_holding_query_toolbar_view));
        mTQToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mTQToolbar.initView();
        mTQToolbar.setOnButtonClickListener(this);
        mTQToolbar.setAccountType(mAccountType);

        loadFilters();
        updateQueryCondition();

        mTradeHoldingQueryListViewController = (TradeHoldingQueryListViewController) mViewDock.findViewById(AppResources.IdRes.id_holding_quote_table_view);
        mTradeHoldingQueryListViewController.reloadHoldings(mStkFilterMap, mFutFilterMap, mFilterTypeSum);
        mTradeHoldingQueryListViewController.setIModeHost(mModeHost);
        this.mInit = true;
    }

    protected void loadFilters() {
        mStkFilterMap = loadQueryFilters("summary_filter_type");
        mFutFilterMap = loadQueryFilters("fu_filter_type");
        //(持久化，應用初次啟動為Sum)
        mFilterTypeSum = SummaryMode.fromValue(TradeUtil.getPrefInt(mContext, "trade_holding_query", "fu_filter_type_sum", SummaryMode.Sum.getVersionCode()));
        adjustFilterTypeSum();
    }

    /**
     * Persists the Sum/Detail mode only for Future accounts, since stock accounts have no such
     * mode.
     */
    private void onClosed() {
        if (mSelectedAcc == null) return;
        if (mSelectedAcc.getAccType() == AccountType.Future)
            TradeUtil.putPrefInt(mContext, "trade_holding_query", "fu_filter_type_sum", mFilterTypeSum.getVersionCode());
    }

    protected void saveFilterMap() {
        if (mSelectedAcc == null) return;
        // Only Stock and Future write preferences; any other type, Sub included, leaves them
        // unchanged.
        switch (mSelectedAcc.getAccType()) {
            case Stock:
                saveQueryFilters("summary_filter_type", mStkFilterMap);
                break;
            case Future:
                saveQueryFilters("fu_filter_type", mFutFilterMap);
                break;
        }
    }

    /**
     * Prefers the app-wide active account for mAccountType; when there is none, the toolbar keeps
     * its current selection.
     */
    protected void refreshSelectedAccount() {
        TradeAccount account = ActiveAccountManager.getActiveAccountFor(mAccountType);
        if (account != null) mTQToolbar.setSelectedTradeAccount(account);

        mSelectedAcc = mTQToolbar.getSelectedAccount();

        //(依照帳號類別，設定過濾或排序條件)
        updateQueryCondition();
    }

    /**
     * Visibility and the broker model lookup use the toolbar's account, while the model ID and the
     * filter map use mSelectedAcc. An empty display text returns early, so the previous condition
     * text and query time stay on screen.
     */
    protected void updateQueryCondition() {
        TradeAccount account = mTQToolbar.getSelectedAccount();
        AccountType type = AccountType.None;
        if (account != null)
            type = account.getAccType();

        if (account != null) {
            mQueryConditionLayout.setVisibility(VISIBLE);
        } else {
            mQueryConditionLayout.setVisibility(GONE);
        }

        //若為期貨，則額外帶出目前加總or明細的訊息
        int textResId = 0;
        // For example, with a Future account, filters available and mode Sum, the sum label is
        // appended below, giving text such as "A(sum label)".
        if (isFilterAvailable() && type == AccountType.Future) {
            if (mFilterTypeSum == SummaryMode.Sum)
                textResId = AppResources.StringRes.trade_setting_filter_sum;
            else if (mFilterTypeSum == SummaryMode.Detail)
                textResId = AppResources.StringRes.trade_setting_filter_detail;
        }

        LinkedHashMap<String, String> filterMap = getFilterByAccountType();
        String filter = buildDisplayText(BrokerFilters.findModelFor(BrokerFilters.FilterType.Holding, account, TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, mSelectedAcc, mFilterTypeSum)), filterMap);
        if (DjHelper.isNullOrEmpty(filter)) return;
        // With filter text "A" and label "B" this yields "A(B)", and it is shown as " A(B)"
        // because a space is prepended.
        if (textResId != 0) filter = String.format("%s(%s)", filter, getResources().getString(textResId));
        mQueryCondition.setText(" " + filter);
        updateQueryDateTime();
    }

    /**
     * Returns the live field rather than a copy, so changes made through updateFilter land
     * directly in the stored map. It returns null when no account is selected.
     */
    protected LinkedHashMap<String, String> getFilterByAccountType() {
        if (mSelectedAcc == null) return null;
        LinkedHashMap<String, String> filterMap = mFutFilterMap;
        if (mSelectedAcc.getAccType() == AccountType.Stock || mSelectedAcc.getAccType() == AccountType.Sub) filterMap = mStkFilterMap;
        return filterMap;
    }

    /**
     * Replaces the map reference for the given type instead of merging into it.
     */
    public void setFilterMap(AccountType type, LinkedHashMap<String, String> filterMap) {
        if (type == AccountType.Stock || type == AccountType.Sub) mStkFilterMap = filterMap;
        else mFutFilterMap = filterMap;
    }

    /**
     * The map is chosen from mSelectedAcc, and type is only forwarded to the list title. The map
     * is changed in place and not saved here; onFilterClick saves it afterwards.
     */
    public void updateFilter(AccountType type, FilterItem item) {
        HashMap<String, String> filters = getFilterByAccountType();
        if (filters == null) return;
        String curFilterID = filters.get(item.mFilterKey);
        // Selecting the filter that is already active does nothing, so the list title is not
        // refreshed.
        if (item.mFilterID.equals(curFilterID)) return;
        filters.put(item.mFilterKey, item.mFilterID);
        if (mTradeHoldingQueryListViewController != null) mTradeHoldingQueryListViewController.setTitleForType(type, filters);
    }

    /**
     * Order: force the list title to refresh, rebuild the condition text, then persist the mode
     * through onClosed.
     */
    public void setFilterTypeSum(SummaryMode type) {
        mFilterTypeSum = type;
        if (mTradeHoldingQueryListViewController != null) {
            //當點Sum/Detail需要強制更新ListView的Title
            mTradeHoldingQueryListViewController.refreshQuoteTitle(mFilterTypeSum, true);
        }

        updateQueryCondition();
        onClosed();
        updateQueryDateTime();
    }

    /**
     * Returns false with no account or a Stock/Sub account. It returns true when the broker has no
     * holding filter entry, when either model ID is empty, or when neither equals
     * DEFAULT_FUT_FILTER_ID. For example, summary "5" with detail DEFAULT_FUT_FILTER_ID gives
     * false.
     */
    protected boolean isFilterAvailable() {
        if(null != mSelectedAcc) {
            if (mSelectedAcc.getAccType() == AccountType.Stock || mSelectedAcc.getAccType() == AccountType.Sub)
                return false; //(股票沒有加總 or 明細 )
            else {
                Broker.FilterConfig.FilterAccount broker = BrokerFilters.findAccountFilter(BrokerFilters.FilterType.Holding, mSelectedAcc);
                if (broker == null) return true;

                if (DjHelper.isNullOrEmpty(broker.summaryModelID) || DjHelper.isNullOrEmpty(broker.detailModelID))
                    return true; //(券商沒回傳Filer就手動開啟)
                else if (!DEFAULT_FUT_FILTER_ID.equalsIgnoreCase(broker.summaryModelID) && !DEFAULT_FUT_FILTER_ID.equalsIgnoreCase(broker.detailModelID))
                    return true;
            }
        }
        return false;
    }
    @Override
    public void setTradeOrderActiveAccount(TradeAccount account) {
        super.setTradeOrderActiveAccount(account);
        updateQueryCondition();
    }

    /**
     * Clears the listeners set in initViews and attachView, then drops the list controller and
     * unregisters the status callback added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("TradeHoldingQueryController.innerOnDestroy()");
        mTQToolbar.setOnButtonClickListener(null);
        if (mTOQSettingView != null) {
            mTOQSettingView.setOnItemClickListener(null);
            mTOQSettingView = null;
        }
        mTradeHoldingQueryListViewController.destroy();
        mTradeHoldingQueryListViewController = null;
        TradeServiceHost.removeStatusCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("TradeHoldingQueryController.innerOnStart()");
        // The mode is corrected before the filter map is built, because the model ID that
        // buildFilterMap uses depends on mFilterTypeSum.
        refreshSelectedAccount();
        if (mTradeHoldingQueryListViewController != null) {
            adjustFilterTypeSum();
            mTradeHoldingQueryListViewController.setSelectedAccount(mSelectedAcc, buildFilterMap(mSelectedAcc));
            updateQueryCondition();
            mTradeHoldingQueryListViewController.resumeList();
        }
        // Set before doQuery so that status changes from now on resume the list.
        mIsVisible = true;
        doQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
        logger.info("TradeHoldingQueryController.innerOnStop()");
        mTradeHoldingQueryListViewController.pauseList();
    }

    /**
     * Shows the settings popup anchored on the given view, and does nothing when the toolbar has
     * no account. The previous setting view's listener is cleared so an older popup can no longer
     * act on this controller.
     */
    @Override
    public void attachView(View anchor) {
        if (mTQToolbar.getSelectedAccount() == null) return;
        PopupView popWindow = new PopupView(mContext);
        if (mTOQSettingView != null) mTOQSettingView.setOnItemClickListener(null);
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup group = (ViewGroup) inflate.inflate(AppResources.LayoutRes.trade_setting_view_container, null);

        popWindow.setContentView(group);
        popWindow.setOutsideTouchable(false);
        popWindow.show(anchor, true, PopupView.PopupAlignment.ALIGN_CENTER);

        // The model ID depends on the account and the current Sum/Detail mode, so the popup shows
        // the filter set matching that mode.
        String customTab = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, mSelectedAcc, mFilterTypeSum);
        mTOQSettingView = (TradeSettingView) group.findViewById(AppResources.IdRes.trade_setting_view);
        mTOQSettingView.bindFilterData(mSelectedAcc, customTab, BrokerFilters.FilterType.Holding, getFilterByAccountType());
        mTOQSettingView.updateTabState(isFilterAvailable(), mFilterTypeSum);
        mTOQSettingView.setOnItemClickListener(new SettingActionListener(popWindow, this));
    }

    /**
     * Runs when the toolbar reports a click. The page event is logged only on the first selection
     * or when the account type changes. After that, the mode is corrected, the filter map is
     * rebuilt and may be saved, the list, title and condition text are updated, and the account is
     * published as active.
     */
    @Override
    public void onButtonClick() {
        if (mTQToolbar == null || mTradeHoldingQueryListViewController == null) return;
        TradeAccount account = mTQToolbar.getSelectedAccount();
        if (account != null && (mSelectedAcc == null || account.getAccType() != mSelectedAcc.getAccType())) {
            //(帳號類別改變時，需要重設狀態)
            mSelectedAcc = account;
            doQuery();
        } else mSelectedAcc = account;

        adjustFilterTypeSum();

        LinkedHashMap<String, String> filterMap = buildFilterMap(mSelectedAcc);
        mTradeHoldingQueryListViewController.setSelectedAccount(mSelectedAcc, filterMap);
        mTradeHoldingQueryListViewController.updateTitleKey(filterMap, mFilterTypeSum);
        updateQueryCondition();
        setTradeOrderActiveAccount(mSelectedAcc);
    }

    /**
     * Switches the mode when the broker offers only the other one. For example, with mode Sum and
     * summaryModelID equal to DEFAULT_FUT_FILTER_ID, the mode becomes Detail and the list is told.
     * Empty IDs or a missing broker entry leave the mode unchanged, and nothing is persisted here.
     */
    protected void adjustFilterTypeSum() {
        if (mSelectedAcc == null) return;
        Broker.FilterConfig.FilterAccount broker = BrokerFilters.findAccountFilter(BrokerFilters.FilterType.Holding, mSelectedAcc);
        if (broker == null) return;
        if (mFilterTypeSum == SummaryMode.Sum) {
            //(選了加總，但只有明細，改成明細)
            if (DjHelper.isNullOrEmpty(broker.summaryModelID))
                return;
            else if (DEFAULT_FUT_FILTER_ID.equalsIgnoreCase(broker.summaryModelID)) {
                mFilterTypeSum = SummaryMode.Detail;
                mTradeHoldingQueryListViewController.onTradeUpdate(mFilterTypeSum);
            }
        } else {
            //(選了明細，但只有加總，改成加總)
            if (DjHelper.isNullOrEmpty(broker.detailModelID))
                return;
            else if (DEFAULT_FUT_FILTER_ID.equalsIgnoreCase(broker.detailModelID)) {
                mFilterTypeSum = SummaryMode.Sum;
                mTradeHoldingQueryListViewController.onTradeUpdate(mFilterTypeSum);
            }
        }
    }

    /**
     * The starting map comes from mSelectedAcc, not from the account argument; callers pass
     * mSelectedAcc. When fillFilterMap returns different contents, the result replaces the stored
     * map and is saved. With a null account, the current map, possibly null, is returned as is.
     */
    protected LinkedHashMap<String, String> buildFilterMap(TradeAccount account) {
        LinkedHashMap<String, String> filtersMap = getFilterByAccountType();
        if (account == null) return filtersMap;

        String customTab = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, mFilterTypeSum);
        LinkedHashMap<String, String> filters = BrokerFilters.fillFilterMap(BrokerFilters.FilterType.Holding, account, customTab, filtersMap);
        if (!TradeUtil.isSameMap(filters, filtersMap)) {
            setFilterMap(account.getAccType(), filters);
            saveFilterMap();
        }
        return filters;
    }

    @Override
    public void onStatusChange(Object sender, String tsid, SpotConnectionManager.SpotStatus status, ConnectionInfo info) {
        if (mSelectedAcc == null) {
            return;
        }
        // Ignores status changes for other trade servers.
        if (!tsid.equals(mSelectedAcc.getTSID())) return;
        switch (status) {
            case Connected_Continued_OK:
            case Connected_Continued_FAIL:
                // OK turns auto-update on and FAIL turns it off; in both cases the controllers
                // pause and the list resumes only while the screen is visible.
                boolean needUpdate = status == SpotConnectionManager.SpotStatus.Connected_Continued_OK ? true : false;
                mTradeHoldingQueryListViewController.setAutoUpdate(needUpdate);
                mTradeHoldingQueryListViewController.pauseControllers();
                if (mIsVisible) mTradeHoldingQueryListViewController.resumeList();
                break;
            case Connecting:
            case Disconnected:
                mTradeHoldingQueryListViewController.resumeControllers();
                break;
            default:
                break;
        }
    }

    /**
     * 依帳號類別記錄頁面事件
     */
    @Override
    protected void doQuery() {
        // Logs nothing without a selected account, and nothing for account types other than Stock
        // and Future.
        if (mSelectedAcc == null) return;
        switch (mSelectedAcc.getAccType()) {
            case Stock:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_TRADE_HOLDING_STOCK.getValue());
                break;
            case Future:
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_TRADE_HOLDING_FUT_OPT.getValue());
                break;
        }
    }

    @Override
    protected String getQueryFilterPrefName() {
        // The same preference name is also used directly for the Sum/Detail value in loadFilters
        // and onClosed.
        return "trade_holding_query";
    }

    /**
     * Receives actions from the settings popup. Each callback dismisses the popup before acting,
     * and as an inner class it also reads the outer controller's fields directly.
     */
    private class SettingActionListener implements TradeSettingView.TradeSettingListener {

        protected PopupView mPopWindow;
        protected TradeHoldingQueryController mTradeHoldingQueryContrller;

        public SettingActionListener(PopupView popWindow, TradeHoldingQueryController controller) {
            mPopWindow = popWindow;
            mTradeHoldingQueryContrller = controller;
        }

        @Override
        public void onFilterClick(FilterItem filter) {
            mPopWindow.dismiss();
            // Order: change the map in place, rebuild the condition text, then persist the map for
            // the account type.
            mTradeHoldingQueryContrller.updateFilter(mSelectedAcc.getAccType(), filter);
            updateQueryCondition();
            saveFilterMap();
            updateQueryDateTime();
        }

        @Override
        public void onSumClick() {
            mPopWindow.dismiss();
            setFilterTypeSum(SummaryMode.Sum);
        }

        @Override
        public void onDetailClick() {
            mPopWindow.dismiss();
            setFilterTypeSum(SummaryMode.Detail);
        }

        @Override
        public void onRefreshClick() {
            mPopWindow.dismiss();
            // Reloads the list title only; the filter maps and the Sum/Detail mode are left as
            // they are.
            if (mTradeHoldingQueryListViewController != null) mTradeHoldingQueryListViewController.reloadTitle();
            updateQueryDateTime();
        }

        @Override
        public void onSettingClick() {
            mPopWindow.dismiss();
            // Opens the list's quote field options; this callback does not guard against a null
            // list controller.
            mTradeHoldingQueryListViewController.showQuoteFieldOptions();
        }
    }
}
