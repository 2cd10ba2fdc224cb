/*
 * Drives a paged stock-holding list. Through the base view's factory hooks it builds its own row
 * adapter, row source and HoldingQueryStkServiceAdapter presenter. It then forwards account,
 * filter and sort changes to that presenter and redraws when the presenter calls back through
 * onSymbolDataUpdate and onFieldsUpdated. mNeedRequestData marks that the next resumeView must
 * fetch data, and the base flag mIsNetFail suppresses the loading spinner and drives the net-fail
 * view. initialize dereferences mDataEntry and mQueryServiceAdapter after super.initialize(), so
 * both must already be set by then.
 */
package com.garnebex.djmodeordermatch.holding.view;

import android.content.Context;
import android.widget.ListView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount.FilterModel;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.BaseOrderMatchView;
import com.garnebex.djmodeordermatch.R;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingQueryStkListController extends BaseOrderMatchView {

    private final Logger logger = LoggerFactory.getLogger(TradeHoldingQueryFutListViewController.class);

    /**
     * 國內股票：
     * 現股：kind=1、
     * 融資：kind=2
     */
    public static final String  FILTER_ID_CASH   = "1";
    /**
     * Values of the "kind" filter entry; only FILTER_ID_DAY_TRADE is compared in this class, to
     * switch the adapter's day-trade mode.
     */
    public static final String  FILTER_ID_MARGIN = "2";
    // 當沖 kind=3
    public static final String FILTER_ID_DAY_TRADE = "3";
    // 當沖賣出 kind=30
    public static final String FILTER_ID_DAY_TRADE_SELL = "30";
    public static final String FILTER_ID_ODD = "4";

    protected HoldingQueryAdapter     mDataAdapter;
    private TradeQueryListener mTradeQueryController;
    protected EntryAdapter mDataEntry;
    protected TradeDataHandleAdapter mTradeEntryAgent;
    /**
     * Created in createServiceAdapter; most methods below dereference it without a null check, so
     * they need that hook to have run and destroy not to have run.
     */
    protected HoldingQueryStkServiceAdapter mQueryServiceAdapter;

    protected TradeAccount  mSelectedAccount;
    /**
     * Filter sent with each query; applyFilter and updateTitleId read its "kind" entry.
     */
    protected HashMap<String, String> mFilterMap = new HashMap<String, String>();
    protected TradeHoldingGainLossView mTradeHoldingGainLossView;
    /**
     * True when the next resumeView must fetch data; set by account changes and net-fail recovery,
     * cleared once resumeView fetches.
     */
    private boolean mNeedRequestData        = true;

    protected ModeHost mModeHost = null;

    public HoldingQueryStkListController(Context context, QuoteListView quoteListView, String quoteRef, TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader) {
        super(context, quoteListView, quoteRef, "0", "", titleTableManager, fieldTableLoader);
    }


    /**
     * The stored listener is told updateQueryDateTime and onQueryReset after every field update.
     */
    public void changeGroup(TradeQueryListener tradeQueryController) {
        this.mTradeQueryController = tradeQueryController;
    }


    public void setModeHost(ModeHost modeHost) {
        super.setModeHost(modeHost);
        mModeHost = modeHost;
        // Popups are set up here only if the adapter already exists.
        if (mDataAdapter != null)
            mDataAdapter.initQuotePopups(modeHost);
    }

    public void setTradeHoldingGainLossView(TradeHoldingGainLossView view) {
        mTradeHoldingGainLossView = view;
    }


    /**
     * Creates the trade entry agent and sets up the list divider.
     */
    @Override
    public void initialize() {
        super.initialize();
        // One agent is shared by the row source, the presenter and the gain/loss view so they all
        // act on the same trade data.
        mTradeEntryAgent = new TradeDataHandleAdapter();
        mDataEntry.setEntryAgent(mTradeEntryAgent);
        mQueryServiceAdapter.setTradeQueryController(mTradeEntryAgent);
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.setTradeQueryEntryAgent(mTradeEntryAgent);
        }
        ListView listView = mQuoteListView.getListView();
        listView.setDivider(mContext.getResources().getDrawable(R.drawable.bg_transparent));
        listView.setDividerHeight((int) mContext.getResources().getDimension(R.dimen.trade_holding_fut_divider_height));
    }



    /**
     * Only stores the map and hands it to the presenter, with no reload; applyFilter is the path
     * that re-queries.
     */
    public void setFilterMap(HashMap<String, String> filterMap) {
        mFilterMap = filterMap;
        if (mQueryServiceAdapter != null)
            mQueryServiceAdapter.setFilterMap(filterMap);
    }



    public HashMap<String, String> getFilterMap() {
        return mFilterMap;
    }



    public void setSelectedAccount(TradeAccount account, boolean isLoginStateNotChange) {
        TradeAccount oldAccount = mSelectedAccount;
        this.mSelectedAccount = account;
        boolean isNeedQuoteRef = false;
        boolean isPriceRefPreClose = true;
        boolean isFractionDigits = true;
        String totalValue = "";
        // Defaults when there is no account or no summary model: no quote reference, pre-close
        // price reference on, fraction digits on, empty total value.
        if (account != null) {
            String filter = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Holding, account, SummaryMode.Sum);
            isNeedQuoteRef = BrokerFilters.isQuoteRefEnabled(BrokerFilters.FilterType.Holding, mSelectedAccount, filter);
            isPriceRefPreClose = BrokerFilters.isPriceRefPreCloseOn(BrokerFilters.FilterType.Holding, mSelectedAccount, filter);
            FilterModel summary = BrokerFilters.findModelFor(BrokerFilters.FilterType.Holding, mSelectedAccount, filter);
            if (summary != null) {
                totalValue = summary.calculateTotalValue;
                // Fraction digits are on only when the model's value is exactly 1; 0 or 2 turn
                // them off.
                isFractionDigits = summary.fractionDigits == 1;
            }
        }

        mDataAdapter.setNeedQuoteRef(isNeedQuoteRef);
        mDataAdapter.setPriceRefPreClose(isPriceRefPreClose);
        mDataAdapter.setSelectAccount(account);
        logger.info("TradeHoldingQueryStkListViewController setSelectedAccount acc:{}, isLoginStateNotChange:{}", account, isLoginStateNotChange);
        // The adapter and presenter get the account even when the early return below is taken.
        mQueryServiceAdapter.setTradeAccount(account, isLoginStateNotChange);
        // Same display ID with login state unchanged returns here and keeps the current rows and
        // gain/loss view; any other change falls through and resets them.
        if (mSelectedAccount != null && oldAccount != null && oldAccount.getDisplayAID().equals(mSelectedAccount.getDisplayAID()) && isLoginStateNotChange)
            return;
        // Rows are cleared and mNeedRequestData set, so the next resumeView fetches data for the
        // new account.
        resetQuoteData();
        mNeedRequestData = true;
        setQuoteListLoading(false);
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.loadCurrencyList(mSelectedAccount);
            mTradeHoldingGainLossView.setNeedQuoteRef(isNeedQuoteRef);
            mTradeHoldingGainLossView.setPriceRefPreClose(isPriceRefPreClose);
            mTradeHoldingGainLossView.setFactionDigits(isFractionDigits);
            ((HoldingProfitCalculator2)mTradeHoldingGainLossView.getHoldingProfitHelper()).parseCalcProfit(totalValue);
            mTradeHoldingGainLossView.clear();
        }
    }



    public void setQuoteListLoading(boolean show) {
        // The spinner is never shown while a net failure is flagged.
        if (mIsNetFail) {
            show = false;
        }
        mQuoteListView.setLoadingVisibility(show);
    }



    public void refreshHolding(boolean refResult) {
        // refResult becomes mQueryParam.mRefresh in the presenter's next request.
        mQueryServiceAdapter.setRefreshRequest(refResult);
        setQuoteListLoading(true);
        requestQuote();
    }



    public void onLoginRefresh() {
        mDataAdapter.stopPriceUpdates();
        onHide();
    }



    public void resumeView() {
        // Data is fetched only when mNeedRequestData is set, so a plain resume just restarts price
        // updates.
        handleTradeResult(BrokerFilters.FilterType.Holding, mSelectedAccount);
        onShow();
        refreshListState(mDataEntry, mTradeEntryAgent);
        if (mNeedRequestData) {
            refreshHolding(true);
            mNeedRequestData = false;
        }
        mDataAdapter.startPriceUpdates();
    }


    /**
     * 切換filter 形態進行查詢
     */
    public void applyFilter(HashMap<String, String> filter, String titleId) {
        mFilterMap = filter;
        setQuoteListLoading(true);
        // Rows are cleared before the presenter reloads, so rows from the old filter are not shown
        // under the new one; the reload also resets the sort field ID to 0.
        resetQuoteData();

        mQueryServiceAdapter.reloadWithFilter(filter);
        mDataAdapter.notifyDataSetChanged();

        String kind = mFilterMap.get("kind");
        // Only kind "3" turns on day-trade mode; "30" does not match.
        mDataAdapter.setDayTrade(FILTER_ID_DAY_TRADE.equalsIgnoreCase(kind));

        updateNetFailView(mIsNetFail);
        // Columns are rebuilt only when the title ID differs, compared case-insensitively.
        if (!mTitleId.equalsIgnoreCase(titleId)) {
            mTitleId = titleId;
            initColumns();
        }
    }



    public String getTitleId() {
        return mTitleId;
    }



    /**
     * Same kind and title handling as the end of applyFilter, but without clearing rows or
     * reloading; does nothing when there is no list view.
     */
    public void updateTitleId(String titleId) {
        if (mQuoteListView == null)
            return;
        String kind = mFilterMap.get("kind");
        mDataAdapter.setDayTrade(FILTER_ID_DAY_TRADE.equalsIgnoreCase(kind));
        if (!mTitleId.equalsIgnoreCase(titleId)) {
            mTitleId = titleId;
            initColumns();
        }
    }



    public QuoteListView flushPendingUpdates() {
        return mQuoteListView;
    }




    @Override
    public QuoteBasePresenter createServiceAdapter() {
        mQueryServiceAdapter = new HoldingQueryStkServiceAdapter();
        // The current filter map is passed on at creation, so the first request already uses it.
        mQueryServiceAdapter.setFilterMap(mFilterMap);
        return mQueryServiceAdapter;
    }



    @Override
    public PagedRowSource createDataEntry() {
        mDataEntry = new EntryAdapter();
        return mDataEntry;
    }




    @Override
    public void requestQuote() {
        // The net-fail view is brought in line with mIsNetFail before the range refresh.
        updateNetFailView(mIsNetFail);
        mQuoteWrapper.refreshActiveRange();
    }



    @Override
    public SymbolInfoListener createQuoteListener() {
        return null;
    }




    @Override
    public QuoteRowAdapter createAdapter() {
        mDataAdapter = new HoldingQueryAdapter(mContext, mCurrentStyleKey, true, true, true);
        mDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        return mDataAdapter;
    }

    /**
     * 點按title之後，股票詳細資訊排序
     */
    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection direction) {
        // Sorts on field IDs outside the title config's groups are ignored.
        if (!mTitleConfig.containsGroup(fid))
            return;
        super.onSortChanged(fid, direction);
        setQuoteListLoading(true);
        if (mUsePopSortDialog && !mIsNetFail) {
            // With the pop-up sort dialog and the network up, the list spinner just shown is
            // hidden again.
            mQuoteListView.setLoadingVisibility(false);
        }
        if (mIsNetFail) {
            // On net failure the header arrow is toggled here, not in onSymbolDataUpdate.
            mQuoteListView.toggleSort(fid);
        }
        // Computed before mCurrentSortFid is overwritten; onSymbolDataUpdate uses it to decide
        // whether to toggle the arrow.
        mIsSortNewFid = mCurrentSortFid != fid;
        updateNetFailView(mIsNetFail);
        mIsExecuteSort = true;
        mCurrentSortFid = fid;
        // Maps the view's direction enum to the query's; anything other than Asc or Desc becomes
        // None. setSort sends the request.
        if (direction == SortOptions.SortDirection.Asc) {
            mQueryServiceAdapter.setSort(mCurrentSortFid, SortOption.SortDirection.Asc);
        } else if (direction == SortOptions.SortDirection.Desc) {
            mQueryServiceAdapter.setSort(mCurrentSortFid, SortOption.SortDirection.Desc);
        } else {
            mQueryServiceAdapter.setSort(mCurrentSortFid, SortOption.SortDirection.None);
        }
    }

    /**
     * 股票排序已經返回
     */
    @Override
    public void onSymbolDataUpdate(Object source, CommandStatus status) {
        ModelRequest cmdRequest = status.param;
        if (cmdRequest == null) {
            int statusCode = status.statusCode;
            if (statusCode == 0) {

            } else if (statusCode == -1) {

            }
        } else {
            String tag = cmdRequest.cmd;
            // Only "sort" replies that arrive while mIsExecuteSort is set are handled here; other
            // tags are ignored.
            if (tag.equals("sort") && mIsExecuteSort) {
                dismissSortDialog();
                setQuoteListLoading(false);
                int statusCode = status.statusCode;
                if (statusCode == 0) {
                    do {

                        // The do-while(false) only gives break a target. The arrow is toggled for
                        // a new field, or when the presenter's direction differs from the list
                        // header's.
                        if (mIsSortNewFid
                                || !isSortMatch(mQueryServiceAdapter.getSortDirection(), mQuoteListView.getSortDirection())) {
                            // Set the up/down arrow before notifyDataSetChanged.
                            mQuoteListView.toggleSort(mCurrentSortFid);
                            break;
                        }
                    } while (false);
                    // The referenced row count is zeroed before the redraw so rows are rebuilt
                    // from the sorted source.
                    mDataEntry.setRefedRowCount(0);
                    mQuoteAdapter.notifyDataSetChanged();
                }else if (statusCode == -1) {
                    mModelReturnType = QuoteBaseView.UpdateType.NormalUpdate;
                }
                // Cleared so later sort replies are ignored until the next onSortChanged.
                mIsExecuteSort = false;
            }
        }
    }

    @Override
    public int getModelMode() {
        return 0;
    }
   /**
    * 股票資訊優先權排序 request 回來，更新整個 table
    */
    @Override
    public void onFieldsUpdated(int updateType, int[] updatedFieldIndex) {
        super.onFieldsUpdated(updateType, updatedFieldIndex);
        // The rows' symbols are asked for their quotes once the new fields are applied.
        mDataAdapter.requestPrices();
        mDataAdapter.notifyDataSetChanged();
        // Runs after the list redraw, so the gain/loss view is rebuilt from the updated rows.
        refreshGainLossView();
        if (mTradeQueryController != null) {
            mTradeQueryController.updateQueryDateTime();
            mTradeQueryController.onQueryReset();
        }
    }

    /**
     * Clears and redraws the gain/loss summary view.
     */
    protected void refreshGainLossView() {
        if (mTradeHoldingGainLossView != null) {
            mTradeHoldingGainLossView.clear();
            mTradeHoldingGainLossView.refreshRows();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The adapter is detached from the list before it is released and nulled.
        if (mQuoteListView != null)
            mQuoteListView.setAdapter(null);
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
        // The status callback is removed so this controller gets no further status callbacks.
        TradeServiceHost.removeStatusCallback(this);
    }


    /**
     * Stops price updates, empties and detaches the rows, shows the spinner unless the network is
     * failed, then asks the wrapper to reload with an empty symbol.
     */
    public void clearQuoteList() {
        if (mDataAdapter != null) {
            mDataAdapter.stopPriceUpdates();
            mDataAdapter.clearAllRows();
        }
        if (mQuoteListView != null) {
            mQuoteListView.setAdapter(null);
            setQuoteListLoading(true);
            mQuoteWrapper.onSymbolChanged("");
        }
    }



    public void handleNetFailure() {
        setNetFail(true);
        // Price updates stop until onNetFailRefresh restarts them.
        mDataAdapter.stopPriceUpdates();
    }



    public void onNetFailRefresh(boolean isMode) {
        // Marks that data is needed, so the next resumeView fetches it again after the failure.
        mNeedRequestData = true;
        setNetFail(false);
        mDataAdapter.startPriceUpdates();
    }



    public void setNetFail(boolean isNetFail) {
        mIsNetFail = isNetFail;
    }



    public void updateNetFailView(boolean show) {
        if (show) {
            // On failure the list is redrawn with no rows before the net-fail view is shown over
            // it.
            mDataEntry.setRefedRowCount(0);
            mQuoteAdapter.notifyDataSetChanged();
            mQuoteListView.setNetFailViewVisibility(true);
        } else {
            mQuoteListView.setNetFailViewVisibility(false);
        }
    }


}
