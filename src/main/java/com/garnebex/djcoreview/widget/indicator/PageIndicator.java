/*
 * Draws a row of dot ImageViews, one per page, and marks the dot at mCurrentPosition as selected
 * so its selector drawable shows the active state. setPageCount rebuilds the dots and tags each
 * one with its Integer index. setCurrentItem and onClick find dots through that tag, unselect the
 * old dot and select the new one. Only a dot click reaches OnPageChangeListener; setCurrentItem
 * moves the selection silently.
 */
package com.garnebex.djcoreview.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * <p>一個方便指出位於ViewPager位置的圓點導覽。</p>
 */
public class PageIndicator extends LinearLayout implements View.OnClickListener
{

    /**
     * Called with the zero-based index of a tapped dot, and only when it differs from the current
     * one.
     */
    public interface OnPageChangeListener {

        void onPageSelected(int position);

    }

    /**
     * Zero-based index of the selected dot, also used as the tag that finds it.
     */
    private int mCurrentPosition;
    private int mPageCount;
    private OnPageChangeListener mOnPageChangeListener;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public int getCurrentItem() {
        return mCurrentPosition;
    }

    private void initView() {
        // Starts at 1, so after setPageCount(3) the second dot is selected, while with a single
        // page no dot matches and none is selected.
        mCurrentPosition = 1;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    public void setPageCount(int count) {
        if (this.getChildCount() != 0) {
            this.removeAllViews();
        }
        mPageCount = count;
        // size is both the square dot size and its margins, so dots sit one size apart with that
        // much space around the row.
        int size = (int) ThemeManager.getInstance().getDimension(ResourceIds.DimenIds.page_indicator_default_normal_size);

        for (int i = 0; i < mPageCount; i++) {

            ImageView imageView = new ImageView(getContext());
            imageView.setClickable(true);
            imageView.setBackgroundResource(ResourceIds.DrawableRes.selector_default_page_indicator);
            // findViewWithTag matches this boxed Integer, so findViewWithTag(2) finds the third
            // dot.
            imageView.setTag(i);
            imageView.setOnClickListener(this);

            LayoutParams layoutParams = new LayoutParams(
                    size,
                    size);
            // Only the first dot gets a left margin; each right margin supplies the gap to the
            // next dot.
            layoutParams.setMargins(
                    i == 0 ? size : 0,
                    size,
                    size,
                    size);
            this.addView(
                    imageView,
                    layoutParams);
        }

        ImageView currentView = (ImageView) findViewWithTag(mCurrentPosition);
        if (currentView != null) {
            currentView.setSelected(true);
        }
    }

    public void setCurrentItem(int position) {
        // Indexes at or past the page count are ignored, e.g. with 4 pages position 4 changes
        // nothing.
        if (position > mPageCount - 1) {
            return;
        }
        ImageView previousView = (ImageView) findViewWithTag(mCurrentPosition);
        if (previousView != null) {
            previousView.setSelected(false);
        }
        mCurrentPosition = position;
        ImageView currentView = (ImageView) findViewWithTag(mCurrentPosition);
        if (currentView != null) {
            currentView.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (mCurrentPosition != position) {
            ImageView previousView = (ImageView) findViewWithTag(mCurrentPosition);
            if (previousView != null) {
                previousView.setSelected(false);
            }
            mCurrentPosition = position;
            ((ImageView) findViewWithTag(mCurrentPosition)).setSelected(true);

            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(mCurrentPosition);
            }
        }
    }


}
