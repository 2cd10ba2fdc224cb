/*
 * Vertical view that shows the detail rows of one holding group. loadHoldingQuery records the
 * OffsetView, group ID and account type, then waits for the quote list's next layout.
 * setupQuoteList then builds the columns and adapters, and requestHoldingDetail registers this
 * view as the OffsetView's listener and submits a detail query. onSuccess or onFailure ends the
 * loading state. The back button detaches the view from the OffsetView and notifies the
 * OnDetailBackListener.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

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
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.holding.view.HoldingQuoteAdapter;
import com.garnebex.djmodeordermatch.holding.view.HoldingTradeDataAdapter;

public class TradeHoldingQueryDetailView extends LinearLayout implements ResultListener {
    /* UI */
    protected ViewGroup mBackContainer;
    protected QuoteListView mQuoteListView;

    /* Parents UI Adapter */
    protected HoldingTradeDataAdapter mTradeEntryAgent;

    /* Listener */
    protected OnDetailBackListener mTradeHoldingQueryDetailViewListener;

    /* Entry && Data */
    protected HoldingQuoteAdapter mQuoteDataAdapter;
    protected HoldingDetailAdapter mHoldingDetailDataEntry;

    /**
     * This is the query source the view listens to while a load is active. On back, a null entry
     * is installed on it and the reference is dropped.
     */
    protected OffsetView mHoldingQueryEntry;

    protected String mGroupID;
    protected AccountType mAccountType;

    public TradeHoldingQueryDetailView(Context context) {
        this(context, null);
    }

    public TradeHoldingQueryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeHoldingQueryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setupViews();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_trade_query_detail_view, this);
    }

    protected void setupViews() {
        setOrientation(LinearLayout.VERTICAL);

        mBackContainer = (ViewGroup)findViewById(AppResources.IdRes.id_trade_query_detail_back);
        mQuoteListView = (QuoteListView)findViewById(AppResources.IdRes.id_trade_query_detail_listview);

        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onBackClicked(); }
        });
    }

    protected void onBackClicked() {
        // The pending layout listener is removed first, so a layout after going back cannot start
        // a query.
        mQuoteListView.setOnLayoutListener(null);
        clearHoldingQueryEntry();
        if (null != mTradeHoldingQueryDetailViewListener) {
            mTradeHoldingQueryDetailViewListener.onBack();
        }
    }

    /**************************************************************************************************
     * Add Field Agent
     **************************************************************************************************/
    public void setTradeEntryAgent(HoldingTradeDataAdapter agent) {
        // Each quote adapter built in setupQuoteList receives this agent, so it must be set before
        // the load's layout pass runs.
        mTradeEntryAgent = agent;
    }

    public void setTradeHoldingQueryDetailViewListener(OnDetailBackListener listener) {
        mTradeHoldingQueryDetailViewListener = listener;
    }

    /**************************************************************************************************
     * Integration Operation Method
     **************************************************************************************************/
    public void loadHoldingQuery(AccountType accountType, OffsetView entry, String rid) {
        // A null entry is ignored and leaves the previous query, group and account in place.
        if (null == entry)
            return;

        mHoldingQueryEntry = entry;
        mGroupID = rid;
        mAccountType = accountType;

        // With an empty group ID or no account type, the values are stored but nothing loads.
        // Otherwise the work waits for the list's next layout, and the listener removes itself, so
        // one call starts at most one query.
        if (null != mHoldingQueryEntry && !DjHelper.isNullOrEmpty(mGroupID) && null != mAccountType) {
            mQuoteListView.setOnLayoutListener(new QuoteListView.OnLayoutListener() {
                @Override
                public void onLayoutFinished() {
                    mQuoteListView.setOnLayoutListener(null);
                    setupQuoteList();
                    requestHoldingDetail();
                }
            });
        }
    }

    public void clearHoldingQueryEntry() {
        // Installing a null entry detaches this view before the reference is dropped. Calling this
        // twice does no further work.
        if (null != mHoldingQueryEntry)
            mHoldingQueryEntry.addEntry(null);

        mHoldingQueryEntry = null;
    }

    /**************************************************************************************************
     * QuoteList Setup Method
     **************************************************************************************************/
    protected void setupQuoteList() {
        TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        FieldTableLoader table = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        // Columns use style 0 of the HOLDING_FUT_DETAIL title-table group, obtained through
        // findGroupOrNew.
        PageStyle style = titleTable.findGroupOrNew("HOLDING_FUT_DETAIL").getStyle("0");

        // The listener is installed with empty handlers, so sort and row-count changes do nothing
        // here.
        mQuoteListView.setQuoteListViewEventListener(new QuoteListView.QuoteListViewEventListener() {
            @Override
            public void onSortChanged(int col, SortOptions.SortDirection direction) {
            }
            @Override
            public void onRowCountChanged(int rowCount) {
            }
        });

        // The app's user log info, as a string, is passed along with the field schema and style to
        // set up the columns.
        String userId = AppContextHolder.getAppBuildInfo().getAppUserLogInfo().toString();
        mQuoteListView.setColumnData(table, userId, style, false);

        // The adapter takes the list's column scroll listener and its info and title column info,
        // so the rows follow the list's column layout.
        mQuoteDataAdapter = createQuoteDataAdapter();
        mQuoteDataAdapter.setTradeQueryEntryAgent(mTradeEntryAgent);
        mQuoteDataAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) mQuoteListView.getColumnScrollListener());
        mQuoteDataAdapter.setInfoColumnInfo(mQuoteListView.getInfoColumnInfo());
        mQuoteDataAdapter.setTitleColumnInfo(mQuoteListView.getTitleColumnInfo());

        // A fresh detail entry on every setup means rows from a previously shown group are not
        // carried over.
        mHoldingDetailDataEntry = createHoldingDetailEntry();
        mQuoteDataAdapter.setDataEntry(mHoldingDetailDataEntry);

        mQuoteListView.setAdapter(mQuoteDataAdapter);
    }

    protected HoldingQuoteAdapter createQuoteDataAdapter() {
        return new HoldingQuoteAdapter(getContext(), "0", true, true, false);
    }

    protected HoldingDetailAdapter createHoldingDetailEntry() {
        return new HoldingDetailAdapter();
    }

    /**************************************************************************************************
     * Excute
     **************************************************************************************************/
    protected void requestHoldingDetail() {
        mQuoteListView.setLoadingVisibility(true);
        // This view is registered before setItem, so the result of this request comes back through
        // onSuccess or onFailure.
        mHoldingQueryEntry.addEntry(this);
        // The entry's current parameter is changed in place: the group ID is set and the refresh
        // and detail flags are turned on. It is then passed back with index -1.
        OffsetQueryParam param = (OffsetQueryParam) mHoldingQueryEntry.getItem();
        param.mRid = mGroupID;
        param.mRefresh = true;
        param.mQueryDetail = true;
        mHoldingQueryEntry.setItem(param, -1);
    }

    /**************************************************************************************************
     * Excute Result Method
     **************************************************************************************************/
    @Override
    public void onSuccess(ServiceRef ref, DetailsResult result) {
        mQuoteListView.setLoadingVisibility(false);
        // setDetails ignores a null result, so the list then keeps its previous rows. The
        // empty-state view shows when the detail count is zero.
        mHoldingDetailDataEntry.setDetails(result);
        mQuoteDataAdapter.notifyDataSetChanged();
        mQuoteListView.setNoDataViewVisibility(mHoldingDetailDataEntry.getCount() == 0);
    }

    @Override
    public void onFailure(ServiceRef ref, String message) {
        // Loading is hidden and the message is shown in a dialog. Rows already in the list stay
        // unchanged.
        mQuoteListView.setLoadingVisibility(false);
        IconMessageDialog dialog = new IconMessageDialog(getContext());
        dialog.setMessage(message);
        dialog.apply();
    }

    /**************************************************************************************************
     * Listener
     **************************************************************************************************/
    public interface OnDetailBackListener {
        /**
         * The owner implements this to leave the detail view. It is called after the layout
         * listener and the query entry have been cleared.
         */
        void onBack();
    }
}
