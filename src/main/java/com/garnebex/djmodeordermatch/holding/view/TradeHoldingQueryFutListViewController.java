/*
 * Drives a futures holding list on top of the shared order-match list view. The base class
 * supplies three overridden factories: createServiceAdapter, createAdapter and createDataEntry.
 * initialize then builds the trade data agent and hands it to the data entry, the service adapter
 * and the optional gain/loss view. Account, filter map and summary mode are pushed into the
 * service adapter, which supplies the rows. Sort requests go out through sortBy, and the matching
 * "sort" reply arrives in onSymbolDataUpdate. Network-failure state, held in mIsNetFail, hides the
 * loading indicator and controls the net-fail view.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djmodeordermatch.AppResources;
import com.garnebex.djmodeordermatch.BaseOrderMatchView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeHoldingQueryFutListViewController extends BaseOrderMatchView {
    private final Logger logger = LoggerFactory.getLogger(TradeHoldingQueryFutListViewController.class);
    protected HoldingQuoteAdapter mDataAdapter;
    protected HoldingTradeDataAdapter mTradeEntryAgent;
    protected TradeAccount mSelectedAccount;
    /**
     * The same map object is handed to the service adapter by setFilterMap and
     * createServiceAdapter, so the two share one instance.
     */
    protected HashMap<String, String> mFilterMap = new HashMap<String, String>();
    /**
     * Starts at Sum. It selects the model id in setSelectedAccount and is passed to the service
     * adapter on creation, in changeGroup and in applyFilter.
     */
    protected SummaryMode mFilterTypeSum = SummaryMode.Sum;
    protected TradeHoldingQueryFutServiceAdapter mQueryServiceAdapter;
    protected TradeHoldingGainLossView mTradeHoldingGainLossView;
    protected EntryAdapter mDataEntry;
    /**
     * One-shot flag: when true, the next clearQuoteList calls requestData(true) and then clears
     * it. setSelectedAccount sets it when the account really changes, and reloadAfterLogin sets it
     * unconditionally.
     */
    private boolean mNeedRequestData = true;

    private TradeQueryListener mTradeQueryController;
    protected ModeHost mModeHost = null;

    public TradeHoldingQueryFutListViewController(Context context, QuoteListView listview, String build_info, TitleTableManager titleMgr, FieldTableLoader field) {
        super(context, listview, build_info, "0", "", titleMgr, field);
    }

    public void setTradeQueryController(TradeQueryListener listener) {
        mTradeQueryController = listener;
    }

    public void setModeHost(ModeHost host) {
        super.setModeHost(host);
        mModeHost = host;

        // Popups are set up only if the row adapter already exists; with a null adapter this call
        // only stores the host.
        if (mDataAdapter != null) {
            mDataAdapter.initQuotePopups(host);
        }
    }

    public void setTradeHoldingGainLossView(TradeHoldingGainLossView tradeHoldingGainLossView) {
        this.mTradeHoldingGainLossView = tradeHoldingGainLossView;
    }

    /**
     * After super.initialize, mDataEntry and mQueryServiceAdapter must already exist through
     * createDataEntry and createServiceAdapter, or the lines below throw.
     */
    @Override
    public void initialize(){
        super.initialize();

        // 交易條件初始化
        mTradeEntryAgent = new HoldingTradeDataAdapter();
        mDataEntry.setEntryAgent(mTradeEntryAgent);
        mQueryServiceAdapter.setTradeQueryController(mTradeEntryAgent);//將mTradeEntryAgent放在adapter裡面

        //交易條件傳給mTradeHoldingGainLossView
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.setTradeQueryEntryAgent(mTradeEntryAgent);
        }

        // Gives the list a transparent divider with a fixed height from resources.
        ListView listView = mQuoteListView.getListView();
        listView.setDivider(mContext.getResources().getDrawable(AppResources.DrawableRes.bg_transparent));
        listView.setDividerHeight((int) mContext.getResources().getDimension(AppResources.DimenRes.trade_holding_fut_divider_height));
    }

    /**
     * Before the service adapter exists, the map is only stored here; createServiceAdapter hands
     * it over later.
     */
    public void setFilterMap(HashMap<String, String> map) {
        mFilterMap = map;

        if (mQueryServiceAdapter != null) {
            mQueryServiceAdapter.setFilterMap(mFilterMap);
        }
    }

    /**
     * Returns the stored filter map reference.
     */
    public HashMap<String, String> getQuoteListView() { return mFilterMap; }

    /**
     * Only records the mode and forwards it; nothing is reloaded. applyFilterTypeAndTitle with
     * reload set is the path that re-queries.
     */
    public void changeGroup(SummaryMode filterTypeSum) {
        mFilterTypeSum = filterTypeSum;

        if (mQueryServiceAdapter != null) {
            mQueryServiceAdapter.setSummaryMode(mFilterTypeSum);

        }
    }

    /**
     * With a null account, quote reference stays off and the previous-close price reference stays
     * on. Either way, the row adapter flags and the service adapter account are updated before the
     * early-return check.
     */
    public void setSelectedAccount(TradeAccount acc, boolean isLoginStateNotChange) {
        TradeAccount oldAcc = mSelectedAccount;
        mSelectedAccount = acc;
        boolean isQuoteRefEnabled = false;
        boolean isPriceRefPreCloseFlag = true;

        if (mSelectedAccount != null) {
            String customFilter = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, mSelectedAccount, mFilterTypeSum);
            isQuoteRefEnabled = BrokerFilters.isQuoteRefEnabled(BrokerFilters.FilterType.Holding, mSelectedAccount, customFilter);
            isPriceRefPreCloseFlag = BrokerFilters.isPriceRefPreCloseOn(BrokerFilters.FilterType.Holding, mSelectedAccount, customFilter);
        }

        mDataAdapter.setNeedQuoteRef(isQuoteRefEnabled);
        mDataAdapter.setPriceRefPreClose(isPriceRefPreCloseFlag);
        logger.info("TradeHoldingQueryFutListViewController setSelectedAccount acc:{}, isLoginStateNotChange:{}", mSelectedAccount, isLoginStateNotChange);
        // 設定報價來源的帳號
        mQueryServiceAdapter.setSelectedAccount(mSelectedAccount, isLoginStateNotChange);

        // Same display AID with isLoginStateNotChange true returns early, keeping the current
        // rows. For example, reselecting account A while still logged in keeps its list. Switching
        // from A to B, or a null on either side, resets the data, flags a fresh request and
        // reloads the gain/loss view for the new account.
        if (mSelectedAccount != null && oldAcc != null) {
            if (oldAcc.getDisplayAID().equals(mSelectedAccount.getDisplayAID())) {
                if (isLoginStateNotChange) {
                    return;
                }
            }
        }

        resetQuoteData();
        mNeedRequestData = true;

        setListRefreshing(false);

        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.loadCurrencyList(mSelectedAccount);
            mTradeHoldingGainLossView.setNeedQuoteRef(isQuoteRefEnabled);
            mTradeHoldingGainLossView.setPriceRefPreClose(isPriceRefPreCloseFlag);
            mTradeHoldingGainLossView.clear();
        }
    }

    /**
     * While the network has failed, the loading indicator is always hidden, whatever the caller
     * asks for.
     */
    public void setListRefreshing(boolean isRefresh) {
        if (mIsNetFail) {
            isRefresh = false;
        }

        mQuoteListView.setLoadingVisibility(isRefresh);
    }

    /**
     * Tells the service adapter whether this is a reload, shows loading, then refreshes the active
     * range through requestQuote.
     */
    public void requestData(boolean reload) {
        mQueryServiceAdapter.setRefreshRequest(reload);
        setListRefreshing(true);
        requestQuote();
    }

    /**
     * Stops live price updates and hides the view; clearQuoteList is the matching show path that
     * restarts them.
     */
    public void refreshGainLossView() {
        mDataAdapter.stopPriceUpdates();

        onHide();
    }

    /**
     * The order is handleTradeResult, onShow, refreshListState, the one-shot request, then
     * restarting price updates.
     */
    public void clearQuoteList() {
        handleTradeResult(BrokerFilters.FilterType.Holding, mSelectedAccount);

        onShow();

        refreshListState(mDataEntry, mTradeEntryAgent);

        if (mNeedRequestData) {
            requestData(true);
            mNeedRequestData = false;
        }

        mDataAdapter.startPriceUpdates();
    }

    /**
     * Clears the gain/loss view and the quote data before sending the new filters, so old rows are
     * not shown against them. Price subscriptions are dropped and the list redrawn while the new
     * result loads.
     */
    public void applyFilter(HashMap<String, String> filterMap) {
        mFilterMap = filterMap;
        setListRefreshing(true);
        pauseCache();
        resetQuoteData();
        mQueryServiceAdapter.applyFilters(mFilterMap, mFilterTypeSum);

        mDataAdapter.clearPriceSubscriptions();
        mDataAdapter.notifyDataSetChanged();
        updateNetFailView(mIsNetFail);
    }

    /**
     * The mode is stored first so that applyFilter sends the new mode along with the current
     * filter map.
     */
    public void applyFilterTypeAndTitle(SummaryMode filterTypeSum, String titleId, boolean isRelaod) {
        mFilterTypeSum = filterTypeSum;
        if (isRelaod) {
            applyFilter(mFilterMap);
        }

        setTitleId(titleId);
    }

    /**
     * findGroupOrNew means an unknown title id still yields a group whose style for the current
     * key sets the columns.
     */
    public void setTitleId(String titleId) {
        mTitleId = titleId;
        PageStyle page = mTitleConfig.findGroupOrNew(mTitleId).getStyle(mCurrentStyleKey);
        mQuoteListView.setColumnData(mFieldConfig, AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(), page, true);
    }

    public String onNetFail() {
        return mTitleId;
    }

    public QuoteListView flushPendingUpdates() {
        return mQuoteListView;
    }

    @Override
    public int getModelMode() {
        return 0;
    }

    @Override
    public SymbolInfoListener createQuoteListener() {
        return null;
    }

    /**
     * Pushes any map and mode set before creation into the new adapter.
     */
    @Override
    public QuoteBasePresenter createServiceAdapter() {
        mQueryServiceAdapter = new TradeHoldingQueryFutServiceAdapter();
        mQueryServiceAdapter.setFilterMap(mFilterMap);
        mQueryServiceAdapter.setSummaryMode(mFilterTypeSum);
        return mQueryServiceAdapter;
    }

    @Override
    public PagedRowSource createDataEntry() {
        mDataEntry = new EntryAdapter();
        return mDataEntry;
    }

    @Override
    public void requestQuote() {
        updateNetFailView(mIsNetFail);
        mQuoteWrapper.refreshActiveRange();
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        mDataAdapter = new HoldingQuoteAdapter(mContext, mCurrentStyleKey, true, true, true);
        mDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        return mDataAdapter;
    }

    /**
     * A fid missing from the title config is ignored, and so are 40313, 40314 and 40315: for all
     * of them the method returns before the base sort runs.
     */
    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection dir) {
        if (!mTitleConfig.containsGroup(fid)) {
            return;
        }

        switch (fid) {
            case 40313:
            case 40314:
            case 40315:
                return;
            default:
                break;
        }
        super.onSortChanged(fid, dir);

        setListRefreshing(true);

        // With the pop-up sort dialog and a working network, the loading indicator is hidden again
        // straight away.
        if (mUsePopSortDialog && !mIsNetFail) {
            mQuoteListView.setLoadingVisibility(false);
        }

        // On network failure, the header's sort mark is toggled here rather than in the reply
        // handling in onSymbolDataUpdate.
        if (mIsNetFail) {
            mQuoteListView.toggleSort(fid);
        }

        updateNetFailView(mIsNetFail);

        // Records whether the column changed. Moving from fid 40301 to 40302 gives true, and
        // sorting 40302 again gives false. onSymbolDataUpdate uses this flag to decide on a header
        // toggle.
        if (mCurrentSortFid != fid) {
            mIsSortNewFid = true;
        } else {
            mIsSortNewFid = false;
        }

        mIsExecuteSort = true;
        mCurrentSortFid = fid;
        // Maps the view's direction enum onto the service's enum; any direction other than Asc or
        // Desc becomes None.
        if (dir == SortOptions.SortDirection.Asc) {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.Asc);
        } else if (dir == SortOptions.SortDirection.Desc) {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.Desc);
        } else {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.None);
        }
    }


    /**
     * Acts only on a "sort" reply while a sort this controller started is pending. Status 0
     * refreshes the list and -1 sets a normal update type. Every "sort" reply handled here hides
     * the dialog and loading and clears mIsExecuteSort.
     */
    @Override
    public void onSymbolDataUpdate(Object data, CommandStatus status) {
        ModelRequest param = status.param;

        if (param == null) {
            int statusCode = status.statusCode;
        } else if (param.cmd.equals("sort") && mIsExecuteSort) {
            dismissSortDialog();

            setListRefreshing(false);

            switch (status.statusCode) {
                case 0: {
                    // The header is toggled when the column is new, or when the service's
                    // direction and the header's direction disagree.
                    if (mIsSortNewFid || !isSortMatch(mQueryServiceAdapter.getSortDirection(), mQuoteListView.getSortDirection())) {
                        mQuoteListView.toggleSort(mCurrentSortFid);
                    }

                    mDataEntry.setRefedRowCount(0);

                    mQuoteAdapter.notifyDataSetChanged();

                    break;
                }
                case -1: {
                    mModelReturnType = QuoteBaseView.UpdateType.NormalUpdate;
                    break;
                }
            }
            mIsExecuteSort = false;
        }
    }

    @Override
    public void onFieldsUpdated(int offset, int[] fids) {
        // After the base update, prices are requested for the new rows and the gain/loss view is
        // cleared. The premiums text from the trade agent's entry is then pushed to that view, and
        // the query listener gets a new query time and a reset.
        super.onFieldsUpdated(offset, fids);

        mDataAdapter.requestPrices();

        pauseCache();

        //報價來源更新交易條件
        OffsetView<OffsetQueryParam> option = mTradeEntryAgent.getTradeDataEntry();
        //將option的PremiumsDesc傳給mTradeHoldingGainLossView
        if (mTradeHoldingGainLossView != null) {
            // Expects the trade agent's entry and its agent to be non-null here.
            mTradeHoldingGainLossView.setPremiumsDesc(option.getAgent().mPremiumsDesc);
        }
        if (mTradeQueryController != null) {
            mTradeQueryController.updateQueryDateTime();
            mTradeQueryController.onQueryReset();
        }
    }

    /**
     * Only clears the gain/loss view and redraws its rows.
     */
    protected void pauseCache() {
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.clear();
            mTradeHoldingGainLossView.refreshRows();
        }
    }

    @Override
    public void onLayoutChanged(View ctrl, View anchor, int dataIndex, int fid) {
        super.onLayoutChanged(ctrl, anchor, dataIndex, fid);

        // The handlers are posted to the main thread. 40303 and 40304 bind the row to the anchor
        // view, and 40307 dispatches an order for the row.
        switch (fid) {
            case 40303:
            case 40304: {
                MainThread.post(new ItemAnchorRunnable(dataIndex, anchor));
            }
            break;
            case 40307: {
                MainThread.post(new ItemRunnable(dataIndex));
            }
        }
    }

    /**
     * Holds the row index until the posted task runs. run uses mDataAdapter as it is at that time.
     */
    public class ItemRunnable implements Runnable {
        int mDataIndex = -1;

        public ItemRunnable(int dataIndex) {
            mDataIndex = dataIndex;
        }

        @Override
        public void run() {
            mDataAdapter.dispatchOrderAt(mDataIndex);
        }
    }

    /**
     * Carries both the row index and the anchor view into the posted bind call.
     */
    public class ItemAnchorRunnable implements Runnable {
        int mDataIndex = -1;
        View mAnchorView = null;

        public ItemAnchorRunnable(int dataIndex, View anchor) {
            mDataIndex = dataIndex;
            mAnchorView = anchor;
        }

        @Override
        public void run() {
            mDataAdapter.bindDataRow(mDataIndex, mAnchorView);
        }
    }

    /**
     * The list is detached from its adapter before that adapter is released. The data entry is
     * released as well, the references are nulled, and the controller is removed from the trade
     * service status callbacks.
     */
    @Override
    public void destroy(){
        super.destroy();

        if(mQuoteListView != null){
            mQuoteListView.setAdapter(null);
        }
        if (mDataAdapter != null) {
            mDataAdapter.release();
            mDataAdapter = null;
        }

        if (mDataEntry != null) {
            mDataEntry.release();
            mDataEntry = null;
        }

        mTradeEntryAgent = null;

        mTradeQueryController = null;
        mModeHost = null;
        mQueryServiceAdapter = null;

        TradeServiceHost.removeStatusCallback(this);
    }

    /**
     * Stops updates and empties the rows, then detaches the list, shows loading and resets the
     * quote wrapper's symbol.
     */
    public void resetList() {
        if (mDataAdapter != null) {
            mDataAdapter.stopPriceUpdates();
            mDataAdapter.clearAllRows();
        }

        if (mQuoteListView != null) {
            mQuoteListView.setAdapter(null);
            setListRefreshing(true);
            mQuoteWrapper.onSymbolChanged("");
        }
    }

    /**
     * Marks the network as failed, which also keeps loading hidden from then on, and stops live
     * prices.
     */
    public void refreshWithNetFail() {
        setNetFail(true);
        mDataAdapter.stopPriceUpdates();
    }

    /**
     * Flags a fresh request for the next clearQuoteList, clears the failure state and restarts
     * price updates; the argument is not read.
     */
    public void reloadAfterLogin(boolean needReload) {
        mNeedRequestData = true;
        setNetFail(false);
        mDataAdapter.startPriceUpdates();
    }

    public void setNetFail(boolean isNetFail) {
        this.mIsNetFail = isNetFail;
    }

    /**
     * When shown, the referenced row count is zeroed and the list redrawn before the net-fail view
     * appears.
     */
    public void updateNetFailView(boolean isVisible) {
        if (isVisible) {
            mDataEntry.setRefedRowCount(0);
            mQuoteAdapter.notifyDataSetChanged();
            mQuoteListView.setNetFailViewVisibility(true);
        } else {
            mQuoteListView.setNetFailViewVisibility(false);
        }
    }
}
