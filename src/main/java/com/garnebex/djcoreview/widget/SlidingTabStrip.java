/*
 * Tracks where the view pager stands and repaints the tab row on each change.
 * onViewPagerPageChanged stores the page position and offset, and every setter here calls
 * invalidate, so onDraw reads the latest state. onDraw uses the custom colorizer when one is set
 * and falls back to the built-in SimpleTabColorizer otherwise. It first paints the indicator bar
 * under the selected child, interpolated toward the next child, then one divider line after each
 * child but the last.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout: draws the selected tab's indicator under it (sliding
 * between two tabs while the pager scrolls) and a divider between tabs, in the colours the
 * layout's TabColorizer gives.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    /**
     * A fraction of the strip height that onDraw clamps to 0..1, so on a 48 px strip 0.5 gives a
     * 24 px divider.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;

    /**
     * Starts at zero, and onDraw skips the indicator until a positive height is set.
     */
    private int mSelectedIndicatorHeight;
    private final Paint mSelectedIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final float mDividerHeight = DEFAULT_DIVIDER_HEIGHT;

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips its own onDraw by default, so without this call neither the
        // indicator nor the dividers would be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        mDefaultTabColorizer.setDividerColors(Color.argb(DEFAULT_DIVIDER_COLOR_ALPHA, 0, 0, 0));
        // Converts dips to pixels with truncation, so at density 1.5 the stroke is 1 px.
        mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
    }

    void setSelectedIndicatorHeight(int height) {
        mSelectedIndicatorHeight = height;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /** Used when no TabColorizer is set; the colours repeat over the tabs. */
    void setSelectedIndicatorColors(int... colors) {
        // Clearing the custom colorizer makes onDraw use the default one, which now holds these
        // colours.
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * The pager is at position plus positionOffset of the way to the next page.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The clamped fraction times the height, truncated; a height of 45 with 0.5 gives 22 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer : mDefaultTabColorizer;

        // Skips the indicator when there are no tabs, when the position is past the last tab, or
        // when the height is not positive.
        if (childCount > 0 && mSelectedPosition < childCount && mSelectedIndicatorHeight > 0) {
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // Interpolates only while the pager is part way to a next tab, so on the last tab any
            // offset is ignored.
            if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // The offset is the weight of the next colour: with red 200 now, 100 next and
                    // offset 0.25, red becomes 0.25*100 + 0.75*200 = 175.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Slides each edge linearly: left 0, next left 100 and offset 0.3 give 30.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);
            // The bar fills the bottom mSelectedIndicatorHeight pixels between the interpolated
            // edges.
            canvas.drawRect(left, height - mSelectedIndicatorHeight, right, height, mSelectedIndicatorPaint);
        }

        // Dividers between tabs, centred vertically.
        int separatorTop = (height - dividerHeightPx) / 2;
        // With n tabs this draws n-1 lines at each tab's right edge, and divider colour index i
        // belongs to the gap after tab i.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            mDividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
        }
    }

    /**
     * Mixes the two colours: ratio 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        // Alpha is dropped and each channel is truncated toward zero, so the result is always
        // opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colours repeat by position modulo the array length: with 3 colours, position 4 uses
            // index 1.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            mDividerColors = colors;
        }
    }
}
