/*
 * Shows the detail rows of a single order in a quote list, filled by an OrderDetailPage presenter
 * and an EntryAdapter row source that the base class obtains through the create* factory methods.
 * initialize() wires them together. It creates one OrderQueryAgent, which acts as the row source's
 * entry agent, the presenter's query controller and the row adapter's data entry. It also builds a
 * query keyed by the order's rid. setSelectedAccount and setOrderQueryRow must be called before
 * initialize(), which reads both fields.
 */
package com.garnebex.djmodeordermatch.orderquery.detail2;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcoreview.trade.view.EntryAdapter;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.view.quote.QuoteRowAdapter;
import com.garnebex.djcoreview.view.quote.SymbolInfoListener;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainRidQueryParam;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryDetailAdapter;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderDetailPage;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;

public class OrderDetailView extends QuoteBaseView
{
    protected OrderQueryAgent mTradeEntryAgent;
    protected OrderQueryDetailAdapter mOrderDeatailDataAdapter;

    private EntryAdapter          mDataEntry;
    private OrderDetailPage       mOrderDetailServiceAdapter;
    private TradeAccount mSelectedAccount;
    private PlainOptions mOrderQueryRow;
    private PlainRidQueryParam mOrderDetailQueryParam;

    private static final int FIELD_PADDING = 1;

    public OrderDetailView(Context context, QuoteListView quoteListView, String styleKey, String varTitleTable, String quoteInfoTable, TitleTableManager titleTableManager, FieldTableLoader fieldTableLoader) {
        super(context, quoteListView, styleKey, varTitleTable, quoteInfoTable, titleTableManager, fieldTableLoader);
    }

    public void setSelectedAccount(TradeAccount account){
        this.mSelectedAccount = account;
    }

    public void setOrderQueryRow(PlainOptions row){
        this.mOrderQueryRow = row;
    }

    /**
     * Returns the presenter itself, which is null until createServiceAdapter() has run, so callers
     * can test it for readiness.
     */
    public OrderDetailPage isReady()
    {
        return mOrderDetailServiceAdapter;
    }

    @Override
    protected void initColumns()
    {
        // Both list settings are applied before super.initColumns() runs, so the base column setup
        // runs with every column on one page and the padding already set.
        mQuoteListView.setAllColumnsInOnePage(true, new int[]{40065, 40066, 40067});
        mQuoteListView.setFieldPadding(FIELD_PADDING);
        super.initColumns();
    }


    @Override
    public void initialize()
    {
        super.initialize();

        // mDataEntry and mOrderDetailServiceAdapter are set only by createDataEntry() and
        // createServiceAdapter(), so both must have run by this point or these calls throw
        // NullPointerException.
        mTradeEntryAgent = new OrderQueryAgent();
        mDataEntry.setEntryAgent(mTradeEntryAgent);

        mOrderDetailQueryParam = new PlainRidQueryParam();
        // The order's rid becomes a decimal string, for example rid 1234 gives "1234". A null
        // mOrderQueryRow throws here.
        mOrderDetailQueryParam.mRID = String.format("%d",mOrderQueryRow.getOrder().rid);
        mOrderDetailQueryParam.mSortParam.mFID = 40010;
        // Rows are ordered by field 40010 with no sort direction applied.
        mOrderDetailQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;

        mOrderDetailServiceAdapter.setOrderDetailQueryParam(mOrderDetailQueryParam);
        mOrderDetailServiceAdapter.setTradeQueryController(mTradeEntryAgent);
        mOrderDetailServiceAdapter.setTradeAccount5(mSelectedAccount);
        // The cast picks the String overload. The detail query is keyed by the rid set above, so
        // no symbol is passed.
        mOrderDetailServiceAdapter.onSymbolChanged((String) null);
    }

    @Override
    public QuoteBasePresenter createServiceAdapter() {
        mOrderDetailServiceAdapter = new OrderDetailPage();
        return mOrderDetailServiceAdapter;
    }

    @Override
    public PagedRowSource createDataEntry() {
        mDataEntry = new EntryAdapter();
        return mDataEntry;
    }

    @Override
    public void requestQuote()
    {
        // The loading indicator is shown first, and the refresh of the visible rows follows.
        mQuoteListView.setLoadingVisibility(true);
        mQuoteWrapper.refreshActiveRange();
    }

    @Override
    public QuoteRowAdapter createAdapter()
    {
        // Built only once. It captures mTradeEntryAgent as it is at that moment, which is still
        // null if this runs before initialize().
        if (mOrderDeatailDataAdapter == null){
            mOrderDeatailDataAdapter = new OrderQueryDetailAdapter(mContext, mCurrentStyleKey, true, true, true);
            mOrderDeatailDataAdapter.setTradeDataEntry(mTradeEntryAgent);
            mOrderDeatailDataAdapter.setRowMode(1);
        }
        return mOrderDeatailDataAdapter;
    }

    @Override
    public SymbolInfoListener createQuoteListener()
    {
        // This view registers no symbol-info listener.
        return null;
    }

    @Override
    public int getModelMode()
    {
        return 0;
    }
}
