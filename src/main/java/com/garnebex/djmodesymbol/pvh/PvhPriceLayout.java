/*
 * Places price labels down the side of a FrameLayout for the price-volume chart from a PvhTask's
 * price field list. updatePrices grows the pool of FieldTextView children to the list length,
 * hides surplus ones, sets each label's text, stores the task and calls positionLabels, which
 * spreads the labels evenly over the layout height below a top padding of three volume-bar heights
 * from the theme. positionLabels reads the layout's current height, so it yields meaningful
 * positions only once the layout has been measured. Visibility of the whole layout follows the
 * task's largest volume ratio.
 */
package com.garnebex.djmodesymbol.pvh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodesymbol.SymbolResources;
import com.garnebex.djmodesymbol.pvh.calc.PvhTask;

public class PvhPriceLayout {

    private Context mContext;
    private FrameLayout mLayout;
    /**
     * Last task given to updatePrices; positionLabels reads its price list.
     */
    private PvhTask mPvhResultRunnable = null;
    private int mPriceTextSize = 10;
    private int mPriceTextHeight = 10;
    private int mVolumeBarHeight = 10;
    protected int mPaddingLeft = 0;
    protected int mPaddingTop = 0;
    private int mVolumeBarHeightWithMargin = 10;

    public PvhPriceLayout(Context context, FrameLayout layout) {
        mContext = context;
        mLayout = layout;
        mPriceTextSize = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_price_text_size);
        mPriceTextHeight = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_price_text_height);
        mVolumeBarHeightWithMargin=ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_bar_height);
        mVolumeBarHeight = ThemeManager.getInstance().getDimensionPixels(SymbolResources.DimenRes.dimen_pvh_item_volume_height);
        // Space for three volume bars at the top: with a 12 px bar height, labels start 36 px
        // down.
        mPaddingTop = mVolumeBarHeightWithMargin*3;
    }

    public void updatePrices(PvhTask pvhRunnable) {

        int childCount = mLayout.getChildCount();
        // A null task removes every label view rather than hiding them.
        if (pvhRunnable == null) {
            mLayout.removeAllViews();
            return;
        }

        // set content
        if (pvhRunnable.priceFieldList == null
                || pvhRunnable.priceFieldList.length == 0) {
            mLayout.removeAllViews();
            return;
        }

        int count = pvhRunnable.priceFieldList.length;
        // Children are only added here, never removed; surplus ones from an earlier, longer list
        // stay as invisible children and are reused when the list grows again.
        if (childCount < count) {
            int addCount = count - childCount;
            for (int i = 0; i < addCount; i++) {
                FieldTextView addView = new FieldTextView(mContext);
                addView.setDrawTextShadow(true);
                addView.setHAlignment(Alignment.HorizontalAlignment.RIGHT);
                addView.setVAlignment(Alignment.VerticalAlignment.BOTTOM);
                mLayout.addView(addView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPriceTextHeight));
            }
        } else if (childCount > count) {
            for (int i = count; i < childCount; i++) {
                View child = mLayout.getChildAt(i);
                child.setVisibility(View.INVISIBLE);
            }
        }

        // update text
        for (int i = 0, j = 0; i < count; i++, j++) {
            FieldTextView child = (FieldTextView) mLayout.getChildAt(j);
            child.setField(pvhRunnable.priceFieldList[i].first);
            child.setTextSize(mPriceTextSize);
            child.setUseDefaultMeasureFunction(true);
        }

        mPvhResultRunnable = pvhRunnable;
        positionLabels();
        // A largest volume ratio of exactly zero hides the whole price column even though the
        // labels were just updated.
        if(mPvhResultRunnable.largestVolumeRatio == 0){
            mLayout.setVisibility(View.INVISIBLE);
        }else{
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void positionLabels() {
        // check content
        if (mPvhResultRunnable == null
                || mPvhResultRunnable.priceFieldList == null) {
            return;
        }
        int count = mPvhResultRunnable.priceFieldList.length;
        if (count == 0) {
            return;
        }

        // check layout
        int childCount = mLayout.getChildCount();
        if (childCount == 0) {
            return;
        }
        // Positioning needs one child per price; right after updatePrices this holds because
        // missing children were added.
        if (childCount < count) {
            return;
        }

        int height = mLayout.getHeight();
        int usableHeight = height - mPaddingTop;
        // A single label sits at the middle of the usable area, lifted by one text height: height
        // 300, padding 36 gives usable 264 and y = 36 + 132 - 10 = 158 for a 10 px label.
        if (count == 1) {
            int y = mPaddingTop+usableHeight / 2 - mPriceTextHeight;
            View child = mLayout.getChildAt(0);
            child.setY(y);
            if (y < 0) {
                child.setVisibility(View.INVISIBLE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
        } else {
            // graph computation
            for (int i = 0; i < count; i++) {
                Long value = mPvhResultRunnable.priceFieldList[i].second;

                // The first price goes at the bottom and the last at the top: with 3 labels,
                // usable 264, padding 36 and text height 10, i=0 gives y=290, i=1 gives 158, i=2
                // gives 26.
                double percent = 1 - (double) i / (double) (count - 1);
                int y = (int) (percent * usableHeight)+ mPaddingTop - mPriceTextHeight;
                View child = mLayout.getChildAt(i);
                child.setY(y);
                // A negative y would place the label above the layout's top edge, so that label is
                // hidden instead.
                if (y < 0) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }

            }
        }
    }

}
