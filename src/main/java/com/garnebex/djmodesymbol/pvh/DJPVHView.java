/*
 * Shows a symbol's price–volume table, using either a DJPVHListView or a RecyclerView, whichever
 * the inflated layout holds under the table id. setSymbolKey clears the rows when the key changes
 * and asks PvhCalculator for a calculation, and the calculator reports back through onResult.
 * onResult drops results that belong to no key or to another symbol, pushes the rows into
 * whichever adapter exists, scrolls once to the current price after the first complete load, and
 * hides the progress view. mISymbolKey and mIsFirstUpdate are shared by these paths and reset
 * together by setSymbolKey and clearData. hasSignificantData answers whether the symbol has price
 * rows or any non-zero quote field from a fixed set.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhCalculator;
import com.garnebex.djmodesymbol.pvh.calc.PvhCallback;
import com.garnebex.djmodesymbol.pvh.calc.PvhTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJPVHView extends LinearLayout implements PvhCallback {
    protected static final float MULTIPLE_FONT_HEIGHT = 1.2F;
    private static final Logger logger = LoggerFactory.getLogger(DJPVHView.class);
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected boolean mPvhUpdate = false;
    /**
     * Stays true until a result triggers the scroll to the current price; reset on symbol change
     * and by clearData.
     */
    protected boolean mIsFirstUpdate = true;

    protected String mSymbolID = "";
    protected SymbolKey mISymbolKey = null;

    /**
     * Depending on the layout's table type, exactly one of mPVHTableListView and
     * mPVHTableRecyclerView is set, or neither, and all adapter code checks for null.
     */
    protected View mPVHTable;
    protected DJPVHListView mPVHTableListView;
    protected RecyclerView mPVHTableRecyclerView;
    protected ViewGroup mRefreshProgress;
    protected NoDataView mNoDataView;
    protected ViewGroup mPVHTableViewHolder;

    protected ViewGroup mPVHViewHeader;
    protected TextView mHeaderItem1;
    protected TextView mHeaderItem2;
    protected TextView mHeaderItem3;

    protected PvhListAdapter mListViewAdapter;
    protected PvhRecyclerAdapter mRecyclerViewAdapter;

    //RecyclerView
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * With a null animator the RecyclerView runs no item animations, so the full-range change
     * notification in onResult redraws rows without animating them.
     */
    protected RecyclerView.ItemAnimator mItemAnimator = null;

    /**
     * Runs the calculations; this view registers as its result callback in setupAdapters.
     */
    protected PvhCalculator mDataWrapper = new PvhCalculator();

    /**
     * Last position and centring offset computed by scrollToCurrentPrice.
     */
    protected int mCurrentPricePosition = -1;
    protected int mTopY = -1;

    protected boolean mShowBestPriceOnly = false;

    protected boolean mReplaceHeaderTimeToModeName = false;

    public DJPVHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before setupAdapters, because adapters are created only for the table
        // view that initViews found.
        setOrientation(VERTICAL);

        initViews();
        setupAdapters();
    }

    /**
     * Stores the flag and forwards it to the calculator.
     */
    public void setShowBestPriceOnly(boolean isShow) {
        mShowBestPriceOnly = isShow;
        if (mDataWrapper != null) {
            mDataWrapper.setShowBestPriceOnly(mShowBestPriceOnly);
        }
    }

    /**
     * Also sends the current best-price flag, since setShowBestPriceOnly may not have been called
     * yet.
     */
    private void setupAdapters() {
        mDataWrapper.setPvhDataUpdateFinish(this);
        mDataWrapper.setShowBestPriceOnly(mShowBestPriceOnly);

        if (mPVHTableRecyclerView != null) {
            mRecyclerViewAdapter = new PvhRecyclerAdapter(getContext());
            mRecyclerViewAdapter.setHasStableIds(true);
            mLayoutManager = new LinearLayoutManager(getContext());
            mPVHTableRecyclerView.setLayoutManager(mLayoutManager);

            mPVHTableRecyclerView.setAdapter(mRecyclerViewAdapter);
            mPVHTableRecyclerView.setItemAnimator(mItemAnimator);
            mPVHTableRecyclerView.setHasFixedSize(true);
            mPVHTableRecyclerView.setItemViewCacheSize(10);
            mPVHTableRecyclerView.setDrawingCacheEnabled(true);
            mPVHTableRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
            mPVHTableRecyclerView.setNestedScrollingEnabled(false);
        }
        if (mPVHTableListView != null) {
            mListViewAdapter = new PvhListAdapter(getContext());
            mPVHTableListView.setAdapter(mListViewAdapter);
        }
    }

    /**
     * The table's concrete type is checked with instanceof, so the layout decides which adapter
     * path is used.
     */
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_view, this);

        //Table
        mPVHTable = this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table);
        if (mPVHTable instanceof DJPVHListView)
            mPVHTableListView = (DJPVHListView) mPVHTable;
        if (mPVHTable instanceof RecyclerView)
            mPVHTableRecyclerView = (RecyclerView) mPVHTable;

        mRefreshProgress = (ViewGroup) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_refresh_progress);
        mNoDataView = (NoDataView) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_list_nodata_view);
        mPVHTableViewHolder = (ViewGroup) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table_holder);

        //Header
        mPVHViewHeader = (ViewGroup) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table_header);
        mHeaderItem1 = (TextView) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table_header_item1);
        mHeaderItem2 = (TextView) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table_header_item2);
        mHeaderItem3 = (TextView) this.findViewById(SymbolResources.IdRes.id_mode_symbol_pvh_table_header_item3);

        updateHeaderTitles();
    }

    /**
     * Uses the first three entries of one of two string arrays, chosen by
     * mReplaceHeaderTimeToModeName; an array with fewer than three entries throws here.
     */
    protected void updateHeaderTitles() {
        String[] headers;

        if (mReplaceHeaderTimeToModeName) {
            headers = getContext().getResources().getStringArray(SymbolResources.ArrayRes.string_array_pvh_headers_title_pvh);
        } else {
            headers = getContext().getResources().getStringArray(SymbolResources.ArrayRes.string_array_pvh_headers_title_price);
        }
        String header1 = headers[0];
        String header2 = headers[1];
        String header3 = headers[2];

        setHeaderTexts(header1, header2, header3);
    }

    /**
     * GONE also frees the header's space in the layout, while setRefreshVisible uses INVISIBLE and
     * keeps its space.
     */
    public void setShowHeader(boolean show) {
        if (!show)
            mPVHViewHeader.setVisibility(GONE);
        else
            mPVHViewHeader.setVisibility(VISIBLE);
    }

    public void setReplaceHeaderTimeToModeName(boolean replace) {
        mReplaceHeaderTimeToModeName = replace;
        updateHeaderTitles();
    }

    private void setHeaderTexts(String header1, String header2, String header3) {
        if (mHeaderItem1 == null || mHeaderItem2 == null || mHeaderItem3 == null) {
            return;
        }

        mHeaderItem1.setText(header1);
        mHeaderItem2.setText(header2);
        mHeaderItem3.setText(header3);
    }

    public void setRefreshVisible(boolean vis) {
        if (vis) {
            mRefreshProgress.setVisibility(VISIBLE);
        } else {
            mRefreshProgress.setVisibility(INVISIBLE);
        }
    }

    /**
     * Every PvhData taken from the key is closed before returning, and only the row count is kept.
     */
    public boolean hasSymbolPriceData() {
        if (mISymbolKey == null) {
            return false;
        }
        PvhData iPvhData = mISymbolKey.getPvhData();
        int count = iPvhData.getList().size();
        mISymbolKey.closePvhData(iPvhData);
        return count > 0;
    }

    /**
     * Null or empty, as judged by DjHelper.isEmpty, or the exact string "0" count as absent, so
     * "0.00" counts as non-zero.
     */
    protected boolean hasNonZeroField(final MarketData quoteData, final int field) {
        final String val = (String) quoteData.getValue(field);
        if (DjHelper.isEmpty(val)) {
            return false;
        }
        if (val.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if price rows exist; otherwise it checks four groups of five quote field ids in
     * order and returns at the first non-zero one.
     */
    public boolean hasSignificantData() {
        if (mISymbolKey == null) {
            return false;
        }
        if (hasSymbolPriceData()) {
            return true;
        }
        MarketData quoteData = mISymbolKey.getMarketData();
        if (quoteData == null) {
            return false;
        }
        // Refreshes the snapshot from the key before the fields are checked.
        mISymbolKey.updateQuote(quoteData);

        if (hasNonZeroField(quoteData, 17)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 18)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 19)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 20)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 21)) {
            return true;
        }

        if (hasNonZeroField(quoteData, 231)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 232)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 233)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 234)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 235)) {
            return true;
        }

        if (hasNonZeroField(quoteData, 27)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 28)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 29)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 30)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 31)) {
            return true;
        }

        if (hasNonZeroField(quoteData, 241)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 242)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 243)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 244)) {
            return true;
        }
        if (hasNonZeroField(quoteData, 245)) {
            return true;
        }

        return false;
    }

    /**
     * Keys are compared by identity: the same object keeps its rows and scroll state, while a new
     * one clears them. A calculation is requested on every call with a non-null key; a null key
     * clears the rows and requests nothing.
     */
    public void setSymbolKey(SymbolKey symbolKey) {
        if (symbolKey != mISymbolKey) {
            clearData();
            mPvhUpdate = false;
            mIsFirstUpdate = true;
            mISymbolKey = symbolKey;
        }
        if (symbolKey != null)
            mDataWrapper.requestCalculation(symbolKey);
    }

    /**
     * Both adapters are given null data with a ratio of 0 and fully notified, and the no-data view
     * is hidden.
     */
    public void clearData() {
        mPvhUpdate = false;
        mIsFirstUpdate = true;
        mNoDataView.setVisibility(INVISIBLE);
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setData(null, 0);
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.setData(null, 0);
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Results for a symbol other than the current key are dropped, so a late result after a symbol
     * switch cannot overwrite the new rows.
     */
    @Override
    public void onResult(PvhTask task) {
        if (mISymbolKey == null) {
            return;
        }
        if (!mISymbolKey.isSameSymbol(task.mSymbolID)) {
            return;
        }
        if (mRecyclerViewAdapter != null) {
            int count = mRecyclerViewAdapter.getItemCount();
            mRecyclerViewAdapter.setData(task.result, task.largestVolumeRatio);
            int newCount = mRecyclerViewAdapter.getItemCount();
            // The notifications follow the count change: 8 to 12 rows inserts 4 at position 8, 12
            // to 8 rows removes 4 from position 8, and then every remaining row from 0 is marked
            // changed.
            if (count != newCount) {
                if (count < newCount) {
                    mRecyclerViewAdapter.notifyItemRangeInserted(count, mRecyclerViewAdapter.getItemCount() - count);
                } else {
                    mRecyclerViewAdapter.notifyItemRangeRemoved(mRecyclerViewAdapter.getItemCount(), count - mRecyclerViewAdapter.getItemCount());
                }
            }
            mRecyclerViewAdapter.notifyItemRangeChanged(0, mRecyclerViewAdapter.getItemCount());
        }

        // The list adapter only receives the data and has its clean flag cleared; no notify call
        // is made on it here.
        if (mListViewAdapter != null) {
            mListViewAdapter.setData(task.result, task.largestVolumeRatio);
            mListViewAdapter.setCleanData(false);
        }

        // All three conditions must hold; until they do, mIsFirstUpdate stays true and a later
        // result can still trigger the scroll. An index of 0 never scrolls.
        if (mIsFirstUpdate && task.allPvhDownload && task.currentPriceIndex > 0) {
            scrollToCurrentPrice(task.currentPriceIndex);
            mIsFirstUpdate = false;
        }

        // The progress view is hidden on every accepted result.
        setRefreshVisible(false);

        if (task != null && task.result != null) {
            int size = task.result.length;
        }
    }

    /**
     * Only the ListView path scrolls, and with no laid-out children it returns at once; the caller
     * still clears mIsFirstUpdate, so no retry follows.
     */
    private void scrollToCurrentPrice(int currentPricePosition) {
        if (mPVHTableListView != null) {
            if (mPVHTableListView.getChildCount() == 0) {
                return;
            }
            final int listHeight = mPVHTableListView.getHeight();
            // Uses the second child's height when there is more than one child, otherwise the
            // first child's height.
            final int itemViewHeight = mPVHTableListView.getChildAt(mPVHTableListView.getChildCount() > 1 ? 1 : 0).getHeight();
            mCurrentPricePosition = currentPricePosition;

            // Offset that centres one row: a 600 px list with 40 px rows gives 300 - 20 = 280.
            mTopY = listHeight / 2 - itemViewHeight / 2;

            // Rows from the current price to the end of the list. With 50 rows and index 45: 5 *
            // 40 + 280 = 480, which is not above 600, so setSelection(45). With index 20: 30 * 40
            // + 280 = 1480 > 600, so setSelectionFromTop(20, 280) centres the row.
            int realPosition = mListViewAdapter.getCount() - currentPricePosition;

            if (itemViewHeight * realPosition + mTopY > listHeight) {
                mPVHTableListView.setSelectionFromTop(currentPricePosition, mTopY);
            } else {
                mPVHTableListView.setSelection(currentPricePosition);
            }
        }
    }
}
