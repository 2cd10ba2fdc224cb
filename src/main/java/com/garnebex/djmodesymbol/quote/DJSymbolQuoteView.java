/*
 * Shows a quote summary as a vertical table of rows, each row holding a fixed number of
 * label/value cells filled by a QuoteSummaryAdapter. The constructor loads a field schema limited
 * to the summary FID list and inflates the layout. Callers then call createAdapter, pass the FIDs
 * to show with setFIDList, feed quote tables with updateQuote and setEtfNetWorthQuote, and call
 * refresh to build or rebind the row views. A cap on visible rows set with setVisibleRowCount is
 * applied again after every refresh.
 */
package com.garnebex.djmodesymbol.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcoretrade.schema.FidIndexMap;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJSymbolQuoteView extends FrameLayout {

    protected final static int DEFAULT_NUM_COLUMN = 3;

    /**
     * -1 means no cap, so every row stays visible.
     */
    protected int mVisibleRowCount;
    /**
     * Read only in createAdapter, so changing it after the adapter exists does not change the
     * adapter's column count.
     */
    protected int mNumColumn;

    protected View mRefreshProgress;

    protected LinearLayout mQuoteTableView;
    protected QuoteSummaryAdapter mAdapter;

    protected FidIndexMap mQuoteSchema;
    protected Integer[] mRevIndexList;

    public DJSymbolQuoteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initDefaults();
        initQuoteSchema();
        initViews();
    }

    private void initDefaults() {
        mNumColumn = DEFAULT_NUM_COLUMN;
        mVisibleRowCount = -1;
    }

    private void initQuoteSchema() {
        mQuoteSchema = new FidIndexMap();
        // The loader comes from a shared object store; if none is registered, the schema map is
        // left unloaded.
        FieldTableLoader loader = (FieldTableLoader)AppObjectStore.get(DataTableType.QuoteFieldSchema);
        if (loader != null) {
            mQuoteSchema.load(loader, SummaryQuoteConfig.summaryQuoteFIDList);
        }

    }
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_quote_summary_view, this);

        mRefreshProgress = findViewById(SymbolResources.IdRes.id_symbol_quote_refresh_progress);
        mQuoteTableView = findViewById(SymbolResources.IdRes.id_symbol_quote_table);
    }

    public void setNumColumn(int numColumn) {
        this.mNumColumn = numColumn;
    }

    /**
     * Stores the cap even when the table view is missing, so updateRows can apply it later. A
     * negative count, or one at least the current row count, shows every row. Otherwise the first
     * numRow rows are shown and the rest set GONE: five rows with numRow 2 leaves rows 0 and 1
     * visible and hides rows 2 to 4.
     */
    public void setVisibleRowCount(int numRow) {
        this.mVisibleRowCount = numRow;
        if (mQuoteTableView == null) {
            return;
        }

        if (numRow < 0 || numRow >= mQuoteTableView.getChildCount()) {
            for(int i = 0; i < mQuoteTableView.getChildCount(); i++) {
                View child = mQuoteTableView.getChildAt(i);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        int i;
        for(i = 0; i < mVisibleRowCount; i++) {
            View child = mQuoteTableView.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
        }
        for(i = mVisibleRowCount; i < mQuoteTableView.getChildCount(); i++) {
            View child = mQuoteTableView.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshing(boolean bRefreshing) {
        if (bRefreshing) {
            mRefreshProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the layout, so the views around it do not
            // shift.
            mRefreshProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run before updateQuote or setEtfNetWorthQuote, which use the adapter without a null
     * check; the empty start array gives zero rows until setFIDList is called.
     */
    public void createAdapter() {
        mAdapter = new QuoteSummaryAdapter(getContext(), SymbolResources.LayoutRes.layout_mode_symbol_quote_summary_view_item,
                mNumColumn, mQuoteSchema, new Integer[0]);
    }

    public void updateQuote(QuoteTable quoteTable) {
        mAdapter.setQuoteData(quoteTable);
    }

    public void setEtfNetWorthQuote(QuoteTable quoteTable) {
        mAdapter.setEtfNetWorthData(quoteTable);
    }

    public void setFIDList(int[] FIDList) {
        if (mAdapter != null) {
            mAdapter.setFIDList(FIDList);
        }
    }

    public void refresh(boolean bClearData) {
        if (null == mAdapter) {
            return;
        }

        if (bClearData) {
            mAdapter.clearQuoteData();
        }

        updateRows();
    }

    private void updateRows() {
        if (mAdapter.getCount() == 0) {
            mQuoteTableView.setVisibility(View.GONE);
        } else {
            mQuoteTableView.setVisibility(View.VISIBLE);
        }

        //check row count
        if (mQuoteTableView.getChildCount() != mAdapter.getCount()) {
            // When the row count changes, every row is dropped and rebuilt; otherwise existing
            // children are reused in place by index.
            mQuoteTableView.removeAllViews();
        }

        // getChildAt returns null past the last child, so missing rows are inflated and appended
        // in order before being bound.
        for(int i = 0; i < mAdapter.getCount(); i++) {
            View child = mQuoteTableView.getChildAt(i);
            if (child == null) {
                child = mAdapter.newView(mQuoteTableView);
                mQuoteTableView.addView(child);
            }
            mAdapter.getView(i, child, mQuoteTableView);
        }
        // Rebuilt rows start visible, so the cap is applied again.
        setVisibleRowCount(mVisibleRowCount);
    }

    public int getRowCount() {
        if (mAdapter == null) {
            return 0;
        }

        return mAdapter.getCount();
    }
}
