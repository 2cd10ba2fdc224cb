/*
 * Detail view listing the matched rows of one group. setData stores the match view, group id and
 * account type, then waits for the list's first finished layout. At that point setupQuoteList
 * builds the columns and adapter, and requestDetailQuery registers this view for results and
 * issues a detail query. Results fill a MatchDetailDataAdapter, and errors appear in a dialog.
 * Going back drops the pending layout callback, detaches from the match view and notifies the
 * listener.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.PageStyle;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.response.DetailsResult;
import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.ordermatch.view.OrderMatchQuoteAdapter;

public class TradeMatchQueryDetailView extends LinearLayout implements ResultListener {

    protected ViewGroup mBackContainer;
    protected QuoteListView mQuoteListView;
    protected String mGroupID;
    protected AccountType mAccountType;
    protected MatchView mMatchQueryEntry;
    protected TradeMatchQueryDetailViewListener mTradeMatchQueryDetailViewListener;
    protected OrderMatchQuoteAdapter mQuoteDataAdapter;
    protected MatchDetailDataAdapter mMatchDetailDataEntry;

    public TradeMatchQueryDetailView(Context context) {
        this(context, null);
    }

    public TradeMatchQueryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeMatchQueryDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated before initViews, whose findViewById lookups need the children.
        inflateLayout();
        initViews();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_trade_query_detail_view, this);
    }

    private void initViews() {

        setOrientation(VERTICAL);

        mBackContainer = (ViewGroup) findViewById(AppResources.IdRes.id_trade_query_detail_back);
        mQuoteListView = (QuoteListView) findViewById(AppResources.IdRes.id_trade_query_detail_listview);

        mBackContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

    }

    protected void onBackClicked() {
        // This removes a layout callback that has not yet fired, so a pending setData cannot start
        // a query after leaving.
        mQuoteListView.setOnLayoutListener(null);
        clearMatchQueryEntry();
        if (mTradeMatchQueryDetailViewListener != null) {
            mTradeMatchQueryDetailViewListener.onBack();
        }

    }

    public void setTradeMatchQueryDetailViewListener(TradeMatchQueryDetailViewListener listener) {
        mTradeMatchQueryDetailViewListener = listener;
    }

    public void setData(AccountType accountType, MatchView matchEntry, String recId) {
        // A null entry is ignored and the previous state kept.
        if (matchEntry == null) {
            return;
        }
        mMatchQueryEntry = matchEntry;
        mGroupID = recId;
        mAccountType = accountType;

        // An empty group id or a null account type leaves the values stored but schedules no
        // query.
        if (mMatchQueryEntry == null || DjHelper.isNullOrEmpty(mGroupID) || mAccountType == null) {

            return;
        }

        // Setup waits until the list has laid out, and the callback removes itself so it runs once
        // per setData.
        mQuoteListView.setOnLayoutListener(new QuoteListView.OnLayoutListener() {
            @Override
            public void onLayoutFinished() {
                mQuoteListView.setOnLayoutListener(null);
                TradeMatchQueryDetailView.this.setupQuoteList();
                TradeMatchQueryDetailView.this.requestDetailQuery();
            }
        });

    }

    public void clearMatchQueryEntry() {
        if (mMatchQueryEntry != null) {
            // Passing null here undoes the addEntry(this) registration from requestDetailQuery.
            mMatchQueryEntry.addEntry(null);
        }
        mMatchQueryEntry = null;
    }

    protected void setupQuoteList() {

        TitleTableManager manager = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        FieldTableLoader fieldTableLoader = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);

        String titleKey;
        // Futures accounts use their own detail title group; every other account type shares the
        // general one.
        if (mAccountType == AccountType.Future) {
            titleKey = "TRADEQUERYMATCH_FUT_DETAIL";
        } else {
            titleKey = "TRADEQUERYMATCH_DETAIL";
        }
        PageStyle pageStyle = manager.findGroupOrNew(titleKey).getStyle("0");

        // Sort and row-count events are accepted but ignored here.
        mQuoteListView.setQuoteListViewEventListener(new QuoteListView.QuoteListViewEventListener() {
            @Override
            public void onSortChanged(int col, SortOptions.SortDirection dir) {

            }

            @Override
            public void onRowCountChanged(int total) {

            }
        });
        mQuoteListView.setColumnData(fieldTableLoader, AppContextHolder.getAppBuildInfo().getLanguage().toString(), pageStyle, false);

        mQuoteDataAdapter = new OrderMatchQuoteAdapter(getContext(), "1", true, true, false);
        mQuoteDataAdapter.setMultiLineTitleKey(titleKey);
        // The adapter shares the list view's horizontal scroll listener and column info so rows
        // scroll and line up with the headers.
        mQuoteDataAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) mQuoteListView.getColumnScrollListener());
        mQuoteDataAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
        mQuoteDataAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());


        // Each setup creates a new data adapter, so rows from an earlier group are not shown.
        mMatchDetailDataEntry = new MatchDetailDataAdapter();
        mQuoteDataAdapter.setDataEntry(mMatchDetailDataEntry);

        mQuoteListView.setAdapter(mQuoteDataAdapter);
    }

    protected void requestDetailQuery() {
        mQuoteListView.setLoadingVisibility(true);
        // This view registers before setItem so it receives the result of this query.
        mMatchQueryEntry.addEntry(this);
        MatchQueryParam param = (MatchQueryParam) mMatchQueryEntry.getItem();
        // The current query param is changed in place to request detail rows for this group with a
        // refresh.
        param.rid = mGroupID;
        param.refresh = true;
        param.queryDetail = true;

        mMatchQueryEntry.setItem(param, -1);
    }

    @Override
    public void onSuccess(ServiceRef entry, DetailsResult rtndata) {
        mQuoteListView.setLoadingVisibility(false);
        mMatchDetailDataEntry.setDetails(rtndata);
        mQuoteDataAdapter.notifyDataSetChanged();
        // The no-data view shows when the count is zero. Because setDetails ignores null, the
        // count reflects the last non-null result.
        mQuoteListView.setNoDataViewVisibility(mMatchDetailDataEntry.getCount() == 0);
    }

    @Override
    public void onFailure(ServiceRef entry, String error) {
        // On failure the list keeps its previous rows and the error text is shown in a dialog.
        mQuoteListView.setLoadingVisibility(false);

        IconMessageDialog dialog = new IconMessageDialog(getContext());
        dialog.setMessage(error);
        dialog.apply();
    }


    /**
     * Callback for the back button, fired after the view has detached from the match query.
     */
    public interface TradeMatchQueryDetailViewListener {
        void onBack();
    }

}
