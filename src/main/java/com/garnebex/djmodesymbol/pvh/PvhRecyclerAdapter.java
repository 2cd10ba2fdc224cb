/*
 * RecyclerView counterpart of the list adapter: shows the array from setData in reverse, one
 * PvhRowData per row, with alternating theme background colours. createHolder inflates the row
 * layout and parks a PvhRowHolder in the view's tag; bindHolder reads that holder back, passes it
 * the largest volume ratio from setData and binds the row data. Because the adapter uses the raw
 * RecyclerView.Adapter type, onBindViewHolder casts each holder to PvhViewHolder, so only holders
 * made by createHolder can be bound.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhRowData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhRecyclerAdapter extends RecyclerView.Adapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected int mResourceId;
    protected Context mContext = null;
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected double mLargestVolumeRatio = 100.0;
    protected Object[] mData = null;
    protected boolean mIsCleanData;
    protected int mColorEven = 0;
    protected int mColorOdd = 0;

    public PvhRecyclerAdapter(Context context) {
        super();
        mContext = context;
        // Protected field, so a subclass can swap the row layout that createHolder inflates.
        mResourceId = SymbolResources.LayoutRes.layout_mode_symbol_pvh_view_item;
        mIsCleanData = true;
        mColorEven = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_list_item_bg_even);
        mColorOdd = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_list_item_bg_odd);
    }

    /**
     * Stores the array reference only; no notify call is made here.
     */
    public void setData(Object[] data, double largestVolumeRatio) {
        mData = data;
        mLargestVolumeRatio = largestVolumeRatio;
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        return mData.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PvhViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PvhViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(mResourceId, parent, false);
        // The row holder lives in the view's tag, not in PvhViewHolder; bindHolder fetches it from
        // there.
        v.setTag(new PvhRowHolder(v));
        return new PvhViewHolder(v);
    }

    public void bindHolder(PvhViewHolder pvhViewHolder, int position) {
        if (mData != null) {
            // Reverse indexing: position 0 reads the last array element, position length-1 reads
            // the first.
            PvhRowData recyclePvhBarData = (PvhRowData) mData[mData.length - position - 1];
            if (recyclePvhBarData != null) {
                PvhRowHolder row;
                row = (PvhRowHolder) pvhViewHolder.mView.getTag();
                // Set before bind, because bind reads this value to choose between the row's own
                // bar ratios and an all-zero bar.
                row.setLargestVolumeRatio(mLargestVolumeRatio);
                row.bind(recyclePvhBarData);
            }
        }

        // Striping follows adapter position, so even rows get mColorEven whichever element they
        // show.
        if ((position % 2) == 0) {
            pvhViewHolder.mView.setBackgroundColor(mColorEven);
        } else {
            pvhViewHolder.mView.setBackgroundColor(mColorOdd);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so they change whenever rows shift.
        return position;
    }

    //view holder
    public static class PvhViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public PvhViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}
