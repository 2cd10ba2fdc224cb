/*
 * Supplies the full-screen detail view for one matched-trade entry, replacing the base detail
 * view's layout and building its quote list. setupQuoteList picks a column style group by account
 * type and gives the column schema to the list view. It then creates a MatchQueryQuoteDataAdapter
 * that shares the list view's scroll listener and column info and reads its rows from a
 * MatchDetailDataAdapter. Back presses go to the base view's back handling.
 */
package com.garnebex.djcoreapp.mode.trade.query.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.match.MatchDetailDataAdapter;
import com.garnebex.djcoreapp.mode.trade.query.match.TradeMatchQueryDetailView;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoretrade.schema.SortOptions;

public class DaqTradeMatchQueryDetailView extends TradeMatchQueryDetailView implements BackPressListener {
    public DaqTradeMatchQueryDetailView(Context context) {
        super(context);
    }

    public DaqTradeMatchQueryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqTradeMatchQueryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // The layout is inflated with this view as its parent, so the layout's children become
        // this view's own children.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_daq_trade_query_detail_view, this);
    }

    @Override
    protected void setupQuoteList() {

        TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        FieldTableLoader quoteFieldSchema = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        String titleKey = "TRADEQUERYMATCH_DETAIL";
        // Futures accounts get their own column group; every other account type, including a null
        // one, keeps the general key.
        if (this.mAccountType == AccountType.Future) titleKey = "TRADEQUERYMATCH_FUT_DETAIL";
        // findGroupOrNew gives a group even when the key is missing, and the style named "0" is
        // read from that group.
        PageStyle pageStyle = titleTable.findGroupOrNew(titleKey).getStyle("0");

        this.mQuoteListView.setQuoteListViewEventListener(new QuoteListView.QuoteListViewEventListener() {
            @Override
            public void onSortChanged(int sortColumnFid, SortOptions.SortDirection sortDirection) {

            }

            @Override
            public void onRowCountChanged(int rowCount) {

            }
        });
        String userHeader = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();

        // Columns must be set on the list view before the adapter is built, because the adapter
        // below copies the list view's info and title column info.
        this.mQuoteListView.setColumnData(quoteFieldSchema, userHeader, pageStyle, false);
        this.mQuoteDataAdapter = new MatchQueryQuoteDataAdapter(this.getContext(), "1", true, true, false);

        mQuoteDataAdapter.setMultiLineTitleKey(titleKey);
        // Sharing the list's column scroll listener keeps each row's horizontal scrolling in step
        // with the header columns.
        mQuoteDataAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) this.mQuoteListView.getColumnScrollListener());
        mQuoteDataAdapter.setInfoColumnInfo(this.mQuoteListView.getInfoColumnInfo());
        mQuoteDataAdapter.setTitleColumnInfo(this.mQuoteListView.getTitleColumnInfo());
        this.mMatchDetailDataEntry = new MatchDetailDataAdapter();
        // The data entry is attached before setAdapter, so the list's first layout already has a
        // row source.
        mQuoteDataAdapter.setDataEntry(this.mMatchDetailDataEntry);
        this.mQuoteListView.setAdapter(mQuoteDataAdapter);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller that the press was consumed, so it goes no further in
        // back handling.
        this.onBackClicked();
        return true;
    }
}
