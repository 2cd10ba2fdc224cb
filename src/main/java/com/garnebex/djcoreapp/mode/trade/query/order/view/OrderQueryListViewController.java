/*
 * Controls the order-query list: it keeps an active row window of 0 to 199 and opens a full-screen
 * detail or modify view when a row is tapped. Filter changes and refreshes reset the window, clear
 * the row adapter and ask the service adapter to refresh its active range. refreshIfIdle does
 * nothing while the full view type is DETAIL or MODIFY. Scroll events go to a ScrollPageLoader
 * together with the data entry and service adapter. The TradeQueryListener is told about swipe
 * refreshes and modify opens, and switchAccount and onShow replay the selected account's login
 * state.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySizeProvider;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.ScrollPageLoader;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;
import com.garnebex.djmodeordermatch.orderquery.detail2.OrderQueryListController;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查詢傳送單 delegate
 */
public class OrderQueryListViewController extends OrderQueryListController {
    private static final Logger logger = LoggerFactory.getLogger(OrderQueryListViewController.class);

    /**
     * The row count provider here always reports 1; each scroll call passes the list's initial
     * row, the data entry and the service adapter to the loader.
     */
    private ScrollPageLoader mRefRangeHelper = new ScrollPageLoader(new ScrollPageLoader.RowCountProvider() {
        @Override
        public int getCount() {
            return 1;
        }
    });
    /**
     * Receives onClosed on a swipe refresh and onRefresh3 just before a modify view opens.
     */
    private TradeQueryListener mDaqTradeQueryListViewActionListener;
    /**
     * Starts false, so onSortChanged ignores every sort until setEnableSort(true) is called.
     */
    private boolean mEnableSort;

    public OrderQueryListViewController(Context context, QuoteListView listView, String titleKey, String titleId, String styleKey, TitleTableManager schemaTitleConfig, FieldTableLoader schemaFieldSchema) {
        super(context, listView, titleKey, titleId, styleKey, schemaTitleConfig, schemaFieldSchema);
        mUsePopSortDialog = true;
    }

    @Override
    protected void setupListView() {
        super.setupListView();

        mQuoteListView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the reload itself goes through refreshIfIdle and
                // so is skipped while a detail or modify view is showing.
                mQuoteListView.getSwipeRefreshLayout().setRefreshing(false);

                // refresh
                refreshIfIdle();
                mDaqTradeQueryListViewActionListener.onClosed();
            }
        });
    }

    @Override
    public void switchAccount(TradeAccount tradeAccount) {
        // After the switch, the new account's login state, if there is an account, is replayed
        // through onLoginStateChanged.
        super.switchAccount(tradeAccount);

        if (mSelectedAccount != null) {
            logger.info("DaqTradeOrderQueryListViewController setSelectedAccount LoginState: " + mSelectedAccount.getLoginState());
            onLoginStateChanged(mSelectedAccount.getLoginState());
        }
    }

    /**
     * onStart
     */
    @Override
    public void onShow() {
        super.onShow();

        // Scroll positions are reset before the login state is replayed.
        mQuoteListView.resetScrollPositions();

        if (mSelectedAccount != null) {
            logger.info("DaqTradeOrderQueryListViewController onStart LoginState: " + mSelectedAccount.getLoginState());
            onLoginStateChanged(mSelectedAccount.getLoginState());
        }
    }

    public void resetSortParam() {
        // Only resets the stored sort to no direction and field id 0, when both objects exist; no
        // request is sent.
        if (mOrderQueryParam != null) {
            if (mOrderQueryParam.mSortParam != null) {
                mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
                mOrderQueryParam.mSortParam.mFID = 0;
            }
        }
    }

    @Override
    public void applyFilter(HashMap<String, String> bundle) {
        // A filter map equal to the current one causes no reload.
        if (TradeUtil.isSameMap(bundle, mOrderQueryParam.getFilterMap())) return;

        mOrderQueryParam.setFilterMap(bundle);
        // mRefresh is false for a filter change and true in refreshIfIdle.
        mOrderQueryParam.mRefresh = false;

        // 發現 bundle 不一樣, 就要強制更新 trade entry
        mQuoteListView.resetScrollPositions();
        // The list is made visible only when the service adapter already holds an entry.
        if (mOrderQueryServiceAdapter.getTradeDataEntry() != null) {
            updateListVisibility(true);
        }

        // The referenced row count goes back to 0 and the window to rows 0–199 before the rows are
        // cleared and the range refreshed, so the filtered list loads from the top.
        mDataEntry.setRefedRowCount(0);
        initActiveRange(); // 修改 endRow
        mOrderQueryQuoteDataAdapter.clearAllRows();

        mOrderQueryServiceAdapter.refreshActiveRange();
    }

    public FullViewType getFullViewType() {
        return mFullViewType;
    } // getFullViewType

    @Override
    public void refreshIfIdle() {
        // 先判斷來源是從哪個單子(detail/modify)
        if (mFullViewType == FullViewType.DETAIL || mFullViewType == FullViewType.MODIFY) {
            return;
        }   // if is detail or modify

        mOrderQueryParam.mRefresh = true;

        // Clearing this flag lets onLayoutChanged handle row taps again.
        mIsShowingFullScreen = false;
        updateListVisibility(true);
        initActiveRange(); // 修改 endRow
        mOrderQueryQuoteDataAdapter.clearAllRows();
        mOrderQueryServiceAdapter.refreshActiveRange();
    } // refreshIfIdle

    public void setTradeQueryListener(TradeQueryListener listener) {
        mDaqTradeQueryListViewActionListener = listener;
    }

    public void setSwipeRefreshEnabled(boolean enable) {
        mQuoteListView.setEnableSwipeRefresh(enable);
    }

    public void setEnableSort(boolean enableSort) {
        this.mEnableSort = enableSort;
    }

    /*
     *  開啟傳送單detail
     */
    @Override
    protected void openDetail(int row) {
        // The type is set first so refreshIfIdle stays idle while the detail is open; bindData
        // builds the detail immediately, so the account and listener are set before it.
        mFullViewType = FullViewType.DETAIL;
        mOrderQueryDetailController = new OrderQueryDetailView(mContext, new OrderTextFormatter());
        mOrderQueryDetailController.setTradeAccount(mSelectedAccount);
        mOrderQueryDetailController.setButtonClickListener(this);
        mOrderQueryDetailController.bindData(mOrderQueryServiceAdapter, row);
        showFullScreen(mOrderQueryDetailController);
    } // openDetail

    @Override
    protected void openModify(int row) {
        // The modify controller gets its quote and symbol services, account and listener before
        // bindOrder, and the host is then notified with PendingDisplayRTMsg and true.
        mFullViewType = FullViewType.MODIFY;
        mOrderQueryDelModController = new OrderDelModController(mContext, new OrderTextFormatter());
        mOrderQueryDelModController.setQuoteService(mModeHost.QuoteSvc());
        mOrderQueryDelModController.setSymbolService(mModeHost.SymbolSvc());
        mOrderQueryDelModController.setTradeAccount(mSelectedAccount);
        mOrderQueryDelModController.setButtonClickListener(this);
        mOrderQueryDelModController.bindOrder(mOrderQueryServiceAdapter, row);
        showFullScreen(mOrderQueryDelModController);

        mModeHost.onModeWindowNotify(this, ModeAction.PendingDisplayRTMsg, null, true);
    } // openModify

    @Override
    public void onClose() {
        super.onClose();

        // Sends PendingDisplayRTMsg with false, matching the true sent by openModify.
        mModeHost.onModeWindowNotify(this, ModeAction.PendingDisplayRTMsg, null, false);
    }   // onClose

    /**
     * onScroll
     * itemListView onScroll
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mRefRangeHelper.onScroll(mQuoteListView.getInitialRow(), firstVisibleItem, visibleItemCount, mDataEntry, mOrderQueryServiceAdapter);
    }

    /**
     * onScrollStateChanged
     * params view: itemListView
     * params scrollState: 捲動狀態
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mRefRangeHelper.onScrollChanged(mQuoteListView.getInitialRow(), scrollState, mDataEntry, mOrderQueryServiceAdapter);
    }

    @Override
    public void initActiveRange() {
        // active = registered = 0 ~ 199
        mDataEntry.mActiveStart = 0;
        // The window is fixed at rows 0 to 199, 200 rows, and the service adapter is given
        // mActiveEnd, 199, as its initial count; that adapter must be an OrderQueryView for the
        // cast.
        mDataEntry.mActiveEnd = 199;
        mDefaultActive = new ModeRange(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, ModelConfig.RefMode.ACTIVE);

        logger.info("DaqTradeOrderQueryListViewController setInitRow => row on screen:{}, init ref row: {}", mQuoteListView.getInitialRow(), mDataEntry.mActiveEnd);

        ((OrderQueryView) mBaseQuoteServiceAdapter).setInitCount(mDataEntry.mActiveEnd);
    } // initActiveRange

    @Override
    public QuoteRowAdapter createAdapter() {
        // Created on the first call and returned on every later call.
        if (mOrderQueryQuoteDataAdapter == null) {
            mOrderQueryQuoteDataAdapter = new QuoteInfoRowAdapter(mContext, mTitleId, mCurrentStyleKey, true, true, false);
        }
        return mOrderQueryQuoteDataAdapter;
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        // The size provider reads mDataEntry each time, so after initActiveRange the requester
        // sees min 0 and max 199 without being rebuilt.
        mOrderQueryServiceAdapter = new TradeQueryQuoteRequester(new TradeQuerySizeProvider() {

            @Override
            public int getMinSize() {
                return mDataEntry.mActiveStart;
            }

            @Override
            public int getMaxSize() {
                return mDataEntry.mActiveEnd;
            }
        });

        return mOrderQueryServiceAdapter;
    }


    @Override
    public void onSortChanged(int fid, SortOptions.SortDirection draw) {
        // When sorting is disabled the change is dropped and the parent never sees it.
        if (!mEnableSort) {
            return;
        }

        super.onSortChanged(fid, draw);
    }


    @Override
    public void onLayoutChanged(View action, View anchor, int index, int aindex) {
        // Taps are ignored while a full-screen view is showing.
        if (mIsShowingFullScreen) {
            return;
        }

        mSelectedIndex = index;
        // mTradeEntryAgent must be an OrderQueryAgent; a null row at the index makes the tap do
        // nothing.
        PlainOptions row = (PlainOptions) ((OrderQueryAgent) mTradeEntryAgent).getTradeDataEntry().getItemAt(mSelectedIndex);

        if (row != null) {
            // 40001 opens the modify view, 40005 shows the quote popup, otherwise the detail view is opened
            if (aindex == 40001 && (row.isDetail() || row.isSorted() || row.isRefreshing())) {
                // The listener hears of the modify action before the modify view is built.
                notifyActionListener();
                openModify(index);
            } else if (aindex == 40005) {
                showQuotePopup(anchor, index);
            } else {
                if (row.isEnabled()) {
                    openDetail(index);
                }
            }   // if is enabled
        }
    }

    private void notifyActionListener() {
        // Without a listener the notification is skipped.
        if (mDaqTradeQueryListViewActionListener != null) {
            mDaqTradeQueryListViewActionListener.onRefresh3();
        }
    }

    public void onSelectedAccountLoginStateChanged(LoginState loginState) {
        // Logs the new state and hands it to onLoginStateChanged, the same path switchAccount and
        // onShow use.
        logger.info("DaqTradeOrderQueryListViewController selectedAccountLoginStateChanged: loginState:{}", loginState);
        onLoginStateChanged(loginState);
    }
}
