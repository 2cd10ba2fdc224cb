/*
 * Turns indicator line values from the chart data agent into screen points and draws each enabled
 * line as a stroked path. recalculate clears the stored positions and builds one ValuePointStore
 * per line over every data index via calculatePositions. That method pairs each valid value with
 * the x of its time and the y of its price, so the list index equals the line id. drawContent then
 * walks the parameter's drawing sequence and hands each enabled line to drawLine. All work happens
 * only when mIsSupport is set; reset and release empty the stored positions, so nothing draws
 * until recalculate runs again.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.chart.ChartSettings;
import d.a.b.a.layout.XPosition;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.model.UsedDataType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore.Trend;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LineIndicator extends AbstractIndicatorDrawer {
    private static final Logger logger = LoggerFactory.getLogger(LineIndicator.class);


    protected static Point EmptyPoint = new Point();

    /**
     * One point store per line id, filled in line order by recalculate; drawContent looks stores
     * up by line id, so that order must hold.
     */
    protected ArrayList<ValuePointStore> mIndicatorPositions;

    public LineIndicator(ChartSettings charSettings, boolean isSupport) {
        super(charSettings, isSupport);
        mIndicatorPositions = new ArrayList<ValuePointStore>();
    }

    @Override
    public void reset() {
        super.reset();

        this.mIndicatorPositions.clear();
    }

    @Override
    public boolean hasDrawableContent() {
        boolean hasDrawableContent = false;

        // Without support the result is always false.
        if (mIsSupport) {
            // INVALID_VALUE also means not found yet, so the first valid value becomes both the
            // max and the min.
            double maxValue = DataConstants.INVALID_VALUE;
            double minValue = DataConstants.INVALID_VALUE;
            int numberOfLines = mParam.getLineCount();

            for (int lineId = 0; lineId < numberOfLines; lineId++) {
                if (mParam.isLineEnable(lineId)) {
                    // calculate values from index by range size
                    int start = this.mStartIndex;
                    // Scans backward from mStartIndex over mRangeSize points, clamped at index 0:
                    // start 10 with range 4 visits 10, 9, 8, 7, and start 2 with range 5 visits 2,
                    // 1, 0.
                    int end = this.mStartIndex - this.mRangeSize + 1;
                    if (end < 0) {
                        end = 0;
                    }

                    for (int i = start; i >= end; i--) {
                        double v = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), lineId, i);

                        if (v != DataConstants.INVALID_VALUE) {
                            if ((v > maxValue) || (maxValue == DataConstants.INVALID_VALUE)) {
                                maxValue = v;
                            }

                            if ((v < minValue) || (minValue == DataConstants.INVALID_VALUE)) {
                                minValue = v;
                            }
                        }
                    }
                }
            }

            boolean hasUpper = false, hasLower = false;

            // The maximum is tested with isPriceInRange and the minimum with isHighInRange.
            // Content counts as drawable if either passes; with no valid value at all, both stay
            // false.
            if (maxValue != DataConstants.INVALID_VALUE) {
                hasUpper = mPricePosition.isPriceInRange(maxValue);
            }

            if (minValue != DataConstants.INVALID_VALUE) {
                hasLower = mPricePosition.isHighInRange(minValue);
            }

            if (hasUpper || hasLower) {
                hasDrawableContent = true;
            }

        }

        return hasDrawableContent;
    }

    @Override
    public void recalculate() {
        if (mIsSupport) {
            this.mIndicatorPositions.clear();

            int lineCount = mParam.getLineCount();
            int max2 = 0;

            // max2 is the last index of the data list for the chart's data type; a type outside
            // these four leaves it 0.
            if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                max2 = mTick55DataList.size() - 1;
            } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                max2 = mTick60DataList.size() - 1;
            } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                max2 = mTick62DataList.size() - 1;
            } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                max2 = mRefProductDataList.size() - 1;
            }

            // An empty list gives -1, which is clamped to 0 so index 0 is still tried;
            // calculatePositions then returns because the list is too short.
            if (max2 < 0) {
                max2 = 0;
            }

            // A store is added for every line, enabled or not, so mIndicatorPositions.get(lineId)
            // in drawContent reaches the right line.
            for (int lineId = 0; lineId < lineCount; lineId++) {
                ValuePointStore valuePointSet = new ValuePointStore();
                this.calculatePositions(valuePointSet, lineId, 0, max2);
                this.mIndicatorPositions.add(valuePointSet);
            }
        }
    }

    @Override
    public void release() {
        this.mIndicatorPositions.clear();
    }


    /**
     * Width in dp by which the reference-product line runs past its final close; dpToPx converts
     * it for the device.
     */
    protected float LAST_POINT_LINE_EXTEND_WIDTH = 3.0f;

    //#region **--- calculate points & draw content -------------------------------------------**

    protected void calculatePositions(ValuePointStore valuePointSet, int lineId, int start, int end) {
        double value = DataConstants.INVALID_VALUE;
        double preValue = DataConstants.INVALID_VALUE;
        // Seeds for the previous bar's high and low. With ordinary positive prices the first bar
        // beats both, so it adds all of open, high, low and close.
        double preHighValue = -1;
        double preLowValue = 999999999;
        boolean bLineOfRefChart = false; // 是否為指標圖
        if (mChart.getMid() == TickIndicator.RefProduct.getMid()) {
            bLineOfRefChart = true;
        }

        // When the chart cannot show data after the last minute tick, points later than the
        // intraday data's time span are skipped below.
        boolean bShowAfterLastMinTick = mChart.canShowAfterLastMinTick();

        TimeOfDay toIntradayStart = null;
        TimeOfDay toIntradayEnd = null;
        int nSpanTime = 0;

        for (int i = start; i <= end; i++) {
            // Each index is read from the agent for this indicator's MID and line; an invalid
            // value adds no point and leaves preValue unchanged.
            value = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), lineId, i);

            if (value != DataConstants.INVALID_VALUE) {
                TimeOfDay timeValue = null;
                // 資料不足或不支援的資料類型時結束
                if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                    // A list shorter than the index, or an unsupported data type, stops the whole
                    // line here and keeps the points already added.
                    if (mTick55DataList.size() <= i)
                        return;
                    timeValue = mTick55DataList.get(i).getTimeValue();
                } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                    if (mTick60DataList.size() <= i)
                        return;
                    timeValue = mTick60DataList.get(i).getTimeValue();
                } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                    if (mTick62DataList.size() <= i)
                        return;
                    timeValue = mTick62DataList.get(i).getTimeValue();
                } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                    if (mRefProductDataList.size() <= i)
                        return;
                    timeValue = mRefProductDataList.get(i).getTimeValue();
                } else {
                    return;
                }

                if (!bShowAfterLastMinTick == true) {
                    if (mChartIntradayData != null && mChartIntradayData.getTotal() > 0 && mChartIntradayData.getItem(mChartIntradayData.getTotal() - 1) != null) {
                        // 取得盤中資料的起訖時間
                        if (toIntradayStart == null || toIntradayEnd == null) {
                            // Computed once per call from the first and last intraday items. A
                            // session from 22:00 (1320 min) to 05:00 (300 min) gives 300 - 1320 =
                            // -1020, plus 1440 = 420 minutes.
                            toIntradayStart = mChartIntradayData.getItem(0).mTimeValue;
                            toIntradayEnd = mChartIntradayData.getItem(mChartIntradayData.getTotal() - 1).mTimeValue;
                            nSpanTime = toIntradayEnd.getTotalMinutes() - toIntradayStart.getTotalMinutes();
                            if (nSpanTime < 0)
                                nSpanTime += 24 * 60;
                        }
                        TimeOfDay todItem = null;
                        if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                            if (mTick55DataList.size() <= i)
                                return;
                            todItem = mTick55DataList.get(i).getTimeValue();
                        } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                            if (mTick60DataList.size() <= i)
                                return;
                            todItem = mTick60DataList.get(i).getTimeValue();
                        } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                            if (mTick62DataList.size() <= i)
                                return;
                            todItem = mTick62DataList.get(i).getTimeValue();
                        } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                            if (mRefProductDataList.size() <= i)
                                return;
                            todItem = mRefProductDataList.get(i).getTimeValue();
                        }

                        // Minutes from the intraday start, wrapped past midnight the same way. An
                        // item at 06:00 (360) in that session gives 360 - 1320 + 1440 = 480, which
                        // is over 420, so it is skipped.
                        int nCurrTime = todItem.getTotalMinutes() - toIntradayStart.getTotalMinutes();
                        if (nCurrTime < 0)
                            nCurrTime += 24 * 60;

                        if (nCurrTime > nSpanTime) { // 超過盤中資料的時間範圍則略過
                            continue;
                        }
                    }
                }

                if (timeValue == null) {
                    if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                        if (mTick55DataList.size() <= i)
                            return;
                        timeValue = mTick55DataList.get(i).getTimeValue();
                    } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                        if (mTick60DataList.size() <= i)
                            return;
                        timeValue = mTick60DataList.get(i).getTimeValue();
                    } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                        if (mTick62DataList.size() <= i)
                            return;
                        timeValue = mTick62DataList.get(i).getTimeValue();
                    } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                        if (mRefProductDataList.size() <= i)
                            return;
                        timeValue = mRefProductDataList.get(i).getTimeValue();
                    }
                }

                if (null != timeValue) {
                    // x follows the item's time; y comes from the price position below.
                    XPosition xposition = mTimeRangePosition.getPosition(timeValue, false, false);

                    // Reference-product lines append several vertical points per bar, while other
                    // lines store one point together with its data index.
                    if (bLineOfRefChart) {
                        // 補上一段垂直線
                        ChartDataPoint dataPoint = mRefProductDataList.get(i);

                        double preCloseData = dataPoint.getBasePreClose();
                        double preCloseRealData = dataPoint.getPreClose();
                        double open = dataPoint.getOpen();
                        double high = dataPoint.getHigh();
                        double low = dataPoint.getLow();
                        double close = dataPoint.getClose();
                        Trend curPointTrend = getPointType(lineId, preValue, value);

                        int x = xposition.getX();
                        if (i == 0) {
                            // 第一點由基準前收價開始
                            valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(preCloseData)));
                        }

                        // Which prices are added depends on this bar's range against the previous
                        // bar's. With previous high 105 and low 95, a bar of 107/97 adds only the
                        // high, and a bar of 104/96 adds only the close.
                        if (high > preHighValue) {
                            if (low < preLowValue) { // 高於前高且低於前低：開高低收
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(open)));
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(high)));
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(low)));
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(close)));
                            } else {
                                // 只高於前高：高
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(high)));
                            }
                        } else {
                            if (low < preLowValue) {
                                // 只低於前低：低
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(low)));
                            } else {
                                // 其餘：收
                                valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(close)));
                            }
                        }

                        if (i == end) {
                            // 最後一點補上開高低收
                            valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(open)));
                            valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(high)));
                            valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(low)));
                            valuePointSet.addValuePoint(curPointTrend, new Point(x, mPricePosition.getYForPrice(close)));
                            // 額外在增加一段等後收數值線段.
                            int newX = x + ViewUtils.dpToPx(mContext, LAST_POINT_LINE_EXTEND_WIDTH);
                            valuePointSet.addValuePoint(curPointTrend, new Point(newX, mPricePosition.getYForPrice(close)));
                        }

                        // This bar's range becomes the reference for the next bar's comparison.
                        preHighValue = high;
                        preLowValue = low;
                        preValue = value;

                    } else {
                        // 呈現前值決定圖形的曲線端點及連線使用色彩
                        Trend curPointTrend = getPointType(lineId, preValue, value);

                        int x = xposition.getX();
                        int y = mPricePosition.getYForPrice(value);
                        // The data index goes along with the point, and the trend from
                        // getPointType is stored with it.
                        valuePointSet.putValuePoint(i, curPointTrend, new Point(x, y));
                    }

                    preValue = value;
                } else {
                    // A missing time ends the line at this index.
                    logger.debug("<CHART> calculateIndicatorPosition, cannot find time value, do nothing.");
                    return;
                }
            }
        }
    }

    /**
     * 找出目前資料點(Point)的狀態.
     *
     * @param lineId
     * @param prevValue    前一筆資料
     * @param currentValue 當筆資料
     * @return Trend
     */
    protected Trend getPointType(int lineId, double prevValue, double currentValue) {
        // The base version ignores its arguments and returns Even for every point. A subclass can
        // override it, and its result is stored with each point calculatePositions adds.
        return Trend.Even;
    }

    @Override
    public void drawContent(Canvas canvas) {

        if (mIsSupport) {
            HashMap<Integer, Integer> drawFlag = new HashMap<Integer, Integer>();

            // Lines draw in the order the drawing sequence lists them, so later ids paint over
            // earlier ones. If the sequence length differs from the stored line count, nothing is
            // drawn.
            int[] drawIndexes = mParam.getDrawingSequence();
            if (this.mIndicatorPositions.size() == drawIndexes.length) {
                for (int i = 0, size = drawIndexes.length; i < size; i++) {
                    int lineId = drawIndexes[i];

                    // 檢查重複
                    Integer id = drawFlag.get(lineId);
                    if (id == null) {
                        // value not found (not allow duplicated lineId).
                        drawFlag.put(lineId, lineId);

                        ValuePointStore valuePointSet = this.mIndicatorPositions.get(lineId);

                        // check if this line is enabled.
                        if (lineId < mParam.getLineCount()) {
                            if (mParam.isLineEnable(lineId)) {
                                drawLine(canvas, lineId, valuePointSet);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void drawLine(Canvas canvas, int lineId, ValuePointStore valuePointSet) {

        ArrayList<Pair2<Trend, Point>> valuePoints = valuePointSet.getValuePoints();

        if (valuePoints.size() > 0) {

            // 線條屬性
            Paint strokePaint = new Paint();
            // The stroke width comes from the styler's getMaxValue and also sets the single-point
            // circle's size.
            int lineWidth = mStyler.getMaxValue();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(lineWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setDither(true); // 高保真繪製，防抖動筆
            strokePaint.setStrokeCap(Paint.Cap.ROUND); // 出入點畫上半圓
            strokePaint.setColor(getLineColor(lineId));

            // draw on canvas.
            if (valuePoints.size() == 1) { // 資料只有1個點時

                // A single point forms no path, so it becomes a circle of half the line width:
                // width 4 gives radius 2.
                canvas.drawCircle(valuePoints.get(0).second.x, valuePoints.get(0).second.y, lineWidth / 2.0f, strokePaint);

            } else { // 一般情況
                canvas.drawPath(buildPath(valuePoints), strokePaint);
            }
        }
    }

    protected Path buildPath(ArrayList<Pair2<Trend, Point>> valuePoints) {
        Path path = new Path();

        // The path starts at the first point and joins every point in list order with straight
        // segments, including the vertical runs the reference-product branch adds at one x.
        path.moveTo(valuePoints.get(0).second.x, valuePoints.get(0).second.y);
        for (int i = 0; i < valuePoints.size(); i++) {
            path.lineTo(valuePoints.get(i).second.x, valuePoints.get(i).second.y);
        }

        return path;
    }
    //#endregion **--- calculate points & draw content -------------------------------------------**



}
