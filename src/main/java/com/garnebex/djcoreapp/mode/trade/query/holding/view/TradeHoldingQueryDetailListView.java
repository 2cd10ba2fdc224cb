/*
 * Drives a holding-detail list built on the futures holding controller. Sorting is ignored until
 * it is enabled. Row layout events run row actions on the main thread or open a detail popup.
 * showDetailPopup reads the clicked row's offset entry and its "canDetail" field, and only the
 * value 1 opens a full-screen detail view through the mode host; the view's back callback closes
 * it.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoreapp.mode.trade.query.holding.TradeHoldingQueryDetailView;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.holding.view.HoldingTradeDataAdapter;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingQueryFutListViewController;

public class TradeHoldingQueryDetailListView extends TradeHoldingQueryFutListViewController {

    /**
     * Set to false at the start of showDetailPopup, true when the row allows detail, and false
     * again when the popup's back action runs.
     */
    private boolean mIsDetailViewPopup;
    private TradeQueryListener mTradeQueryListViewActionListener;
    /**
     * Starts false, so every sort change is ignored until setEnableSort(true).
     */
    private boolean mEnableSort;

    public TradeHoldingQueryDetailListView(Context mContext, QuoteListView quoteListView, String frame,
                                           TitleTableManager titleTables, FieldTableLoader idleFieldTable) {
        super(mContext, quoteListView, frame, titleTables, idleFieldTable);
        mUsePopSortDialog = true;
    }

    public void setSwipeRefreshEnabled(boolean mEnable) {
        mQuoteListView.setEnableSwipeRefresh(mEnable);
    }

    public void setEnableSort(boolean mEnableSort) {
        this.mEnableSort = mEnableSort;
    }

    public boolean isDetailViewPopup() {
        return mIsDetailViewPopup;
    }

    public void changeGroup(TradeQueryListener listener){
        this.mTradeQueryListViewActionListener = listener;
    }

    @Override
    public QuoteRowAdapter createAdapter() {
        // The listener is read once, here; a later changeGroup call does not update this adapter.
        HoldingQuoteAdapter adapter = new HoldingQuoteAdapter(mContext, mCurrentStyleKey, true, true, true);
        adapter.setNotifyDataSetChangedListener(mTradeQueryListViewActionListener);
        mDataAdapter = adapter;
        mDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        return mDataAdapter;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The scroll position is reset every time the list is shown.
        mQuoteListView.resetScrollPositions();
    }

    /**
     * The listed styles post a runnable to the main thread, and style 40301 also calls the
     * listener's onRefresh3 first; any other style opens the detail popup at once.
     */
    @Override
    public void onLayoutChanged(View layout, View target, int rowIndex, int layoutStyle) {
        switch (layoutStyle) {
            case 40303:
                MainThread.post(new ItemAnchorRunnable(rowIndex, target));
                break;
            case 40304:
                MainThread.post(new ItemAnchorRunnable(rowIndex, target));
                break;

            case 40301:
                if(null != mTradeQueryListViewActionListener){
                    mTradeQueryListViewActionListener.onRefresh3();
                }
                MainThread.post(new ItemRunnable(rowIndex));
                break;

            case 40307:
                MainThread.post(new ItemRunnable(rowIndex));
                break;

            default:
                showDetailPopup(rowIndex);
                break;
        }
    }

    @Override
    public void onSortChanged(int fid,
                              SortOptions.SortDirection convertedDirection) {
        if(!mEnableSort) {
            return;
        }
        super.onSortChanged(fid, convertedDirection);
    }

    /**
     * Returns the shared entry agent; nothing is cleared.
     */
    public HoldingTradeDataAdapter resetData(){
        return mTradeEntryAgent;
    }

    protected void showDetailPopup(int rowIndex){

        // Nothing happens without a selected account or an entry from the agent.
        if(null == this.mSelectedAccount) return;

        OffsetView<OffsetQueryParam> entry = mTradeEntryAgent.getTradeDataEntry();
        if(null == entry) return;

        mIsDetailViewPopup = false;
        String txNo = null;

        OffsetSummaryView row = (OffsetSummaryView) mTradeEntryAgent.getRow(rowIndex);
        if (row != null && row.getOffsetEntry() != null) {
            // Prefixing "" turns the row id of the holding into a string.
            txNo = "" + row.getOffsetEntry().rid;

            int canDetail = 0;
            Field field = row.getFieldBySchemaName("canDetail");
            // A missing field or a value that cannot be parsed counts as 0. For example, "1"
            // allows the popup, and "0" or "x" does not.
            canDetail = field == null ? 0 : DjHelper.parseIntOr(field.value, 0);

            mIsDetailViewPopup = canDetail == 1;
        }

        if(mIsDetailViewPopup){
            // The popup also needs a non-empty row id from the row's offset entry.
            if(DjHelper.isNullOrEmpty(txNo)) return;

            DaqTradeHoldingQueryDetailView hqOverseaDetailView = new DaqTradeHoldingQueryDetailView(mContext);
            hqOverseaDetailView.setTradeEntryAgent(mTradeEntryAgent);
            hqOverseaDetailView.setTradeHoldingQueryDetailViewListener(new TradeHoldingQueryDetailView.OnDetailBackListener() {
                @Override
                public void onBack() {
                    mModeHost.onModeWindowNotify(this,
                            ModeAction.EndFullScreenPopupView,
                            null, null);
                    mIsDetailViewPopup = false;
                }
            });

            // The holding query is loaded before the mode host is asked to show the view full
            // screen.
            hqOverseaDetailView.loadHoldingQuery(mSelectedAccount.getAccType(), entry, txNo);

            mModeHost.onModeWindowNotify(this,
                    ModeAction.StartFullScreenPopupView,
                    null, hqOverseaDetailView);
        }
    }

    public void isReady() {
        mQueryServiceAdapter.getSortDirection();
    }
}
