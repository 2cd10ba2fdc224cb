/*
 * Lays out volume scale labels under the price-volume chart from a PvhTask's volume list.
 * updateVolumes shows or hides the layout, inflates one text label per volume the first time it
 * has no children, sets each label's text and then calls layoutVolumeLabels, which gives the
 * labels widths that grow step by step across the layout. Widths are recomputed only when the
 * layout width differs from the last width used, and that remembered width is reset to zero
 * whenever the list is missing or empty.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhTask;

public class PvhVolumeLayout {
    private Context mContext;
    private FrameLayout mLayout;

    /**
     * Width used at the last relayout; zero makes the next layoutVolumeLabels run once the layout
     * has a width.
     */
    private int mLastLayoutWidth = 0;

    public PvhVolumeLayout(Context context, FrameLayout layout) {
        mContext = context;
        mLayout = layout;
    }

    public void updateVolumes(PvhTask  pvhTask) {

        // set content
        if (pvhTask == null
                || pvhTask.volumeList == null) {
            mLastLayoutWidth = 0;
            mLayout.setVisibility(View.INVISIBLE);
            return;
        }

        int count = pvhTask.volumeList.length;
        if (count == 0) {
            mLastLayoutWidth = 0;
            mLayout.setVisibility(View.INVISIBLE);
            return;
        }

        mLayout.setVisibility(View.VISIBLE);
        // create new layout
        int childCount = mLayout.getChildCount();
        // Labels are created only when none exist; later calls update only as many as both the
        // child count and the list allow.
        if (childCount == 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < pvhTask.volumeList.length; i++) {
                // Inflating with attachToRoot true adds each label straight into mLayout.
                inflater.inflate(SymbolResources.LayoutRes.layout_mode_symbol_pvh_view_volume_bottom_text, mLayout, true);
            }
            childCount = mLayout.getChildCount();
        }

        // update text
        for (int i = 0; i < childCount && i < count; i++) {
            TextView child = (TextView) mLayout.getChildAt(i);
            child.setText(pvhTask.volumeList[i].first);
        }

        layoutVolumeLabels();
    }

    protected void layoutVolumeLabels() {
        int childCount = mLayout.getChildCount();
        if (childCount == 0) {
            // nothing to do
            return;
        }

        // Also returns while an unmeasured layout has width 0 and the remembered width is 0.
        if (mLayout.getWidth() == mLastLayoutWidth) {
            // nothing to do
            return;
        }
        mLastLayoutWidth = mLayout.getWidth();

        int width0 = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_list_view_left_margin);
        View child0 = mLayout.getChildAt(0);
        FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams) child0.getLayoutParams();
        // The first label spans twice the left margin.
        lp0.width = width0 * 2;
        child0.setLayoutParams(lp0);

        // Integer step: with width 600, margin 40 and a divider of 4, (600 - 40) / 4 = 140, times
        // 2 gives 280.
        int width = (mLayout.getWidth() - width0) / DJPVHVolumeListView.mVolumeDivider * 2;

        for (int i = 1; i < childCount; i++) {
            View child = mLayout.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Label i gets width (step * i + margin) * 2, so with step 280 and margin 40 label 1
            // is 640 wide and label 2 is 1200.
            lp.width = (width * i + width0) * 2;
            child.setLayoutParams(lp);
        }
    }
}
