/*
 * A ListView that can report a height of its own: when wrap is on, onMeasure replaces the measured
 * height with mItemHeight times the adapter's count. For example, 12 rows at 40 px measure 480 px,
 * and a missing or empty adapter measures 0. Row height comes from a theme dimension unless
 * setItemHeight overrides it, and every row is assumed to share that height.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;

public class DJPVHListView extends ListView {
    public int mItemHeight = 0;
    public boolean mWrapContent = false;
    protected int mLastItemCount = 0;

    public DJPVHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_height);
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    public void setWrapContent(boolean wrap) {
        mWrapContent = wrap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from super is kept; only the height is replaced, and only when wrap is on.
        if (mWrapContent) {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setMeasuredDimension(getMeasuredWidth(), mItemHeight * getAdapter().getCount());
            } else {
                setMeasuredDimension(getMeasuredWidth(), 0);
            }
        }
    }

    @Override
    public void requestLayout() {
        // Keeps the adapter's last item count; the list lays out again even when it is unchanged,
        // as new data of the same size must still be shown
        if (getAdapter() != null) {
            final int count = getAdapter().getCount();
            mLastItemCount = count;
        }
        super.requestLayout();
    }
}
