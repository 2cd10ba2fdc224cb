/*
 * Works out the pixel layout of the intraday chart from the view's current size and keeps it in
 * the inherited fields that the drawing code reads. refreshChart recomputes the layout only when
 * the view size differs from the cached size, or when the cached frame string measures narrower
 * than the reference text. It returns true only when it has recomputed. Each recompute also builds
 * a new ScrollableDrawer for the strip above the price area and registers it as the chart
 * listener's child touch handler, so touches in that strip reach the new drawer.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.style.DrawModes;
import app.draw.ArrowDrawer;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.DJChartView;

/**
 * To manage intraday with layout manage window views
 */
public class IntradayLayout extends AbsTrendChartDrawer {

    public IntradayLayout(Context context, View view,
                          ChartStyle chartColorStyle,
                          PriceFormatter formatter,
                          ChartEventHandler chartEventHandler,
                          boolean chartEventEnabled,
                          DrawerCallback callback,
                          boolean useDelayQuote,
                          boolean hasTrade,
                          int maxLineNum,
                          MinTickType mintick,
                          StockDetail stockDetail) {
        // Every argument is handed unchanged to the superclass, which owns all the state this
        // class lays out.
        super(context, view, chartColorStyle, formatter, chartEventHandler, chartEventEnabled, callback, useDelayQuote, hasTrade, maxLineNum, mintick, stockDetail);
    }

    @Override
    protected void applyData(Object data) {
        
    }

    @Override
    protected void clearData() {
        
    }

    @Override
    protected boolean updateData(Object data) {
        return false;
    }

    @Override
    protected boolean refreshChart() {
        // The view's current size is compared below with the size cached from the last layout, so
        // the work is skipped on redraws where nothing has changed.
        int totalWidth = mView.getWidth();
        int totalHeight = mView.getHeight();

        int maxLen = (int) mStyler.measureText(mCalculateFramePriceOrVolumeString);
        int defaultLen = (int) mStyler.measureText("");
        if (maxLen < defaultLen || totalWidth != mTotalWidth || totalHeight != mTotalHeight) {

            // The height of a four-digit sample in the info1 text style is used as the height of
            // one label line. It sizes the vertical text offsets and decides how many grid lines
            // fit.
            Rect bound = ArrowDrawer.getOffsetBounds(mStyler.getInfo1(), 0, 0, "0000");
            int unitHeight = bound.height();

            mCalculateFramePriceOrVolumeString = "";
            int correctFixes = (int) mStyler.getTopPadding();

            // The new size is cached, so a later call at the same size returns false unless the
            // text-width check fails.
            mTotalWidth = totalWidth;
            mTotalHeight = totalHeight;

            mTimeMarkLineHeight = 10;
            mTextPaddingY = 3;
            mTimeOffsetX = (int) mStyler.measureText("") / 2;
            // The price band is inset from the rectangle's top and bottom by two text paddings
            // plus one line height. For example, a line height of 12 gives 3*2+12 = 18 px.
            mPriceEndOffsetY = mTextPaddingY * 2 + unitHeight;
            mPriceStartOffsetY =  mTextPaddingY * 2 + unitHeight;
            if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
                mPriceVolumeInterval = 0;
            } else {
                mPriceVolumeInterval = 10;
            }
            mCoordinatePriceRect.left = defaultLen + 10;
            mCoordinatePriceRect.top = 0 + correctFixes;
            mCoordinatePriceRect.right = mTotalWidth - 10;
            // Because top already equals the top padding, this works out to total height minus top
            // padding minus the 10 px time mark line. For example, height 400 and padding 20 give
            // top 20 and bottom 370.
            mCoordinatePriceRect.bottom = (int) (mTotalHeight - correctFixes - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top);

            mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
            mPriceShowEndY = mCoordinatePriceRect.top + mPriceEndOffsetY;
            mPriceShowStartY = mCoordinatePriceRect.bottom - mPriceStartOffsetY;

            // The volume rectangle takes the same bounds as the price rectangle, and its shown
            // range is set to zero height.
            mCoordinateVolumeRect.left = mCoordinatePriceRect.left;
            mCoordinateVolumeRect.top = mCoordinatePriceRect.top;
            mCoordinateVolumeRect.right = mCoordinatePriceRect.right;
            mCoordinateVolumeRect.bottom = mCoordinatePriceRect.bottom;

            mVolumeShowStartY = 0;
            mVolumeShowEndY = 0;

            // The line count is how many label lines fit in the shown price band. With the example
            // above the band runs from 38 to 352, so (352-38)/12 = 26 lines before clamping. The
            // lower bound of 2 is applied last, so it wins even if MAX_LINE_NUM is smaller.
            // IntradayPriceAxis divides by half of this count, which is why it must stay at least
            // 2.
            mMaxLineNum = (mPriceShowStartY - mPriceShowEndY) / unitHeight;
            if (mMaxLineNum > MAX_LINE_NUM) {
                mMaxLineNum = MAX_LINE_NUM;
            }
            if (mMaxLineNum < 2) {
                mMaxLineNum = 2;
            }

            // This strip runs across the price rectangle's width, from y 0 down to the top of the
            // price area.
            Rect drawRect = new Rect(mCoordinatePriceRect.left, 0, mCoordinatePriceRect.right, mCoordinatePriceRect.top);
            // The lookup button is a square whose side is 50 scaled by DensityUtils for the
            // default density.
            int width = (int) DensityUtils.scaleByDensity(50.0F, DisplayMetrics.DENSITY_DEFAULT);
            mLookupButtonRect = new Rect(0, 0, width, width);

            // A fresh drawer is made for the new strip so that its bounds match the new layout.
            mLookupValueDrawer = new ScrollableDrawer((DJChartView) mView, drawRect);
            mChartViewListener.setChildTouchListener(mLookupValueDrawer);

            return true;
        }

        return false;
    }

    @Override
    protected void drawPriceGrid(Canvas canvas) {
        
    }

    @Override
    protected void drawVolumeGrid(Canvas canvas) {
        
    }

    @Override
    protected void drawTimeGrid(Canvas canvas, boolean isShowTitle) {
        
    }

    @Override
    protected void drawTimeAxis(Canvas canvas) {
        
    }

    @Override
    protected void drawCoordinateLabels(Canvas canvas) {
        
    }

    @Override
    protected void drawHighLowMarks(Canvas canvas) {
        
    }

    @Override
    protected boolean processLookup(boolean down, int pointX, int pointY) {
        return false;
    }

}
