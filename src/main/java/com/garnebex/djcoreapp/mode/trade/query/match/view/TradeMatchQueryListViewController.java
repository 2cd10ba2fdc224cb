/*
 * Drives the matched-trade query list: it builds the row adapter and the requester, keeps the
 * requested row window, and opens a detail view for rows that allow one. The requester's size
 * provider reads mDataEntry.mActiveStart and mActiveEnd each time it is asked, so initRowRange,
 * called from refresh and setFilter, decides what the next request fetches. Scroll events go to a
 * ScrollPageLoader together with that data entry and the requester. A cell tap either shows a
 * quote popup for four set columns or calls showDetailView, which pushes a
 * DaqTradeMatchQueryDetailView as a full-screen popup through mModeHost.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySizeProvider;
import com.garnebex.djcoreapp.mode.trade.query.match.TradeMatchQueryDetailView;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.ScrollPageLoader;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchQueryView;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchView;

import java.util.HashMap;

public class TradeMatchQueryListViewController extends OrderMatchView {
    /**
     * Paging helper for scroll events; the row-count provider given to it always reports 1.
     */
    private ScrollPageLoader mRefRangeHelper;
    protected TradeQueryListener mTradeQueryListViewActionListener;
    /**
     * Set true only when showDetailView finds a row whose canDetail field parses to 1; it is
     * cleared at the start of each showDetailView call that passes its null checks, and by the
     * detail view's back callback.
     */
    private boolean mIsDetailViewPopup;
    /**
     * Stays false until setEnableSort is called, so onSortChanged ignores sort requests by
     * default.
     */
    private boolean mEnableSort;

    public TradeMatchQueryListViewController(Context context, QuoteListView quoteListView, String titleId, String queryTitleId, String matchTitleId,
                                             TitleTableManager titleTable, FieldTableLoader quoteFieldSchema, TradeAccount account, MatchQueryParam queryParam) {
        super(context, quoteListView, titleId, queryTitleId, matchTitleId,
                titleTable, quoteFieldSchema, account, queryParam);
        mRefRangeHelper = new ScrollPageLoader(new ScrollPageLoader.RowCountProvider() {
            @Override
            public int getCount() {
                return 1;
            }
        });
        mUsePopSortDialog = true;
    }


    /**
     * Stores the listener used both for the swipe-refresh onClosed call and for the adapter's
     * data-change notifications; createAdapter reads it, so it must be set before the adapter is
     * created for the adapter to get it.
     */
    public void changeGroup(TradeQueryListener changeGroupListener) {
        this.mTradeQueryListViewActionListener = changeGroupListener;
    }

    /**
     * Reports whether a detail popup is open, according to mIsDetailViewPopup; it says nothing
     * about whether data has loaded.
     */
    public boolean isReady() {
        return this.mIsDetailViewPopup;
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        mQuoteListView.setEnableSwipeRefresh(enabled);
    }


    public void setEnableSort(boolean enableSort) {
        this.mEnableSort = enableSort;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Removing the divider and setting its height to zero draws the rows edge to edge.
        this.mQuoteListView.getListView().setDivider(null);
        this.mQuoteListView.getListView().setDividerHeight(0);
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        this.mQuoteListView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe spinner stops at once, and refresh shows its own indicator through
                // setRefreshing2. The listener from changeGroup must be set by this point, since
                // onClosed is called on it directly.
                mQuoteListView.getSwipeRefreshLayout().setRefreshing(false);
                refresh();
                mTradeQueryListViewActionListener.onClosed();
            }
        });
    }

    @Override
    public void changeAccount(TradeAccount selectedAccount) {
        super.changeAccount(selectedAccount);
        // The login state is applied again after the base class switches accounts, so the list
        // follows the new account's state; a null account leaves it unchanged.
        if (this.mSelectedAccount != null) {
            logger.info("DaqTradeMatchQueryListViewController setSelectedAccount LoginState: " + this.mSelectedAccount.getLoginState());
            this.onLoginStateChanged(this.mSelectedAccount.getLoginState());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each show starts from the first scroll position before the login state is applied again.
        this.mQuoteListView.resetScrollPositions();
        if (this.mSelectedAccount != null) {
            logger.info("DaqTradeMatchQueryListViewController onStart LoginState: " + this.mSelectedAccount.getLoginState());
            this.onLoginStateChanged(this.mSelectedAccount.getLoginState());
        }
    }

    @Override
    public void setFilter(HashMap<String, String> params, String actionTitleId) {
        // The filter sum is applied only when the action's title id differs from this list's own
        // id, compared without regard to case.
        if (!actionTitleId.equalsIgnoreCase(mTitleId)) {
            applyFilterSum(mQueryParam.filterSum, actionTitleId);
        }
        // Detaching the adapter clears the rows on screen; refresh=false marks this as a filtered
        // requery, and the row window goes back to 0..199 before the new request.
        this.mQuoteListView.setAdapter(null);
        this.mQueryParam.refresh = false;
        this.initRowRange();
        ((OrderMatchQueryView) this.mQuoteWrapper).requeryWithParams(params);
    }

    @Override
    public void refresh() {
        // Unlike setFilter, this keeps the adapter attached and clears its rows, then rebuilds the
        // window and requests with refresh=true.
        this.mQueryParam.refresh = true;
        this.setRefreshing2(true);
        mTradeMatchQueryQuoteDataAdapter.clearAllRows();
        this.initRowRange();
        this.requestQuote();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll position is measured from the list's initial row; the loader also gets the data
        // entry and requester so it can move the window and fetch rows.
        mRefRangeHelper.onScroll(this.mQuoteListView.getInitialRow(), firstVisibleItem, visibleItemCount, mDataEntry, mMatchQueryServiceAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        mRefRangeHelper.onScrollChanged(this.mQuoteListView.getInitialRow(), scrollState, mDataEntry, mMatchQueryServiceAdapter);
    }

    @Override
    public void initRowRange() {
        this.mDataEntry.mActiveStart = 0;
        // The first window covers rows 0 through 199 inclusive, which is 200 rows. Note that
        // setInitCount is given 199, the end index, not the 200-row count.
        this.mDataEntry.mActiveEnd = 199;
        // mDefaultActive records the same window as an ACTIVE range.
        this.mDefaultActive = new ModeRange(this.mDataEntry.mActiveStart, this.mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);
        logger.info("DaqTradeMatchQueryListViewController setInitRow => row on screen:{}, init ref row: {}", this.mQuoteListView.getInitialRow(), this.mDataEntry.mActiveEnd);
        this.mMatchQueryServiceAdapter.setInitCount(this.mDataEntry.mActiveEnd);
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // Builds a new adapter with title group "1", column and row headers and no footer; it
        // replaces the one stored in mTradeMatchQueryQuoteDataAdapter, which refresh and
        // onLayoutChanged use.
        TradeQueryQuoteListView lv = new TradeQueryQuoteListView(mContext, "1", true, true, false);
        lv.setNotifyDataSetChangedListener(this.mTradeQueryListViewActionListener);
        mTradeMatchQueryQuoteDataAdapter = lv;
        mTradeMatchQueryQuoteDataAdapter.setEntryAgent(this.mTradeEntryAgent);
        mTradeMatchQueryQuoteDataAdapter.setMultiLineTitleKey(mTitleId);
        mTradeMatchQueryQuoteDataAdapter.initQuotePopups(mModeHost);
        logger.debug("{}, getQuoteDataAdapter, mTitleId={}", TAG, mTitleId);
        return mTradeMatchQueryQuoteDataAdapter;
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        // The provider reads the active range on each call, so changes made by initRowRange take
        // effect without rebuilding the requester; with the initial window it reports 0 and 199.
        this.mMatchQueryServiceAdapter = new TradeQueryQuoteRequester(new TradeQuerySizeProvider() {
           @Override
           public int getMinSize() {
               return mDataEntry.mActiveStart;
           }

           @Override
           public int getMaxSize() {
               return mDataEntry.mActiveEnd;
           }
        });
        return this.mMatchQueryServiceAdapter;
    }

    @Override
    public void onSortChanged(int sortColumnFid, SortOptions.SortDirection sortDirection) {
        // Sort changes are dropped unless setEnableSort(true) was called.
        if (!mEnableSort) return;
        super.onSortChanged(sortColumnFid, sortDirection);
    }

    @Override
    public void onLayoutChanged(View rowView, View cellView, int position, int fid) {
        // These four columns redraw their row and show a quote popup anchored on the tapped cell;
        // a tap on any other column tries to open the detail view.
        if (fid == 40106 || fid == 40107 ||
                fid == 40155 || fid == 40156) {
            if (this.mTradeMatchQueryQuoteDataAdapter != null) {
                this.mTradeMatchQueryQuoteDataAdapter.refreshRow(position);
                this.mTradeMatchQueryQuoteDataAdapter.showQuotePopup(position, cellView);
            }
        } else {
            this.showDetailView(position);
        }
    }

    protected void showDetailView(int position) {
        // Returning here, when there is no account or no match view, leaves mIsDetailViewPopup as
        // it was.
        if (mSelectedAccount== null) return;
        MatchView matchView = this.getTradeEntryAgent().getTradeDataEntry();
        if (matchView== null) return;

        this.mIsDetailViewPopup = false;
        MatchSummaryView summaryView  = (MatchSummaryView) mTradeEntryAgent.getRow(position);
        String count = null;
        if (summaryView != null && summaryView.getSummary() != null) {
            // count becomes the summary's count as text, so 3 gives "3"; it is never empty when a
            // summary exists.
            count = "" + summaryView.getCount();
            Field field = summaryView.getFieldBySchemaName("canDetail");
            int intVal = 0;
            if (field != null) {
                // A missing or non-numeric canDetail value counts as 0, so only a value that
                // parses to 1 allows the popup; "2" or "abc" do not.
                intVal = DjHelper.parseIntOr(field.value,0);
            }
            this.mIsDetailViewPopup = (intVal == 1);
        }

        if (this.mIsDetailViewPopup) {
            if (DjHelper.isNullOrEmpty(count)) return;
            DaqTradeMatchQueryDetailView detailView = new DaqTradeMatchQueryDetailView(mContext);
            detailView.setTradeMatchQueryDetailViewListener(new TradeMatchQueryDetailView.TradeMatchQueryDetailViewListener() {
                @Override
                public void onBack() {
                    // Ends the full-screen popup and clears the flag, so isReady turns false after
                    // going back; the notify source here is the listener object, not the
                    // controller.
                    mModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                    mIsDetailViewPopup = false;
                }
            });

            // Data is set on the detail view before the view is handed to the host for display.
            detailView.setData(mSelectedAccount.getAccType(), matchView, count);
            mModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null,detailView);
        }
    }

    /**
     * Lets outside callers forward login-state changes; it gives them the same handling that
     * changeAccount and onShow apply.
     */
    public void selectedAccountLoginStateChanged(LoginState loginStateEnum) {
        logger.info("DaqTradeMatchQueryListViewController selectedAccountLoginStateChanged: loginState:{}", loginStateEnum);
        this.onLoginStateChanged(loginStateEnum);
    }
}
