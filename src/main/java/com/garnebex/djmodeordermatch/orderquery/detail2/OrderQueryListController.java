/*
 * Drives a scrollable list of trade orders for one account: a shared query parameter object, a
 * paging presenter and a row source are wired together, and each refresh is sent after a sort,
 * filter, account or title change. Tapping a row opens one of three things, chosen by the tapped
 * column and the row's flags: a full-screen modify view, a full-screen detail view, or a quote
 * action sheet that loads symbol info and can open a symbol page. The full-screen views are
 * attached through the single receiver registered on the event bus, and mFullViewType and
 * mIsShowingFullScreen then gate key handling, row taps and idle refreshes. Buy and sell menu
 * actions build trade parameters from the selected order and post them on the event bus.
 * initialize dereferences the objects made by createServiceAdapter and createDataEntry, so those
 * hooks must run first; the inner formatter builds the texts for the detail and modify views.
 */
package com.garnebex.djmodeordermatch.orderquery.detail2;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteActionSheet;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.ScrollPageLoader;
import com.garnebex.djcoreview.view.quote.SymbolFilterList;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoreview.widget.XQuoteMenuView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoreview.widget.text.UIFontTextView;
import com.garnebex.djmodeordermatch.OrderMatchPanel;
import com.garnebex.djmodeordermatch.R;
import com.garnebex.djmodeordermatch.orderquery.OrderModifyView;
import com.garnebex.djmodeordermatch.orderquery.OrderQueryDetailView;
import com.garnebex.djmodeordermatch.orderquery.TradeOrderQueryController;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderDetailAdapter;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Acts as the button listener for both full-screen views it opens; the callbacks near the end of
 * the class reset mFullViewType and detach the matching view.
 */
public class OrderQueryListController extends OrderMatchPanel implements OrderModifyView.OrderActionListener, OrderQueryDetailView.ButtonClickListener {

    private static final Logger logger = LoggerFactory.getLogger(OrderQueryListController.class);

    /**
     * Row source created in createDataEntry; initActiveRange writes its active row range, and
     * setRefedRowCount(0) on it is how this class empties the visible rows.
     */
    protected EntryAdapter mDataEntry;
    /**
     * The modify view most recently opened; openModify replaces it each time, and it is kept so
     * that key events, focus requests and the close callbacks reach it.
     */
    protected OrderModifyView mOrderQueryDelModController;
    /**
     * The detail view most recently opened; like the modify view it is rebuilt on each open and
     * kept for key routing and detaching.
     */
    protected OrderQueryDetailView mOrderQueryDetailController;
    /**
     * Account handed to the presenter in initialize and switchAccount, and to every detail or
     * modify view when it is created.
     */
    protected TradeAccount mSelectedAccount;
    /**
     * Built lazily on the first quote popup, reused for later taps, and dismissed in destroy.
     */
    protected QuoteActionSheet mQuoteActionSheet;
    /**
     * Presenter returned from createServiceAdapter; the formatter also reads the current trade
     * account from it.
     */
    protected OrderQueryView mOrderQueryServiceAdapter;
    protected OrderDetailAdapter mOrderQueryQuoteDataAdapter;
    /**
     * The one query object the presenter holds by reference, so the sort, filter and mRefresh
     * fields changed here take effect on the next refreshActiveRange.
     */
    protected PlainQueryParam mOrderQueryParam;
    /**
     * Set to an OrderQueryAgent in initialize, which is why several methods cast it back to that
     * type.
     */
    protected EntryAgent mTradeEntryAgent;

    /**
     * Holds filters given before initialize so that initialize can pass them to the new query
     * object.
     */
    private HashMap<String, String> mFilterMap;
    /**
     * True while a full-screen view or the quote sheet covers the list; onLayoutChanged ignores
     * row taps while it is set.
     */
    protected boolean mIsShowingFullScreen = false;
    /**
     * Which full-screen view is open; it selects the target for key events and makes refreshIfIdle
     * skip while DETAIL or MODIFY.
     */
    protected FullViewType mFullViewType = FullViewType.NONE;

    private SymbolFilterList mSymbolFilterDataProvider;
    /**
     * Turns list scroll events into range requests to the presenter.
     */
    private ScrollPageLoader mRefRangeHelper;

    public OrderQueryListController(Context context, QuoteListView listView, String tableId, String currentStyleKey, String defaultStyleKey, TitleTableManager titleConfig, FieldTableLoader fieldConfig) {
        super(context, listView, tableId, currentStyleKey, defaultStyleKey, titleConfig, fieldConfig);
        mIsShowingFullScreen = false;

        // The loader's row-count callback here returns a fixed 1 rather than the list size.
        mRefRangeHelper = new ScrollPageLoader(new ScrollPageLoader.RowCountProvider() {
            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    /**
     * Can be called before initialize: the map is kept in mFilterMap and applied when the query
     * object is created. Afterwards it is also set on the live query object, but unlike
     * applyFilter no reload is started.
     */
    public void setFilterMap(HashMap<String, String> filters) {
        mFilterMap = filters;
        if (mOrderQueryParam != null) {
            mOrderQueryParam.setFilterMap(filters);
        }
    }

    public void setSelectedAccount(TradeAccount account) {
        mSelectedAccount = account;
    }

    /**
     * Needs initialize to have run, because it dereferences the query object and the presenter.
     */
    public void switchAccount(TradeAccount selectedAccount) {
        resetQuoteData();
        mSelectedAccount = selectedAccount;
        mIsVisible = true;

        // mRefresh is raised only around updateTradeAccount, so that call is treated as a refresh
        // while later sort and filter queries are not.
        mOrderQueryParam.mRefresh = true;
        mOrderQueryServiceAdapter.updateTradeAccount(mSelectedAccount);
        mOrderQueryParam.mRefresh = false;
        // The agent is resumed when there is no account or the account is not logged in; a
        // logged-in account skips the resume here.
        if (selectedAccount == null) {
            mTradeEntryAgent.onResume();
        } else {
            if (selectedAccount.getLoginState() != LoginState.LOGINED) {
                mTradeEntryAgent.onResume();
            }
        }

        // While offline, updateListVisibility(false) hides the loading indicator and shows the
        // net-fail view instead.
        if (mIsNetFail) {
            updateListVisibility(false);
        }
    }

    /**
     * Returns mIsShowingFullScreen, so a caller learns whether a full-screen view or the quote
     * sheet currently covers the list.
     */
    public boolean flushPendingUpdates() {
        return mIsShowingFullScreen;
    }

    /**
     * Returns false when no full-screen view is open, leaving the key to the caller. Otherwise the
     * key goes to the open view and its answer is returned. The result stays true when that view's
     * field is null.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean isMenuHandle = true;
        if (mFullViewType == FullViewType.NONE) {
            isMenuHandle = false;
        } else {
            if (mFullViewType == FullViewType.MODIFY) {
                if (mOrderQueryDelModController != null) {
                    isMenuHandle = mOrderQueryDelModController.onKeyUp(keyCode, event);
                }
            }
            if (mFullViewType == FullViewType.DETAIL) {
                if (mOrderQueryDetailController != null) {
                    isMenuHandle = mOrderQueryDetailController.onKeyUp(keyCode, event);
                }
            }
        }
        return isMenuHandle;
    }

    @Override
    public void onShow() {
        // The trade result check for the selected account runs before the base class shows the
        // panel; the list state is refreshed from the row source and agent afterwards.
        handleTradeResult(BrokerFilters.FilterType.Order, mSelectedAccount);

        super.onShow();
        refreshListState(mDataEntry, mTradeEntryAgent);
    }

    /**
     * In modify mode, focus is handed back to the modify view's table; in other modes nothing
     * happens.
     */
    public void pauseCache() {
        if (mFullViewType == FullViewType.MODIFY) {
            mOrderQueryDelModController.requestTableFocus();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dismissing here keeps the quote sheet from staying on screen after the panel is
        // destroyed.
        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
    }

    public void setTradeQueryController(TradeQueryListener controller) {
        // Before createServiceAdapter has run there is no presenter, and the call has no effect.
        if (mOrderQueryServiceAdapter != null) {
            mOrderQueryServiceAdapter.setTradeQueryController(controller);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The current sort fid starts at 40005 while the query's own sort is cleared (FID 0,
        // None). The first query is therefore unsorted, yet a first user sort on 40005 is treated
        // as the same fid, so mIsSortNewFid becomes false.
        mCurrentSortFid = 40005;

        mOrderQueryParam = new PlainQueryParam();
        mOrderQueryParam.mSortParam.mFID = 0;
        mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
        mOrderQueryParam.setFilterMap(mFilterMap);

        // One agent serves as both the row source's agent and the presenter's query controller, so
        // query results reach the rows through it.
        mTradeEntryAgent = new OrderQueryAgent();
        mDataEntry.setEntryAgent((OrderQueryAgent) mTradeEntryAgent);

        // The presenter keeps this same object, so later field changes here need no second
        // setQueryParam call.
        mOrderQueryServiceAdapter.setQueryParam(mOrderQueryParam);
        mOrderQueryServiceAdapter.setTradeQueryController(mTradeEntryAgent);
        mOrderQueryServiceAdapter.setTradeAccount3(mSelectedAccount);
        // Starts with no symbol so the first query is not narrowed.
        mOrderQueryServiceAdapter.onSymbolChanged((String) null);

    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        mOrderQueryServiceAdapter = new OrderQueryView();
        return mOrderQueryServiceAdapter;
    }

    @Override
    public PagedRowSource createDataEntry() {
        mDataEntry = new EntryAdapter();
        return mDataEntry;
    }

    /**
     * Each scroll is forwarded with the list's initial row, so the loader can ask the presenter
     * for the rows coming into view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mRefRangeHelper.onScroll(mQuoteListView.getInitialRow(), firstVisibleItem, visibleItemCount, mDataEntry, mOrderQueryServiceAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mRefRangeHelper.onScrollChanged(mQuoteListView.getInitialRow(), scrollState, mDataEntry, mOrderQueryServiceAdapter);
    }

    /**
     * Resets the active window to rows 0 through 199, that is 200 rows, records it as the default
     * ACTIVE range and tells the presenter 199 as the initial count. The cast assumes the base
     * class's presenter is the OrderQueryView from createServiceAdapter.
     */
    public void initActiveRange() {
        mDataEntry.mActiveStart = 0;
        mDataEntry.mActiveEnd = 199;
        mDefaultActive = new ModeRange(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
        logger.info("setInitRow => row on screen:{}, init ref row: {}", mQuoteListView.getInitialRow(), mDataEntry.mActiveEnd);

        ((OrderQueryView)mBaseQuoteServiceAdapter).setInitCount(mDataEntry.mActiveEnd);
    }

    @Override
    public QuoteRowAdapter createAdapter() {

        // Created only once, so later calls return the same adapter and the title key set in
        // changeTitle stays on it.
        if (mOrderQueryQuoteDataAdapter == null) {
            mOrderQueryQuoteDataAdapter = new OrderDetailAdapter(mContext, mTitleId, mCurrentStyleKey, true, true, false);
        }

        return mOrderQueryQuoteDataAdapter;
    }

    @Override
    public void requestQuote() {
        if (mQuoteWrapper != null) {
            mQuoteWrapper.refreshActiveRange();
        }
    }

    /**
     * A second sort is ignored while one is in flight; mIsExecuteSort is cleared when the sort
     * status comes back in onSymbolDataUpdate. For example, with the current fid 40005, sorting
     * fid 40010 Asc sets mIsSortNewFid, writes FID 40010 and Asc into the query, then refreshes.
     */
    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection sortParam) {
        if (mIsExecuteSort) {
            return;
        }
        super.onSortChanged(fid, sortParam);

        // Offline, no query is sent, so the header is toggled here to reflect the tap and the
        // net-fail view is shown.
        if (mIsNetFail) {
            updateNetFailView(mIsNetFail);
            mQuoteListView.toggleSort(fid);
        }

        if (mCurrentSortFid != fid) {
            mIsSortNewFid = true;
        } else {
            mIsSortNewFid = false;
        }

        mCurrentSortFid = fid;
        // The in-flight flag is raised only when online, since offline no sort status would ever
        // arrive to clear it.
        mIsExecuteSort = !mIsNetFail;

        mOrderQueryParam.mRefresh = false;
        mOrderQueryParam.mSortParam.mFID = mCurrentSortFid;
        if (sortParam == SortOptions.SortDirection.Asc) {
            mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.Asc;
        } else if (sortParam == SortOptions.SortDirection.Desc) {
            mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.Desc;
        } else {
            mOrderQueryParam.mSortParam.mFID = 0;
            mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
        }
        updateListVisibility(true);

        // With the pop-up sort dialog, the list's loading indicator that updateListVisibility just
        // turned on is hidden again.
        if (mUsePopSortDialog && !mIsNetFail) {
            mQuoteListView.setLoadingVisibility(false);
        }

        if (!mIsNetFail) {
            mOrderQueryServiceAdapter.refreshActiveRange();
        }
    }

    /**
     * Only a "sort" status that arrives while a sort is in flight is acted on; statuses without a
     * request object, or for other commands, change no state here.
     */
    @Override
    public void onSymbolDataUpdate(Object caller, CommandStatus status) {
        int mErrorCode = 0;

        ModelRequest param = status.param;
        if (param == null) {
            mErrorCode = status.statusCode;
        } else  {
            // handle sort update
            if (param.cmd.equals("sort") && mIsExecuteSort) {
                dismissSortDialog();
                mQuoteListView.setLoadingVisibility(false);

                mErrorCode = status.statusCode;
                switch (mErrorCode) {
                    // Status -1 leaves the rows as they are and switches the update type back to a
                    // normal update.
                    case -1:
                        Log.i("test", "onSortCommandStatus error");
                        mModelReturnType = QuoteBaseView.UpdateType.NormalUpdate;
                        break;

                    case 0:

                        // The header is toggled only when the fid changed or its arrow disagrees
                        // with the query direction. For example, a second Desc tap on the same fid
                        // whose header already shows Desc leaves the header alone.
                        if (mIsSortNewFid || !isSortMatch(mOrderQueryParam.mSortParam.mDirection, mQuoteListView.getSortDirection())) {
                            mQuoteListView.toggleSort(mCurrentSortFid);
                        }
                        // Setting the fetched row count to 0 makes the rows be fetched again in
                        // the new order.
                        mDataEntry.setRefedRowCount(0);
                        mQuoteAdapter.notifyDataSetChanged();
                        break;
                }
                // Any sort status code, not only -1 and 0, clears the flag, so the next
                // onSortChanged is accepted.
                mIsExecuteSort = false;
            }
        }

    }

    public OrderQueryAgent getTradeEntryAgent() {
        return (OrderQueryAgent) mTradeEntryAgent;
    }

    /**
     * Detaches the adapter, shows the loading indicator and moves the wrapper to an empty symbol.
     */
    public void clearQuoteList() {
        mQuoteListView.setAdapter(null);
        updateListVisibility(true);
        mQuoteWrapper.onSymbolChanged("");
    }

    /**
     * Only records the flag; the views change on the next updateListVisibility or
     * updateNetFailView call.
     */
    public void setNetFail(boolean isNetFail) {
        mIsNetFail = isNetFail;
    }

    /**
     * On failure the fetched row count is set to 0 and the adapter notified, so no stale rows stay
     * behind the net-fail view.
     */
    public void updateNetFailView(boolean isNetFail) {
        if (isNetFail) {
            mDataEntry.setRefedRowCount(0);
            mQuoteAdapter.notifyDataSetChanged();
            mQuoteListView.setNetFailViewVisibility(true);
        } else {
            mQuoteListView.setNetFailViewVisibility(false);
        }
    }

    /**
     * Does nothing if the list view is missing. Otherwise the sort is cleared to fid 0 and None,
     * so the new columns start unsorted, the data is reset, and the columns are rebuilt from the
     * style group for this title.
     */
    public void changeTitle(String tid, boolean isForceUpdate) {
        if (mQuoteListView == null) {
            return;
        }

        mOrderQueryParam.mRefresh = false;
        mTitleId = tid.toString();
        mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;

        mCurrentSortFid = 0;
        mOrderQueryParam.mSortParam.mFID = mCurrentSortFid;

        resetQuoteData();
        mOrderQueryQuoteDataAdapter.setTitleKeyId(tid);

        PageStyle mPageStyle = mTitleConfig.findGroupOrNew(tid).getStyle(mCurrentStyleKey);
        mQuoteListView.setColumnData(mFieldConfig,
                AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString(),
                mPageStyle,
                isForceUpdate);
    }

    /**
     * An unchanged filter map, as judged by TradeUtil.isSameMap, causes no reload.
     */
    public void applyFilter(HashMap<String, String> filters) {
        if (TradeUtil.isSameMap(filters, mOrderQueryParam.getFilterMap())) {
            return;
        }

        mOrderQueryParam.setFilterMap(filters);
        mOrderQueryParam.mRefresh = false;
        // The steps run in a fixed order: the scroll position, fetched rows and active window are
        // reset and the rows cleared before refreshActiveRange, so the new query covers rows 0
        // through 199.
        mQuoteListView.resetScrollPositions();
        updateListVisibility(true);

        mDataEntry.setRefedRowCount(0);
        initActiveRange();
        mOrderQueryQuoteDataAdapter.clearAllRows();
        mOrderQueryServiceAdapter.refreshActiveRange();
    }

    /**
     * Does nothing while a detail or modify view is open.
     */
    public void refreshIfIdle() {
        if (mFullViewType == FullViewType.DETAIL ||
            mFullViewType == FullViewType.MODIFY ) {
            return ;
        }

        // mRefresh stays true after this reload until a sort, filter or title change sets it back
        // to false.
        mOrderQueryParam.mRefresh = true;
        mIsShowingFullScreen = false;
        updateListVisibility(true);

        initActiveRange();
        mOrderQueryQuoteDataAdapter.clearAllRows();
        mOrderQueryServiceAdapter.refreshActiveRange();
    }

    @Override
    public void onLayoutChanged(View titleRow, View quoteRow, int selectedIndex, int fid) {

        // Row taps are ignored while a full-screen view or the quote sheet is up.
        if (mIsShowingFullScreen) {
            return;
        }
        // Stored so that a later placeOrder picks this row.
        mSelectedIndex = selectedIndex;

        PlainOptions uro = (PlainOptions) ((OrderQueryAgent) mTradeEntryAgent).getTradeDataEntry().getItemAt(selectedIndex);
        if (uro == null) {
            return;
        }
        // The view chosen depends on fid and the row's flags. With fid 40001 and a row that is
        // sorted, refreshing or marked detail, modify opens. With fid 40005, the quote sheet
        // opens. Any other tap on an enabled row, including fid 40001 on a row with none of the
        // three flags, opens the detail view.
        if (fid == 40001 && (uro.isSorted() || uro.isRefreshing() || uro.isDetail())) {
            openModify(selectedIndex);
        } else if (fid == 40005) {
            showQuotePopup(quoteRow, selectedIndex);
        } else if (uro.isEnabled()) {
            openDetail(selectedIndex);
        }

    }

    /**
     * Rows whose order is null are skipped.
     */
    protected void showQuotePopup(View quoteRow, int selectedIndex) {

        OrderEntry order = ((PlainOptions) ((OrderQueryAgent) mTradeEntryAgent).getTradeDataEntry().getItemAt(selectedIndex)).getOrder();
        if (order == null) {
            return;
        }

        // Clearing the selection makes replies for an earlier symbol fail the id check in
        // onSymbolInfoReady and onSymbolInfoError.
        mSelectSymbolID = null;
        mSelectedSymbolInfo = null;

        // The dismiss listener clears mIsShowingFullScreen, so row taps work again once the sheet
        // closes.
        if (mQuoteActionSheet == null) {
            mQuoteActionSheet = new QuoteActionSheet(mContext, mModeHost);
            mQuoteActionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsShowingFullScreen = false;
                }
            });
            mQuoteActionSheet.setQuoteActionSheetActionListener(new QuoteActionSheet.OnActionSelectedListener() {
                @Override
                public boolean onActionSelected(int action, String symbolId, StockDetail detail, String listId, String groupSymbolIds) {
                    // Only action code 6 is handled here, by opening the symbol page; every other
                    // code returns false.
                    if (action == 6) {
                        openSymbolPage(symbolId, detail, listId, groupSymbolIds);
                        return true;
                    }
                    return false;
                }
            });
        }

        // A non-empty symbol is first tried with selectSymbol and loaded only when that returns
        // false; an empty or null symbol goes straight to loadSymbolInfo.
        if (!DjHelper.isNullOrEmpty(order.symbol)) {
            if (!selectSymbol(order.symbol)) {
                loadSymbolInfo(order.symbol);
            }
        } else
            loadSymbolInfo(order.symbol);

        // STK_ODD and STK_QUOTE_ODD both count as odd-lot; the trade type is passed to the sheet
        // only in that case and set to null otherwise.
        boolean isOddQuote = (order.tt == ProductType.STK_ODD || order.tt == ProductType.STK_QUOTE_ODD);
        mQuoteActionSheet.setOddQuote(isOddQuote);
        mQuoteActionSheet.setTT(isOddQuote ? order.tt : null);

        // The symbol info was cleared above, so the detail is non-null only if the calls before
        // set it again; otherwise the sheet opens without detail and gets it later through the
        // symbol info callbacks.
        StockDetail detail = mSelectedSymbolInfo != null ? mSelectedSymbolInfo.getDetail() : null;
        mQuoteActionSheet.show(null, null, order.symbol, detail, null);
        mIsShowingFullScreen = true;
        Log.d("showPopupWindow", "symbolID=" + order.symbol);
    }


    /**
     * Market type and subtype are copied only when the detail has a market type. The sheet is
     * dismissed before the host is asked to open the page, using the fixed mode ids "1" and "5".
     */
    protected void openSymbolPage(String symbolID, StockDetail stockDetail, String listID, String groupNumber) {
        OpenSymbolRequest cmd = new OpenSymbolRequest();
        cmd.mSymbolID = symbolID;
        if(stockDetail != null && stockDetail.hasMarketType()){
            cmd.mST = stockDetail.getMarketType();
            cmd.mSST = stockDetail.getSubSymbolType();
        }
        cmd.mListID = listID;
        cmd.mGroupSymbolIDs = groupNumber;
        cmd.mModeID = "1";
        cmd.mSubModeID = "5";
        if (mQuoteActionSheet != null) {
            mQuoteActionSheet.dismiss();
        }
        mModeHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, cmd);

    }

    /**
     * Builds a new detail view on every open, bound to the presenter and row index. mFullViewType
     * is set before attaching and stays DETAIL even when showFullScreen finds no single receiver.
     */
    protected void openDetail(int selectedIndex) {
        mFullViewType = FullViewType.DETAIL;
        mOrderQueryDetailController = new OrderQueryDetailView(mContext, new OrderTextFormatter());
        mOrderQueryDetailController.setTradeAccount(mSelectedAccount);
        mOrderQueryDetailController.setButtonClickListener(this);
        mOrderQueryDetailController.bindData(mOrderQueryServiceAdapter, selectedIndex);
        showFullScreen(mOrderQueryDetailController);
    }

    /**
     * Same pattern as openDetail, but builds a modify view bound to the order at this index.
     */
    protected void openModify(int selectedIndex) {
        mFullViewType = FullViewType.MODIFY;
        mOrderQueryDelModController = new OrderModifyView(mContext, new OrderTextFormatter());
        mOrderQueryDelModController.setTradeAccount(mSelectedAccount);
        mOrderQueryDelModController.setButtonClickListener(this);
        mOrderQueryDelModController.bindOrder(mOrderQueryServiceAdapter, selectedIndex);
        showFullScreen(mOrderQueryDelModController);
    }

    /**
     * Attaches only when exactly one receiver is registered for "TRADE_OPEN_FULLSCREEN", and only
     * then sets mIsShowingFullScreen.
     */
    protected void showFullScreen(ViewGroup popupView) {
        LinkedList<Object> controllers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (controllers.size() == 1) {
            mIsShowingFullScreen = true;
            ViewAttachListener viewAttachListener = (ViewAttachListener) controllers.get(0);
            viewAttachListener.onAttach2(popupView);
        }
    }

    /**
     * Detaches through the same single receiver. Then, if exactly one "OnVisibility" receiver
     * exists, it is cast to TradeOrderQueryController and asked to refresh if visible, so closing
     * a view reloads the list.
     */
    protected void hideFullScreen(ViewGroup popupView) {
        LinkedList<Object> controllers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (controllers.size() == 1) {
            mIsShowingFullScreen = false;
            ViewAttachListener viewAttachListener = (ViewAttachListener) controllers.get(0);
            viewAttachListener.onDetach2(popupView);
        }

        LinkedList<Object> aicControllers = EventBus.getReceivers("OnVisibility");
        if (aicControllers.size() == 1) {
            mIsShowingFullScreen = false;
            TradeOrderQueryController tradeOrderQueryController1 = (TradeOrderQueryController) aicControllers.get(0);
            tradeOrderQueryController1.refreshIfVisible(true);
        }
    }

    @Override
    public void placeOrder(TradeAction side, XQuoteMenuView.QuoteItem item) {

        // mSelectedIndex from the last row tap is used when it is set (not Omits.OmitInt) and
        // within the row count; otherwise the menu item's own index is used.
        PlainView optItems = ((OrderQueryAgent) mTradeEntryAgent).getTradeDataEntry();

        OrderEntry mOrder = null;
        if (mSelectedIndex != Omits.OmitInt && mSelectedIndex < optItems.getCount()) {
            mOrder = ((PlainOptions) optItems.getItemAt(mSelectedIndex)).getOrder();
        } else {
            mOrder = ((PlainOptions) optItems.getItemAt(item.selectedIndex)).getOrder();
        }

        // Futures and options go to one builder, overseas trade types to another, and every other
        // type to the stock builder. Each builder returns without posting when no symbol info has
        // been loaded.
        if (mOrder.tt == ProductType.F_FUTURE || mOrder.tt == ProductType.F_OPTION) {
            placeFutureOrder(side, mOrder);
        } else if (TradeUtil.isOverseaType(mOrder.tt)) {
            placeOverseaOrder(side, mOrder);
        } else {
            placeStockOrder(side, mOrder);
        }
    }

    /**
     * Side B for BUY and S for anything else. The lot size is copied only when positive, so 5
     * gives "5" and 0 gives "". The result is posted as "CALLBACK_SYMBOL_TO_TRADE_ORDER".
     */
    private void placeFutureOrder(TradeAction side, OrderEntry mOrder) {
        if (mSelectedSymbolInfo == null) return;

        TradeParams mNewOrder = new TradeParams();
        if (side == TradeAction.BUY) {
            mNewOrder.setBS(OrderSide.B);
        } else {
            mNewOrder.setBS(OrderSide.S);
        }
        if (mOrder.tt == ProductType.F_FUTURE) {
            mNewOrder.setTradeType(com.garnebex.djcore.data.trade.ProductType.Future);
        } else {
            mNewOrder.setTradeType(com.garnebex.djcore.data.trade.ProductType.Option);
        }

        mNewOrder.mLotSize = TradeUtil.isPositive(mOrder.lotSize) ? String.valueOf(mOrder.lotSize) : "";

        mNewOrder.setSymbolBaseInfos(mSelectedSymbolInfo, null);
        mNewOrder.setOT(AccountType.None);
        EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", mNewOrder);
    }

    /**
     * A symbol with market type 12 is sent as EmgStock and all others as Stock. The trade type is
     * cleared to None before posting.
     */
    private void placeStockOrder(TradeAction side, OrderEntry mOrder) {
        if (mSelectedSymbolInfo == null) return;

        TradeParams mNewOrder = new TradeParams();
        if (side == TradeAction.BUY) {
            mNewOrder.setBS(OrderSide.B);
        } else {
            mNewOrder.setBS(OrderSide.S);
        }

        if (mSelectedSymbolInfo.getMarketType() == 12) {
            mNewOrder.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        } else {
            mNewOrder.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        }

        mNewOrder.mLotSize = TradeUtil.isPositive(mOrder.lotSize) ? String.valueOf(mOrder.lotSize) : "";
        mNewOrder.setOT(AccountType.None);
        mNewOrder.setTT(ProductType.None);
        mNewOrder.setSymbolBaseInfos(mSelectedSymbolInfo, null);

        EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", mNewOrder);
    }

    /**
     * Builds the same trade parameters with the Oversea product type and a cleared trade type.
     */
    private void placeOverseaOrder(TradeAction side, OrderEntry mOrder) {
        if (mSelectedSymbolInfo == null) return;

        TradeParams mNewOrder = new TradeParams();
        if (side == TradeAction.BUY) {
            mNewOrder.setBS(OrderSide.B);
        } else {
            mNewOrder.setBS(OrderSide.S);
        }
        mNewOrder.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
        mNewOrder.mLotSize = TradeUtil.isPositive(mOrder.lotSize) ? String.valueOf(mOrder.lotSize) : "";
        mNewOrder.setOT(AccountType.None);
        mNewOrder.setTT(ProductType.None);
        mNewOrder.setSymbolBaseInfos(mSelectedSymbolInfo, null);

        EventBus.post("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", mNewOrder);
    }

    /**
     * Only a reply for the symbol currently selected is used; the popup menu and the sheet both
     * get its detail, and 4 is the value of View.INVISIBLE, which hides the loading view.
     */
    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback request, TradeSymbolInfo info) {
        if (info != null && mSelectSymbolID.equals(symbolId)) {
            setSelectedSymbolInfo(info);
            mQuotePopupMenuController.initPopup(info.getDetail());
            mQuotePopupMenuController.setLoadingViewVisibility(4);
            mQuoteActionSheet.setSymbolInfo(info.getDetail());
        }
    }

    /**
     * Replies for a symbol other than the current selection are ignored.
     */
    @Override
    public void onSymbolInfoError(String symbolId, String errorCode, String errorMessage) {
        if (!mSelectSymbolID.equals(symbolId)) return;

        // On error the sheet gets whatever detail was cached, possibly null.
        mQuotePopupMenuController.setLoadingViewVisibility(4);
        StockDetail d = mSelectedSymbolInfo != null ? mSelectedSymbolInfo.getDetail() : null;
        mQuoteActionSheet.setSymbolInfo(d);
    }

    /**
     * Both modify-view callbacks reset the mode to NONE and detach the modify view, which through
     * hideFullScreen also refreshes the list.
     */
    @Override
    public void onClose() {
        mFullViewType = FullViewType.NONE;
        hideFullScreen(mOrderQueryDelModController);
    }

    @Override
    public void onOrderSubmitted() {
        mFullViewType = FullViewType.NONE;
        hideFullScreen(mOrderQueryDelModController);
    }

    @Override
    public void onCloseClick() {
        mFullViewType = FullViewType.NONE;
        hideFullScreen(mOrderQueryDetailController);
    }

    /**
     * The detail view is detached and the modify view opened for the same row; openModify switches
     * the mode to MODIFY directly, without passing through NONE.
     */
    @Override
    public void onDelModClick(int selectedIndex) {
        hideFullScreen(mOrderQueryDetailController);
        openModify(selectedIndex);
    }

    public enum FullViewType {
        NONE,
        MODIFY,
        DETAIL
    }

    /**
     * Net failure overrides the argument. For example, updateListVisibility(true) while offline
     * hides the loading indicator and shows the net-fail view; online it shows the indicator and
     * hides the net-fail view.
     */
    public void updateListVisibility(boolean isVisibility) {
        boolean isVisible = mIsNetFail ? false : isVisibility;
        updateNetFailView(mIsNetFail);
        mQuoteListView.setLoadingVisibility(isVisible);
    }

    @Override
    public SymbolInfoListener createQuoteListener() {
        return null;
    }

    @Override
    public int getModelMode() {
        return 0;
    }


    /**
     * Builds the display texts of an order entry for the detail and modify views.
     */
    public class OrderTextFormatter {

        /**
         * The checks run in a fixed order: the emerging check by account TSID and trade type comes
         * first, then futures or options validity text, then the overseas exchange name, and
         * otherwise the stock type text. A missing account passes a null TSID to the emerging
         * check.
         */
        public String getStatusText(OrderEntry order) {
            String textStatus = "";

            TradeAccount mAccount = mOrderQueryServiceAdapter.getTradeAccount();
            if (TradeDefaults.isEmgTTType(mAccount == null ? null : mAccount.getTSID(), order.tt)) {
                textStatus = mContext.getResources().getString(R.string.string_emerge);

            } else if (order.tt == ProductType.F_FUTURE || order.tt == ProductType.F_OPTION) {
                textStatus = getValidityText(order);

            } else if (TradeUtil.isOverseaType(order.tt)) {
                textStatus = getProductName(order.tt);

            } else {
                textStatus = getTypeText(order);
            }

            return textStatus;
        }

        private String getTypeText(OrderEntry order) {
            String ttDesc = "";
            String otDesc = "";
            // For a day-trade order, a non-empty custom day-trade string replaces the whole text.
            if (order.ot == AccountType.STK_DAYTRADE && !DjHelper.isNullOrEmpty(mContext.getResources().getString(R.string.string_confirm_view_custom_day_trade_text))) {
                return mContext.getResources().getString(R.string.string_confirm_view_custom_day_trade_text);
            }

            switch (order.tt) {
                case STK_NORMAL:
                    ttDesc = mContext.getResources().getString(R.string.string_tt_normal);
                    break;
                case STK_ODD:
                    ttDesc = mContext.getResources().getString(R.string.string_tt_odd);
                    break;
                case STK_AFTER:
                    ttDesc = mContext.getResources().getString(R.string.string_tt_after);
                    break;
                default:
                    ttDesc = "";
                    break;
            }

            switch (order.ot) {
                case STK_CASH:
                    otDesc = mContext.getResources().getString(R.string.string_ot_cash);
                    break;
                case STK_MARGIN_LONG:
                    otDesc = mContext.getResources().getString(R.string.string_ot_margin_long);
                    break;
                case STK_MARGIN_SHORT:
                    otDesc = mContext.getResources().getString(R.string.string_ot_margin_short);
                    break;
                case STK_DAYTRADE:
                    otDesc = mContext.getResources().getString(R.string.string_day_trade_on);
                    break;
                default:
                    otDesc = "";
                    break;
            }

            // Joins trade-type and order-type texts with one space. For example, STK_ODD with
            // STK_CASH gives the odd text, a space, then the cash text; two unmatched types give a
            // lone space.
            return String.format("%s %s", ttDesc, otDesc);
        }

        /**
         * Matches the int code against each futures order type's version code; a code that matches
         * none gives "".
         */
        private String getFutureOtText(int accType) {
            if (accType == AccountType.F_OPENINT.getVersionCode()) {
                return mContext.getResources().getString(R.string.string_ot_openint);

            } else if (accType == AccountType.F_OFFSET.getVersionCode()) {
                return mContext.getResources().getString(R.string.string_ot_offset);

            } else if (accType == AccountType.F_AUTO.getVersionCode()) {
                return mContext.getResources().getString(R.string.string_ot_auto);

            } else if (accType == AccountType.F_DAYTRADE.getVersionCode()) {
                return mContext.getResources().getString(R.string.string_ot_f_daytrade);
            }
            return "";
        }

        /**
         * Empty when the account TSID is empty or no overseas area matches the TSID and trade
         * type; otherwise the exchange name.
         */
        private String getProductName(ProductType tt) {
            String tsid = mOrderQueryServiceAdapter.getTradeAccount().getTSID();
            String description = "";
            if (!DjHelper.isNullOrEmpty(tsid)) {
                Broker.OverseaSetting.ExchangeCodeType exchangeCodeType = TradeUtil.findOverseaArea(tsid, tt);
                if (exchangeCodeType != null) {
                    description += exchangeCodeType.name;
                }
            }
            return description;
        }


        /**
         * Joins the futures order-type text and the time-in-force text with a space, so an
         * unmatched order type still leaves a leading space.
         */
        private String getValidityText(OrderEntry order) {
            String otDesc = getFutureOtText(order.ot.getVersionCode());
            String condDesc = getCondText(order.cond);
            return String.format("%s %s", otDesc, condDesc);
        }

        /**
         * Only ROD, FOK and IOC have texts; any other value gives "".
         */
        private String getCondText(TimeInForce cond) {
            String condDesc = "";
            switch (cond) {
                case ROD:
                    condDesc = mContext.getResources().getString(R.string.string_cond_rod);
                    break;
                case FOK:
                    condDesc = mContext.getResources().getString(R.string.string_cond_fok);
                    break;
                case IOC:
                    condDesc = mContext.getResources().getString(R.string.string_cond_ioc);
                    break;
            }
            return condDesc;
        }

        /**
         * A sub-account order with a currency description uses that currency as the unit.
         * Otherwise needUnitExtra is checked first, so a futures order with needUnitExtra true
         * gets the generic unit, not the futures unit; odd-lot orders get the odd unit.
         */
        public String getUnitText(OrderEntry order, boolean needUnitExtra) {

            boolean haveCurrency = false;

            TradeAccount mCurrTradeAccount = mOrderQueryServiceAdapter.getTradeAccount();

            if (mCurrTradeAccount != null) {
                if (mCurrTradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub) {
                    if (!DjHelper.isNullOrEmpty(order.currenyDesc)) {
                        haveCurrency = true;
                    }
                }
            }

            String textUnit = "";
            if (haveCurrency) {
                textUnit = order.currenyDesc;
            } else {
                if (needUnitExtra && order.tt != ProductType.STK_ODD) {
                    textUnit = mContext.getResources().getString(R.string.string_unit);
                } else if (order.tt == ProductType.F_FUTURE || order.tt == ProductType.F_OPTION) {
                    textUnit = mContext.getResources().getString(R.string.ftropt_unit);

                } else if (order.tt == ProductType.STK_ODD) {
                    textUnit = mContext.getResources().getString(R.string.odd_unit);

                } else {
                    // Emerging-type orders get the stock unit when the account counts them as
                    // EmgStock orders, and the odd unit otherwise.
                    if (TradeDefaults.isEmgTTType(mCurrTradeAccount == null ? null : mCurrTradeAccount.getTSID(), order.tt)) {
                        if (TradeUtil.isEmgStockOrder(mCurrTradeAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock,
                                order.tt)) {
                            textUnit = mContext.getResources().getString(R.string.stock_unit);
                        } else {
                            textUnit = mContext.getResources().getString(R.string.odd_unit);
                        }
                    } else {
                        textUnit = mContext.getResources().getString(R.string.stock_unit);
                    }
                }
            }
            return textUnit;
        }


        /**
         * The result starts with the original quantity text, followed by a price label that
         * depends on the price type.
         */
        public String getPriceText(OrderEntry order, Spread mSpread) {

            /** priceLabel data */
            String orderPriceLabel = "";
            /** original qty description */
            String qtyUnit = "";
            /** current price unit */
            String priceUnit = "";
            /** current price bt string value */
            String orderData = "";

            qtyUnit = order.getOriginalQtyDesc();
            float bt = order.pricef;
            // Whole prices drop the fraction: 25.0 gives "25", while 25.5 stays "25.5".
            if (bt == (int) bt) {
                orderData = "" + (int) bt;
            } else {
                orderData = "" + order.pricef;
            }
            boolean haveCurrency = false;

            TradeAccount mCurrTradeAccount = mOrderQueryServiceAdapter.getTradeAccount();

            if (mCurrTradeAccount != null) {

                if (mCurrTradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub) {
                    if (!DjHelper.isNullOrEmpty(order.currenyDesc)) {
                        haveCurrency = true;
                    }
                }
            }


            if (haveCurrency) {
                priceUnit = order.currenyDesc;
            } else {
                if (order.tt == ProductType.F_OPTION || order.tt == ProductType.F_FUTURE) {

                    priceUnit = mContext.getResources().getString(R.string.future_unit);
                } else {
                    priceUnit = mContext.getResources().getString(R.string.price_unit);
                }
            }

            switch (order.pt) {
                case LIMIT:
                case UPLIMIT:
                case DOWNLIMIT:
                case REFPRICE:

                    // Up-limit, down-limit and reference-price orders with price at or below 0
                    // show a fixed label; any positive price, and every LIMIT order, shows the
                    // number plus unit. The check reads price while the number shown comes from
                    // pricef.
                    if ((order.pt == PriceType.UPLIMIT
                            || order.pt == PriceType.DOWNLIMIT || order.pt == PriceType.REFPRICE)
                            && order.price <= 0) {

                        if (order.pt == PriceType.UPLIMIT) {
                            orderPriceLabel = mContext.getResources().getString(R.string.string_uplimit_price);
                        } else if (order.pt == PriceType.DOWNLIMIT) {
                            orderPriceLabel = mContext.getResources().getString(R.string.string_downlimit_price);
                        } else {
                            orderPriceLabel = mContext.getResources().getString(R.string.string_pre_price);
                        }
                    } else {
                        orderPriceLabel = String.format("%s%s", orderData, priceUnit);
                    }

                    break;
                case MARKET:
                    orderPriceLabel = mContext.getResources().getString(R.string.string_market_price);
                    break;

                case MARKETRANGE:
                    orderPriceLabel = mContext.getResources().getString(R.string.string_marketrange_price);

                    // The market-range label becomes price plus futures unit only for futures or
                    // options with a spread given and a numeric price text.
                    if (TradeUtil.isNumeric(orderData)) {
                        if (mSpread != null) {
                            if (order.tt == ProductType.F_OPTION || order.tt == ProductType.F_FUTURE) {
                                orderPriceLabel = String.format("%s%s", orderData, mContext.getResources()
                                        .getString(R.string.future_unit));
                            }
                        }
                    }
                    break;

                default:
                    orderPriceLabel = "";
                    break;
            }

            // After-hours orders replace the label. At price 0 or below the text is quantity then
            // the after-hours price string; otherwise quantity, price and unit come first and end
            // with a trailing space. For example, quantity "1000" at 25.5 gives "1000 25.5" with
            // the price unit appended, followed by a space.
            if (order.tt == ProductType.STK_AFTER) {
                String orderPriceSymbolLabel = "";
                if (order.tt == ProductType.STK_AFTER) {
                    if (order.tt == ProductType.STK_AFTER && order.price <= 0) {
                        orderPriceSymbolLabel = mContext.getResources().getString(R.string.string_after_price);
                        qtyUnit = String.format("%s", qtyUnit);
                    } else {
                        qtyUnit = String.format("%s %s", qtyUnit, (orderData + priceUnit));
                    }
                }

                orderPriceLabel = String.format("%s %s", qtyUnit, orderPriceSymbolLabel);
            } else {
                // For other types, the quantity text "1000" with a LIMIT price of 25 gives "1000
                // 25" followed by the price unit.
                orderPriceLabel = String.format("%s %s", qtyUnit, orderPriceLabel);
            }
            return orderPriceLabel;
        }


        /**
         * When the build flag is set, each segment is added only if its value is not blank; when
         * it is clear, every segment is added. Segments after the first begin with the separator
         * resource, so if the first segment is skipped the text starts with a separator. The
         * cancelable-quantity segment appears only for a Cancel action.
         */
        public String getQtyText(OrderEntry order, OrderAction mActionType) {
            StringBuffer infoString = new StringBuffer();

            boolean isShowMatchLine = AppContextHolder.getAppBuildInfo().isHideQueryDelQtyDescEmptyItem();

            if((isShowMatchLine && !QuoteFormatUtil.isBlankValue(order.getCurrentQtyDesc()))|| !isShowMatchLine){
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_original));
                infoString.append(order.getCurrentQtyDesc());
            }

            if((isShowMatchLine && !QuoteFormatUtil.isBlankValue(order.getMatchQtyDesc())) || !isShowMatchLine){
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_symbol));
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_matched));
                infoString.append(order.getMatchQtyDesc());
            }

            if((isShowMatchLine && !QuoteFormatUtil.isBlankValue(order.getCancelQtyDesc())) || !isShowMatchLine){
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_symbol));
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_canceled));
                infoString.append(order.getCancelQtyDesc());
            }

            if (mActionType == OrderAction.Cancel
                    && ((isShowMatchLine && !QuoteFormatUtil.isBlankValue(order.getMaxQtyDesc())) || !isShowMatchLine)) {
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_symbol));
                infoString.append(mContext.getResources().getString(R.string.oq_qty_description_del));
                infoString.append(order.getMaxQtyDesc());
            }

            return infoString.toString();
        }

        /**
         * get tt type text
         *
         * @param order order entry
         */
        public String getOrderTypeText(OrderEntry order) {
            String ttText = "";

            if (order != null) {

                // Regular orders use the confirm-date text for their trade type, with a fixed
                // fallback when that is empty; pre-orders use a custom string with its own
                // fallback.
                if(!order.isPreOrder){
                    ttText = TradeUtil.getTradeConfirmDate(mContext, order.tt);
                    if (DjHelper.isNullOrEmpty(ttText)) {
                        ttText = mContext.getResources().getString(R.string.oq_TT_Trade);
                    }
                }else{
                    ttText = mContext.getResources().getString(R.string.string_custom_preorder);
                    if (DjHelper.isNullOrEmpty(ttText)) {
                        ttText = mContext.getResources().getString(R.string.oq_TT_PreOrder);
                    }
                }
            }

            return ttText;
        }

        /**
         * get bs type text
         *
         * @param order order entry
         */
        public String getBsText(OrderEntry order) {
            String bsText = "";
            if (order.bs == OrderSide.B || order.bs == OrderSide.MB) {
                bsText = mContext.getResources().getString(R.string.oq_buy);
            }else{
                bsText = mContext.getResources().getString(R.string.oq_sell);
            }
            return bsText;
        }

        /**
         * get bs type text for trade status
         *
         * @param order order entry
         */
        public String getTradeSideText(OrderEntry order) {
            // Uses the same buy rule as getBsText, but with the trade-status strings.
            String bsText = "";
            if (order.bs == OrderSide.B || order.bs == OrderSide.MB) {
                bsText = mContext.getResources().getString(R.string.string_trade_buy);
            }else{
                bsText = mContext.getResources().getString(R.string.string_trade_sell);
            }
            return bsText;
        }

        /**
         * A new formatter is made on each call, so no SimpleDateFormat instance is shared; it uses
         * the default locale and time zone.
         */
        public String formatDate(OrderEntry order) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            return simpleDateFormat.format(order.tdate);
        }

        /**
         * Returns "" if the order or either leg is missing. If either exercise value fails to
         * parse as a double, it returns StrategyNone's string. Otherwise both legs' side, option
         * type, parsed exercise value and end date go to strategyFor, and its name is returned.
         */
        public String getStrategyName(OrderEntry order, TradeSymbolInfo firstLegInfo, TradeSymbolInfo secondLegInfo) {
            if (order == null || firstLegInfo == null || secondLegInfo == null) {
                return "";
            }
            long strikePrice1 = firstLegInfo.getEndDate();
            long strikePrice2 = secondLegInfo.getEndDate();

            String expType1 = firstLegInfo.getOptType();
            String expType2 = secondLegInfo.getOptType();

            OrderSide bs1 = order.bs1;
            OrderSide bs2 = order.bs2;

            double optionPrice1 = 0.0;
            double optionPrice2 = 0.0;

            try {
                optionPrice1 = Double.parseDouble(firstLegInfo.getExercise());
                optionPrice2 = Double.parseDouble(secondLegInfo.getExercise());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return Strategy.StrategyNone.toString();
            }
            return TradeViewHelper.strategyFor(bs1, expType1, optionPrice1, strikePrice1, bs2, expType2, optionPrice2, strikePrice2).getName();
        }

        /**
         * A second leg exists only when bs2 is set and is not None.
         */
        private boolean hasSecondLeg(OrderEntry order) {
            return (order.bs2 != null && order.bs2 != OrderSide.None);
        }

        /**
         * A two-leg order sets the row height to 20dp converted to pixels and shows both leg
         * views. Futures legs read "side  symbol", with two spaces. Option legs show the name,
         * period and strategy on the first view, and a combined line for both legs on the second.
         * A two-leg order of any other type is left unchanged.
         */
        public void bindLegViews(Context context, OrderEntry order, ViewGroup.LayoutParams params,
                                 UIFontTextView legView1,
                                 UIFontTextView legView2,
                                 TradeSymbolInfo legSymbolInfo1,
                                 TradeSymbolInfo legSymbolInfo2) {

            if (hasSecondLeg(order)) {
                int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, context.getResources().getDisplayMetrics());
                if (order.tt == ProductType.F_FUTURE) {
                    if (legView1 != null && legView2 != null) {
                        params.height = heightInPx;
                        legView1.setVisibility(View.VISIBLE);
                        legView2.setVisibility(View.VISIBLE);

                        if (legSymbolInfo1 != null && legSymbolInfo2 != null) {
                            String bsText1, bsText2;

                            if (order.bs1 == OrderSide.B
                                    || order.bs1 == OrderSide.MB){
                                bsText1 = context.getResources().getString(R.string.string_trade_buy);
                            }else{
                                bsText1 = context.getResources().getString(R.string.string_trade_sell);
                            }

                            if (order.bs2 == OrderSide.B
                                    || order.bs2 == OrderSide.MB){
                                bsText2 = context.getResources().getString(R.string.string_trade_buy);
                            }else{
                                bsText2 = context.getResources().getString(R.string.string_trade_sell);
                            }

                            legView1.setText(String.format("%s  %s", bsText1, legSymbolInfo1.getSymbolId()));
                            legView2.setText(String.format("%s  %s", bsText2, legSymbolInfo2.getSymbolId()));
                        }
                    }
                } else if (order.tt == ProductType.F_OPTION) {
                    if (legView1 != null && legView2 != null) {
                        params.height = heightInPx;
                        legView1.setVisibility(View.VISIBLE);
                        legView2.setVisibility(View.VISIBLE);

                        if (legSymbolInfo1 != null && legSymbolInfo2 != null) {
                            String mLegName = String.format("%s%s %s",
                                    legSymbolInfo1.getSymbolName(),
                                    legSymbolInfo1.getSymbolPeriod(),
                                    getStrategyName(order, legSymbolInfo1, legSymbolInfo2));
                            legView1.setText(mLegName);

                            // Option legs print the side enum's own string, not the localized buy
                            // or sell text used for futures legs.
                            String tttext1 = order.bs1.toString();
                            String ttext2 = order.bs2.toString();

                            String monthtext1 = legSymbolInfo1.getMonth();
                            String daytext1 = legSymbolInfo1.getShortPeriod();
                            String typetext1 = legSymbolInfo1.getOptType();
                            String pricetext1 = legSymbolInfo1.getExercise();
                            String firstInfo;

                            // A one-character short period is zero-padded, so "5" becomes "05",
                            // placed right after the month text.
                            if (daytext1.length() >= 2) {
                                firstInfo = String.format("%s %s%s%s %s", tttext1, monthtext1, daytext1, typetext1, pricetext1);
                            } else {
                                firstInfo = String.format("%s %s0%s%s %s", tttext1, monthtext1, daytext1, typetext1, pricetext1);
                            }

                            // The option type string "C" or "P" adds the localized call or put
                            // text; any other type adds nothing.
                            if (legSymbolInfo1.getOptType().equals("C")) {
                                firstInfo += " " + context.getResources().getString(R.string.string_optType_c);
                            } else if (legSymbolInfo1.getOptType().equals("P")) {
                                firstInfo += " " + context.getResources().getString(R.string.string_optType_p);
                            }

                            String monthtext2 = legSymbolInfo2.getMonth();
                            String daytext2 = legSymbolInfo2.getShortPeriod();
                            String typetext2 = legSymbolInfo2.getOptType();
                            String pricetext2 = legSymbolInfo2.getExercise();
                            String currentContent;

                            if (daytext2.length() >= 2) {
                                currentContent = firstInfo + String.format(" - %s %s%s%s %s", ttext2, monthtext2, daytext2, typetext2, pricetext2);
                            } else {
                                currentContent = firstInfo + String.format(" - %s %s0%s%s %s", ttext2, monthtext2, daytext2, typetext2, pricetext2);
                            }

                            if (legSymbolInfo2.getOptType().equals("C")) {
                                currentContent = currentContent + " " + context.getResources().getString(R.string.string_optType_c);
                            } else if (legSymbolInfo2.getOptType().equals("P")) {
                                currentContent = currentContent +  " " + context.getResources().getString(R.string.string_optType_p);
                            }
                            legView2.setText(currentContent);
                        }
                    }
                }
            } else {
                // A single-leg order hides the second view, sets the row height to 0, and shows
                // the first symbol description with line breaks removed.
                if (legView2 != null) {
                    legView2.setVisibility(View.GONE);
                }
                if (params != null) {
                    params.height = 0;
                }
                if (legView1 != null) {
                    legView1.setText(order.symbolDesc1.replace("\n", ""));
                }
            }
        }
    }
}
