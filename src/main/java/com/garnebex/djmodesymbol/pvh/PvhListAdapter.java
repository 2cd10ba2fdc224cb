/*
 * Feeds price-volume rows to an Android list view from the array given to setData, showing it in
 * reverse so the last element fills the first row. getView reuses a recycled row view when offered
 * one, keeping its PvhRowHolder in the view tag, binds the matching PvhRowData and paints even and
 * odd positions with two theme colours read once in the constructor. Every row reports itself as
 * disabled.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhRowData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhListAdapter extends BaseAdapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected Context mContext;
    private static ThemeManager mUITheme = ThemeManager.getInstance();

    protected Object[] mData = null;
    protected boolean mIsCleanData;
    protected double mLargestVolumeRatio = 100.0;

    protected int mColorEven = 0;
    protected int mColorOdd = 0;

    public PvhListAdapter(Context context) {
        super();
        mContext = context;
        mIsCleanData = true;
        mColorEven = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_list_item_bg_even);
        mColorOdd = ThemeManager.getInstance().getColor(SymbolResources.ColorRes.color_pvh_list_item_bg_odd);
    }

    /**
     * Keeps the array reference only; setData itself does not call notifyDataSetChanged, while
     * setCleanData does.
     */
    public void setData(Object[] data, double largestVolumeRatio) {
        mData = data;
        mLargestVolumeRatio = largestVolumeRatio;
    }

    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        if (mData == null) {
            return 0;
        }
        // Reversed lookup: with five items, position 0 reads index 4 and position 4 reads index 0;
        // a position outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return mData[mData.length - position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PvhRowHolder row;
        // The row is inflated without attaching to the parent so the list adds it itself; the
        // holder goes into the tag so a reused view skips the findViewById lookups.
        if (null == v) {
            v = LayoutInflater.from(mContext)
                    .inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_view_item, parent, false);
            row = new PvhRowHolder(v);
            v.setTag(row);
        } else {
            row = (PvhRowHolder) v.getTag();
        }
        if (null != mData) {
            PvhRowData bar = (PvhRowData) mData[mData.length - position - 1];
            // For a null entry bind is not called, so the row keeps whatever it showed before.
            if (null != bar) {
                row.bind(bar);
            }
        }

        // Striping follows display position, not array index, so colours alternate top to bottom
        // whatever the data order.
        if ((position % 2) == 0) {
            v.setBackgroundColor(mColorEven);
        } else {
            v.setBackgroundColor(mColorOdd);
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes rows non-clickable and unselectable.
        return false;
    }

    public void setCleanData(boolean cleanData) {
        mIsCleanData = cleanData;
        // Makes the list request every visible row again through getView.
        super.notifyDataSetChanged();
    }
}
