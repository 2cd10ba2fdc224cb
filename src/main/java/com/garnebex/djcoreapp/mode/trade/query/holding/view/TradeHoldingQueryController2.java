/*
 * Drives a trade-holding quote list. The base initialize builds the row source, row adapter and
 * service adapter through the create methods, and this class keeps each of them in a field.
 * initialize then creates one TradeDataEntryAdapter and hands it to the row source, the service
 * adapter and the gain/loss view. Choosing an account reads broker filter settings to configure
 * the adapter and the gain/loss view, and it clears the list unless the same account is chosen
 * again with the login state unchanged. Sorting, filtering and network-failure changes go to the
 * service adapter and list view, and isReady sends a pending data request once.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.widget.ListView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.service.TradeServiceHost;

import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.AppResources;
import com.garnebex.djmodeordermatch.BaseOrderMatchView;
import com.garnebex.djmodeordermatch.holding.view.HoldingProfitCalculator2;
import com.garnebex.djmodeordermatch.holding.view.TradeDataEntryAdapter;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingGainLossView;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingQueryOverseaServiceAdapter;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeHoldingQueryController2 extends BaseOrderMatchView {

    private final Logger logger = LoggerFactory.getLogger(TradeHoldingQueryController2.class);

    /**
     * Created in createAdapter; destroy releases it and sets it to null.
     */
    protected HoldingQuoteAdapter2 mDataAdapter;
    protected EntryAdapter mDataEntry;

    protected TradeDataEntryAdapter mTradeEntryAgent;
    protected TradeHoldingQueryOverseaServiceAdapter mQueryServiceAdapter;
    protected TradeAccount mSelectedAccount;
    protected TradeHoldingGainLossView mTradeHoldingGainLossView;

    /**
     * Set by setModeHost and cleared in destroy.
     */
    protected ModeHost mModeHost = null;


    /**
     * 篩選參數
     */
    public static final String FILTER_ID_CASH = "1";  //現股
    public static final String FILTER_ID_MARGIN = "2";  //融資
    /**
     * applyFilter compares the "kind" filter value with this ID, ignoring case, to turn the
     * adapter's day-trade mode on or off; the other IDs are not read in this class.
     */
    public static final String FILTER_ID_DAY_TRADE = "3";  //現沖
    public static final String FILTER_ID_DAY_TRADE_SELL = "30";  //自選現沖-賣
    public static final String FILTER_ID_ODD = "4";  //盤中零股


    /**
     * createServiceAdapter passes this same map reference to the service adapter; setFilterMap and
     * applyFilter replace it.
     */
    protected HashMap<String, String> mFilterMap = new HashMap<>();

    /**
     * Set by changeGroup; on every field update it gets updateQueryDateTime and then onQueryReset.
     */
    private TradeQueryListener mTradeQueryController;

    public TradeHoldingQueryController2(Context context, QuoteListView listView, String frame, TitleTableManager titleTableMaps, FieldTableLoader idleFieldTable2) {

        super(context, listView, frame, "0", "", titleTableMaps, idleFieldTable2);
    }

    public void changeGroup(TradeQueryListener listener){
        this.mTradeQueryController = listener;
    }

    public void setSwipeRefreshEnabled(boolean enable) {
        mQuoteListView.setEnableSwipeRefresh(enable);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The agent must be created here and shared with the data entry, the service adapter and
        // the gain/loss view. This relies on createDataEntry and createServiceAdapter having
        // already run inside super.initialize().
        TradeDataEntryAdapter agent = mTradeEntryAgent = new TradeDataEntryAdapter();
        mDataEntry.setEntryAgent(agent);
        mQueryServiceAdapter.setTradeQueryController(mTradeEntryAgent);
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.setTradeQueryEntryAgent(mTradeEntryAgent);
        }
        // getDimension returns a float pixel size, and the cast drops the fraction, so 1.5 becomes
        // a 1 px divider.
        ListView listView = mQuoteListView.getListView();
        listView.setDivider(mContext.getResources().getDrawable(AppResources.drawable.bg_transparent));
        listView.setDividerHeight((int) mContext.getResources()
                .getDimension(AppResources.dimen.trade_holding_fut_divider_height));
    }

    @Override
    public PagedRowSource createDataEntry(){
        mDataEntry = new EntryAdapter();
        return mDataEntry;
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // Stored in a field as the concrete type, because the account, sort, filter and
        // price-update calls below need its own methods.
        mDataAdapter = new HoldingQuoteAdapter2(mContext, mCurrentStyleKey, true, true, true);
        mDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        return mDataAdapter;
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        mQueryServiceAdapter = new TradeHoldingQueryOverseaServiceAdapter();
        // Later changes reach the service adapter through setFilterMap or applyFilter.
        mQueryServiceAdapter.setFilterMap(mFilterMap);
        return mQueryServiceAdapter;
    }

    @Override
    public SymbolInfoListener createQuoteListener() {
        // No symbol-info listener is supplied to the base class.
        return null;
    }

    /**
     * Unlike applyFilter, this neither clears the list nor requests data; the null check lets it
     * run before the service adapter exists.
     */
    public void setFilterMap(HashMap<String, String> filterMap) {
        this.mFilterMap = filterMap;

        if (mQueryServiceAdapter != null) {
            mQueryServiceAdapter.setFilterMap(filterMap);
        }
    }


    /**
     * When account is null, the defaults stay in place: no quote reference, pre-close price
     * reference on, fraction digits on, and an empty total-value string.
     */
    public void setSelectedAccount(TradeAccount account, boolean isLoginStateNotChange) {

        TradeAccount oldAccount = this.mSelectedAccount;
        this.mSelectedAccount = account;
        String totalValueStr = "";

        boolean needQuoteRef = false;
        boolean isPriceRefPreClose = true;
        boolean factionDigits = true;

        if (account != null) {
            // The same filter key feeds all three lookups below, so they read settings from one
            // broker filter entry.
            String filterKey = TradeUtil.getCustomSymbolFilter(account, (BrokerFilters.FilterType) null);

            needQuoteRef = BrokerFilters.isQuoteRefEnabled(
                    BrokerFilters.FilterType.Holding,
                    mSelectedAccount,
                    filterKey);

            isPriceRefPreClose = BrokerFilters.isPriceRefPreCloseOn(
                    BrokerFilters.FilterType.Holding,
                    mSelectedAccount,
                    filterKey);

            Broker.FilterConfig.FilterAccount.FilterModel model = BrokerFilters.findModelFor(
                    BrokerFilters.FilterType.Holding,
                    mSelectedAccount,
                    filterKey);

            if (model != null) {
                totalValueStr = model.calculateTotalValue;
                // Only a fractionDigits of 1 turns fraction digits on; 0 or 2, for example, turns
                // them off.
                factionDigits = model.fractionDigits == 1;
            }
        }

        // The adapter is configured before the early return, so choosing the same account again
        // still updates these flags.
        mDataAdapter.setNeedQuoteRef(needQuoteRef);
        mDataAdapter.setPriceRefPreClose(isPriceRefPreClose);
        mDataAdapter.setSelectAccount(account);


        logger.info("DaqTradeHoldingQueryOverseaListViewController setSelectedAccount acc:{}, isLoginStateNotChange:{}", account, isLoginStateNotChange);
        mQueryServiceAdapter.setSelectedAccount(account,isLoginStateNotChange);

        // Both accounts must be non-null and have equal display IDs; if the login state changed,
        // the list is cleared even for the same account.
        if (mSelectedAccount != null && oldAccount != null && oldAccount.getDisplayAID().equals(mSelectedAccount.getDisplayAID()) && isLoginStateNotChange) {
            return;
        }

        //清除
        clearQuoteList();
        mNeedRequestData = true;
        // clearQuoteList turned the loading indicator on; it stays off until requestData runs.
        setListRefreshing(false);
        if (mTradeHoldingGainLossView != null) {

            mTradeHoldingGainLossView.loadCurrencyList(mSelectedAccount);
            mTradeHoldingGainLossView.setNeedQuoteRef(needQuoteRef);
            mTradeHoldingGainLossView.setPriceRefPreClose(isPriceRefPreClose);
            mTradeHoldingGainLossView.setFactionDigits(factionDigits);

            // The cast requires the helper to be a HoldingProfitCalculator2, or it throws
            // ClassCastException. It receives the model's calculateTotalValue, or the initial
            // empty string when there was no account or model.
            HoldingProfitCalculator2 helper = (HoldingProfitCalculator2) mTradeHoldingGainLossView.getHoldingProfitHelper();
            helper.parseCalcProfit(totalValueStr);

            mTradeHoldingGainLossView.clear();
        }
    }

    /**
     * While the network has failed, the loading indicator is never shown, even when true is
     * passed.
     */
    public void setListRefreshing(boolean isRefreshing) {
        if (mIsNetFail) {
            isRefreshing = false;
        }

        mQuoteListView.setLoadingVisibility(isRefreshing);
    }

    public void requestData(boolean isRefresh) {
        // The refresh flag must reach the service adapter before requestQuote starts the query.
        mQueryServiceAdapter.setRefreshRequest(isRefresh);
        setListRefreshing(true);
        requestQuote();
    }

    public void resetData() {
        mDataAdapter.stopPriceUpdates();
        onHide();
    }

    /**
     * The net-fail view is updated first, and when a failure is flagged it empties the rows; after
     * that the wrapper refreshes the visible range.
     */
    @Override
    public void requestQuote() {
        updateNetFailView(mIsNetFail);
        mQuoteWrapper.refreshActiveRange();
    }


    protected void refreshGainLossView() {
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.clear();
            mTradeHoldingGainLossView.refreshRows();
        }
    }


    private boolean mEnableSort;

    public void setEnableSort(boolean mEnableSort) {
        this.mEnableSort = mEnableSort;
    }

    /**
     * Sorting is ignored unless setEnableSort(true) was called and the field belongs to a group in
     * the title configuration.
     */
    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection convertedDirection) {
        if (!mEnableSort) {
            return;
        }

        if (!mTitleConfig.containsGroup(fid)) {
            return;
        }

        super.onSortChanged(fid, convertedDirection);

        setListRefreshing(true);

        // With a pop-up sort dialog and a working network, the loading indicator set above is
        // hidden again.
        if (mUsePopSortDialog && !mIsNetFail) {
            mQuoteListView.setLoadingVisibility(false);
        }

        if (mIsNetFail) {
            mQuoteListView.toggleSort(fid);
        }

        // This must be computed before mCurrentSortFid is overwritten below. Example: after a sort
        // on field 5, sorting on field 7 gives true, and sorting on 5 again gives false.
        mIsSortNewFid = mCurrentSortFid != fid ? true : false;

        updateNetFailView(mIsNetFail);
        // onSymbolDataUpdate handles a "sort" reply only while this flag is set, and it clears the
        // flag afterwards.
        mIsExecuteSort = true;
        mCurrentSortFid = fid;
        // The view's direction enum is mapped to the service's enum; any other value, including
        // null, becomes None.
        if (convertedDirection == SortOptions.SortDirection.Asc) {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.Asc);
        } else if (convertedDirection == SortOptions.SortDirection.Desc) {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.Desc);
        } else {
            mQueryServiceAdapter.sortBy(mCurrentSortFid, SortOption.SortDirection.None);
        }
    }


    /**
     * Only replies to a "sort" command are handled, and only while a sort from onSortChanged is
     * pending; a reply with a null param does nothing.
     */
    @Override
    public void onSymbolDataUpdate(Object source, CommandStatus commandStatus) {
        ModelRequest action = commandStatus.param;

        if (action == null) {
            int statusCode = commandStatus.statusCode;
        } else if (action.cmd.equals("sort") && mIsExecuteSort) {
            dismissSortDialog();
            setListRefreshing(false);

            int statusCode = commandStatus.statusCode;
            switch (statusCode) {
                case 0:   //成功
                    // The header is toggled when a new field was sorted or when the service's
                    // direction no longer matches the header's, so the header follows the sort
                    // that was applied.
                    if (mIsSortNewFid || !isSortMatch(mQueryServiceAdapter.getSortDirection(), mQuoteListView.getSortDirection())) {
                        mQuoteListView.toggleSort(mCurrentSortFid);
                    }

                    //把舊資料先清空
                    mDataEntry.setRefedRowCount(0);
                    mQuoteAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    mModelReturnType = QuoteBaseView.UpdateType.NormalUpdate;
                    break;
            }

            // Any other status code only closes the dialog and clears this flag.
            mIsExecuteSort = false;

        }
    }

    /**
     * Changing the filter clears the list, applies the filters through the service adapter and
     * resets day-trade mode; columns are rebuilt only when titleId differs from the current one.
     */
    public void applyFilter(HashMap<String, String> filterMap, String titleId) {
        mFilterMap = filterMap;

        setListRefreshing(true);

        clearQuoteList();

        //重新更新篩選條件
        mQueryServiceAdapter.applyFilters(filterMap);
        mDataAdapter.notifyDataSetChanged();

        String kind = filterMap.get("kind");

        //現沖
        mDataAdapter.setDayTrade(FILTER_ID_DAY_TRADE.equalsIgnoreCase(kind));

        updateNetFailView(mIsNetFail);

        if (!mTitleId.equalsIgnoreCase(titleId)) {
            mTitleId = titleId;
            initColumns();
        }
    }


    @Override
    public void onFieldsUpdated(int fid, int[] updateType) {

        super.onFieldsUpdated(fid, updateType);

        // Runs after each field update, so the rows, the gain/loss totals and the listener's query
        // time stay in step.
        mDataAdapter.notifyDataSetChanged();
        refreshGainLossView();

        if (mTradeQueryController != null) {
            mTradeQueryController.updateQueryDateTime();
            mTradeQueryController.onQueryReset();
        }
    }


    public void setModeHost(ModeHost modeHost) {
        super.setModeHost(modeHost);
        this.mModeHost = modeHost;
        // Quote popups are set up only if the adapter already exists.
        if (mDataAdapter != null) {
            mDataAdapter.initQuotePopups(modeHost);
        }
    }

    public String getTitleId() {
        return mTitleId;
    }

    public QuoteListView getQuoteListView() {
        return mQuoteListView;
    }

    /**
     * Called when the list is about to show: it applies broker trade settings, shows the list and
     * refreshes the list state, sends at most one pending request, then resumes price updates.
     */
    public void isReady() {

        handleTradeResult(BrokerFilters.FilterType.Holding, mSelectedAccount);

        onShow();

        refreshListState(mDataEntry, mTradeEntryAgent);

        if (mNeedRequestData) {
            requestData(true);
            // The flag is cleared after the request, so later calls do not query again until an
            // account change, a cleared list state or reloadAfterLogin sets it.
            mNeedRequestData = false;
        }

        mDataAdapter.startPriceUpdates();
    }

    @Override
    public int getModelMode() {
        return 0;
    }

    @Override
    public void destroy() {
        super.destroy();

        // The list is detached from its adapter before the adapter is released.
        if (mQuoteListView != null) {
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


        this.mTradeEntryAgent = null;
        this.mTradeQueryController = null;
        this.mModeHost = null;
        this.mQueryServiceAdapter = null;

        // Unregisters this controller from TradeServiceHost status callbacks.
        TradeServiceHost.removeStatusCallback(this);
    }

    public void clearQuoteList(){

        // Price updates stop before the rows are removed; each null check lets this run before
        // creation or after destroy.
        if(null != mDataAdapter){
            mDataAdapter.stopPriceUpdates();
            mDataAdapter.clearAllRows();
        }
        if(null != mQuoteListView){
            mQuoteListView.setAdapter(null);
            setListRefreshing(true);
            // As in the other holding lists, the presenter restarts its query for the cleared list.
            mQuoteWrapper.onSymbolChanged("");
        }
    }

    /**
     * Starts true, so the first isReady sends a request.
     */
    private boolean mNeedRequestData = true;

    /**
     * Only records the failure and stops price updates; the net-fail view changes at the next
     * updateNetFailView call.
     */
    public void onNetFail() {
        setNetFail(true);
        mDataAdapter.stopPriceUpdates();
    }


    /**
     * Clears the failure and resumes price updates, and the next isReady sends a new request.
     */
    public void reloadAfterLogin(boolean needReload) {
        mNeedRequestData = true;
        setNetFail(false);
        mDataAdapter.startPriceUpdates();
    }

    public void setNetFail(boolean netFail) {
        this.mIsNetFail = netFail;
    }

    /**
     * Showing the failure view also sets the row count to 0, so no old rows stay visible behind
     * it.
     */
    public void updateNetFailView(boolean isShow) {
        if (isShow) {
            mDataEntry.setRefedRowCount(0);
            mQuoteAdapter.notifyDataSetChanged();
            mQuoteListView.setNetFailViewVisibility(true);
        } else {
            mQuoteListView.setNetFailViewVisibility(false);
        }
    }
}
