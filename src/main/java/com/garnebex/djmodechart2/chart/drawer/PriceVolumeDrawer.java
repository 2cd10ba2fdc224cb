/*
 * Lays out a chart frame for the trend-chart base class and otherwise supplies inert defaults.
 * refreshChartDataState holds the only logic. It measures the view and the label text, skips the
 * work when nothing changed, and otherwise recomputes the price and volume rectangles, label
 * offsets and line count in fields the base class reads. Each relayout also builds a
 * ScrollableDrawer over the strip above the price area and registers it as the view's child touch
 * listener, replacing the earlier one. The data, lookup and drawing hooks return fixed values or
 * do nothing.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import app.draw.ArrowDrawer;
import app.chart.style.DrawModes;

import java.util.HashMap;

public class PriceVolumeDrawer extends AbsTrendChartDrawer {
    public PriceVolumeDrawer(
            Context context,
            View chartView,
            ChartStyle chartStyle,
            ChartSettings chartSettings,
            PriceFormatter priceFormatter,
            ChartStateListener stateListener,
            boolean needCurrencyToken,
            AbsTrendChartDrawer.AbsTrendChartDrawerCallBack drawerCallBack,
            boolean isWarrant,
            boolean isIntraChart,
            int trendHeight,
            MinTickType minTickType,
            StockDetail stockDetail,
            SubChartDataSet subChartDataSet,
            ChartVisibilityState subChartVisibilityState,
            boolean needShowIndicator,
            TradeDay tradeDay,
            boolean nightChartData,
            ChartDataAgentWrapperInterface chartDataAgentWrapper) {
        super(context, chartView, chartStyle, chartSettings, priceFormatter, stateListener, needCurrencyToken, drawerCallBack, isWarrant, isIntraChart, trendHeight, minTickType,
                stockDetail, subChartDataSet, subChartVisibilityState, needShowIndicator, tradeDay, nightChartData, chartDataAgentWrapper);
    }

    @Override
    protected boolean refreshChartDataState() {
        int width = (int) mStyler.measureText(mCalculateFramePriceOrVolumeString);
        int width2 = (int) mStyler.measureText("");
        int newTotalWidth = mView.getWidth();
        int newTotalHeight = mView.getHeight();
        // Relayout is skipped only when the cached label string measures at least as wide as the
        // empty string and the view size is unchanged. After a relayout the cache is reset to the
        // empty string, so the widths match and later calls return false until the size changes.
        if (width2 <= width && newTotalWidth == mTotalWidth
                && newTotalHeight == mTotalHeight) {
            return false;
        }
        int fontHeight = 0;
        // Font height comes from the bounds of a four-digit sample in the info1 style and sets
        // both the label gutters and the line spacing used for mMaxLineNum.
        Rect pricePadding = ArrowDrawer.getOffsetBounds(mStyler.getInfo1(), 0, 0, "0000");
        fontHeight = pricePadding.height();
        int framePadding = (int) mStyler.getTopPadding();
        mCalculateFramePriceOrVolumeString = "";
        mTotalWidth = newTotalWidth;
        mTotalHeight = newTotalHeight;
        mTimeMarkLineHeight = 10;
        mTextPaddingY = 3;
        mTimeOffsetX = (int) mStyler.measureText("") / 2;
        mPriceEndOffsetY = fontHeight + mTextPaddingY * 2;
        mPriceStartOffsetY = fontHeight + mTextPaddingY * 2;
        if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
            mPriceVolumeInterval = 0;
        } else {
            mPriceVolumeInterval = 10;
        }
        mCoordinatePriceRect.left = width2 + 10;
        mCoordinatePriceRect.top = framePadding + 0;
        mCoordinatePriceRect.right = mTotalWidth - 10;
        // With a 400 px tall view, top padding 20 and font height 12, top is 20 and bottom is 400
        // - 20 - 10 - 20 + 20 = 370. The shown price band runs from 38 to 352, and 314 / 12 gives
        // 26 lines, then held to MAX_LINE_NUM if that is smaller.
        mCoordinatePriceRect.bottom = (int) (mTotalHeight - framePadding - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top);
        mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
        mPriceShowEndY = mCoordinatePriceRect.top + mPriceEndOffsetY;
        mPriceShowStartY = mCoordinatePriceRect.bottom - mPriceStartOffsetY;
        // Volume shares the price frame exactly, and its show range is zeroed.
        mCoordinateVolumeRect.left = mCoordinatePriceRect.left;
        mCoordinateVolumeRect.top = mCoordinatePriceRect.top;
        mCoordinateVolumeRect.right = mCoordinatePriceRect.right;
        mCoordinateVolumeRect.bottom = mCoordinatePriceRect.bottom;
        mVolumeShowStartY = 0;
        mVolumeShowEndY = 0;
        mMaxLineNum = (mPriceShowStartY - mPriceShowEndY) / fontHeight;
        // The floor of 2 is applied after the cap, so a view shorter than two text lines still
        // gets two. A zero font height would make the integer division above throw.
        if (mMaxLineNum > MAX_LINE_NUM) {
            mMaxLineNum = MAX_LINE_NUM;
        }
        if (mMaxLineNum < 2) {
            mMaxLineNum = 2;
        }

        //Create drawRect
        Rect topRect = new Rect(mCoordinatePriceRect.left, 0, mCoordinatePriceRect.right, mCoordinatePriceRect.top);
        // 50 units scaled against medium density give the side of a square lookup button at the
        // top-left corner.
        int buttonSize = (int)DensityUtils.scaleByDensity(50.0F, DisplayMetrics.DENSITY_MEDIUM);
        mLookupButtonRect = new Rect(0,0,buttonSize,buttonSize);

        //Create content contentDrawer
        mLookupValueDrawer = new ScrollableDrawer((DJChartView) mView, topRect);
        mChartViewListener.setChildTouchListener(mLookupValueDrawer);

        return true;
    }

    @Override
    protected boolean applyBasicData(Object object) {
        return false;
    }

    /**
     * Lookup never engages: handleLookup reports false and findLookupIndex returns -1 for any
     * touch.
     */
    @Override
    protected boolean handleLookup(boolean needOn, int x, int y) {
        return false;
    }

    @Override
    protected int findLookupIndex(boolean isTouchEvent, int x, int y) {
        return -1;
    }

    @Override
    protected void drawGridLabels(Canvas canvas) {

    }

    @Override
    protected void drawCoordinateGrid(Canvas canvas) {

    }

    @Override
    protected void drawGridLines(Canvas canvas, boolean drawTimePriceLine) {

    }

    @Override
    protected void drawTimeAxis(Canvas canvas) {

    }

    @Override
    protected void applyChartData(Object object) {

    }

    /**
     * The base class gets a fixed price range of 0 to 0, a data count of -1 and a volume maximum
     * of 1 from this drawer, since applyChartData stores nothing.
     */
    @Override
    protected double getMinPriceValue() {
        return 0;
    }

    @Override
    protected double getMaxPriceValue() {
        return 0;
    }

    @Override
    protected int getDataCount() {
        return -1;
    }

    @Override
    protected double getMaxVolumeValue() {
        return 1;
    }

    @Override
    protected void fillTimePointMap(Object object, HashMap<Integer, Point> outputTimePointMap){

    }

    @Override
    protected void initChartViews() {

    }

    @Override
    protected void drawHighLowMarks(Canvas canvas) {

    }

    @Override
    protected void drawCoordinateLabels(Canvas canvas) {

    }

    @Override
    protected void clearDataState() {

    }
}
