/*
 * Turns per-line indicator values into screen points and draws each line either as a connected
 * line or as bars, with the choice made per line by the subclass through previousTime. recalculate
 * must run before drawContent. It rebuilds mIndicatorPositions with one ValuePointStore per
 * parameter line, filled by computeLinePositions or computeBarPositions from the data list
 * matching the chart's used data type. drawContent then reads those stores in the parameter's
 * drawing order. Both compute methods map time to x through mTimeRangePosition and value to y
 * through the line's PriceScale, and drop points falling after the intraday session span.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.chart.ChartSettings;
import app.draw.BoxDrawer;
import d.a.b.a.layout.XPosition;
import app.chart.style.api.DefaultBoxStyle;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.UsedDataType;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore;

public abstract class LineBarIndicator extends PriceGridIndicator {

    /**
     * none means the line is neither positioned in recalculate nor drawn in drawContent.
     */
    protected enum DrawType {none, line, bar}

    public LineBarIndicator(ChartSettings settings, boolean tatWithTick) {
        super(settings, tatWithTick);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Unsupported indicators draw nothing; recalculate returns early on the same flag, so no
        // positions are built for them either.
        if (!mIsSupport)
            return;
        int[] sequences = mParam.getDrawingSequence();
        // Stores are looked up by line number, so a count that differs from the sequence length
        // means the positions were built for another line setup; drawing is skipped rather than
        // reading a wrong or missing store.
        if (mIndicatorPositions.size() != sequences.length)
            return;

        // Lines are painted in the parameter's drawing sequence, so later entries appear on top of
        // earlier ones.
        for (int line : sequences) {
            ValuePointStore pointStore = mIndicatorPositions.get(line);
            // A disabled line keeps its store but is not painted.
            if (!mParam.isLineEnable(line)) {
                continue;
            }
            // The same per-line type used in recalculate picks the drawing routine; none draws
            // nothing.
            DrawType drawType = previousTime(line);

            if (drawType == DrawType.line) {
                drawLine(canvas, line, pointStore);
            } else if (drawType == DrawType.bar) {
                drawBar(canvas, line, pointStore);
            }
        }
    }

    @Override
    public void recalculate() {
        if (!mIsSupport)
            return;

        // Positions are rebuilt from scratch on each call, so points from earlier data never
        // survive.
        mIndicatorPositions.clear();

        int n = mParam.getLineCount();
        // One store is added per line even when its price scale is null or its type is none,
        // keeping mIndicatorPositions aligned with line numbers for drawContent's get(line).
        for (int k = 0; k < n; ++k) {
            ValuePointStore pointStore = new ValuePointStore();

            PriceScale priceScale = getLinePosition(k);
            int dataCount;
            // dataCount becomes the last valid index of the list for the current data type, e.g.
            // 120 ticks give 119; any other data type gives 0.
            if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                dataCount = mTick55DataList.size() - 1;
            } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                dataCount = mTick60DataList.size() - 1;
            } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                dataCount = mTick62DataList.size() - 1;
            } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                dataCount = mRefProductDataList.size() - 1;
            } else {
                dataCount = 0;
            }
            // 資料為空時不使用負的索引
            if (0 > dataCount) {
                // With 0, the line computation finds index 0 out of range (or its value invalid)
                // and stores nothing.
                dataCount = 0;
            }
            // Without a price scale no y can be computed, so this line keeps an empty store.
            if (null != priceScale) {
                DrawType drawType = previousTime(k);
                if (drawType == DrawType.line) {
                    computeLinePositions(k, 0, dataCount, pointStore, priceScale);
                } else if (drawType == DrawType.bar) {
                    computeBarPositions(k, 0, dataCount, pointStore, priceScale);
                }
            }
            mIndicatorPositions.add(pointStore);
        }
    }

    /**
     * Walks indexes startIndex to lastIndex inclusive, takes each value from the data agent keyed
     * by the chart's mid and the line, and stores a point for each valid value whose time lies
     * within the intraday session span. lastValue only advances on stored points, so a skipped
     * point never affects the next point's trend.
     */
    protected void computeLinePositions(int line, int startIndex, int lastIndex, ValuePointStore valuePointStore, PriceScale priceScale) {
        double lastValue = DataConstants.INVALID_VALUE;
        boolean isDayMode = mChart.canShowAfterLastMinTick();

        TimeOfDay sTimeofDay = null;
        TimeOfDay eTimeofDay = null;
        // sTimeofDay, eTimeofDay and timeDif are computed once per call, on the first point that
        // reaches the session check, then reused for the rest of the walk.
        int timeDif = 0;

        for (int index = startIndex; index <= lastIndex; ++index) {
            double value = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), line, index);

            // Invalid values leave a gap: no point is stored for this index.
            if (value == DataConstants.INVALID_VALUE) {
                continue;
            }

            // Running past the data list ends the whole computation rather than skipping one
            // index, since later indexes are larger still; any other data type also stops here.
            if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                if (mTick55DataList.size() <= index)
                    return;
            } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                if (mTick60DataList.size() <= index)
                    return;
            } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                if (mTick62DataList.size() <= index)
                    return;
            } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                if (mRefProductDataList.size() <= index)
                    return;
            } else {
                return;
            }

            // 有分時資料時，略過超出分時時間範圍的點
            TimeOfDay tof = null;
            // The session filter runs only outside day mode and when intraday data exists with a
            // non-null last item; otherwise every valid point is kept.
            if (!isDayMode && mChartIntradayData != null && mChartIntradayData.getTotal() > 0) {
                int timeCount = mChartIntradayData.getTotal();
                if (mChartIntradayData.getItem(timeCount - 1) != null) {
                    if (sTimeofDay == null || eTimeofDay == null) {
                        sTimeofDay = mChartIntradayData.getItem(0).mTimeValue;
                        eTimeofDay = mChartIntradayData.getItem(timeCount - 1).mTimeValue;
                        // Session span in minutes, wrapped across midnight: 08:45 to 13:45 gives
                        // 825 - 525 = 300, while 15:00 to 05:00 gives 300 - 900 = -600, plus 1440
                        // = 840.
                        if ((timeDif = (eTimeofDay.getTotalMinutes() - sTimeofDay.getTotalMinutes())) < 0) {
                            timeDif += 24 * 60;
                        }
                    }
                    if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                        if (mTick55DataList.size() <= index)
                            return;
                        tof = mTick55DataList.get(index).getTimeValue();
                    } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                        if (mTick60DataList.size() <= index)
                            return;
                        tof = mTick60DataList.get(index).getTimeValue();
                    } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                        if (mTick62DataList.size() <= index)
                            return;
                        tof = mTick62DataList.get(index).getTimeValue();
                    } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                        if (mRefProductDataList.size() <= index)
                            return;
                        tof = mRefProductDataList.get(index).getTimeValue();
                    }
                    // The point's offset from session start is wrapped the same way; a point at
                    // 14:00 in the 08:45 to 13:45 session has offset 840 - 525 = 315 > 300 and is
                    // skipped.
                    int tmpTimeDif = tof.getTotalMinutes() - sTimeofDay.getTotalMinutes();
                    if (tmpTimeDif < 0) {
                        tmpTimeDif += 24 * 60;
                    }
                    if (tmpTimeDif > timeDif) {
                        continue;
                    }
                }
            }

            // tof is still null when the session filter did not run, so the time is fetched here
            // for day mode or charts without intraday data.
            if (tof == null) {
                if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                    if (mTick55DataList.size() <= index)
                        return;
                    tof = mTick55DataList.get(index).getTimeValue();
                } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                    if (mTick60DataList.size() <= index)
                        return;
                    tof = mTick60DataList.get(index).getTimeValue();
                } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                    if (mTick62DataList.size() <= index)
                        return;
                    tof = mTick62DataList.get(index).getTimeValue();
                } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                    if (mRefProductDataList.size() <= index)
                        return;
                    tof = mRefProductDataList.get(index).getTimeValue();
                }
            }
            // x comes from the time axis and y from this line's price scale; the trend comes from
            // getPointType given the previous stored value and this one.
            XPosition xposition = mTimeRangePosition.getPosition(tof, false, false);

            ValuePointStore.Trend type = getPointType(line, lastValue, value);

            int x = xposition.getX();
            int y = priceScale.getYForPrice(value);
            valuePointStore.putValuePoint(index, type, new Point(x, y));

            lastValue = value;
        }
    }

    /**
     * Same walk as computeLinePositions, with two differences: a value of exactly 0 stores an Even
     * point at EmptyPoint without any range or time check, and trends come from getDirection.
     * preValue only advances on positioned non-zero values, so a zero bar does not reset the
     * comparison.
     */
    protected void computeBarPositions(int line, int startIndex, int lastIndex, ValuePointStore valuePointStore, PriceScale priceScale) {
        double preValue = DataConstants.INVALID_VALUE;
        boolean isDayMode = mChart.canShowAfterLastMinTick();
        TimeOfDay sTimeofDay = null;
        TimeOfDay eTimeofDay = null;
        int timeDif = 0;
        for (int i = startIndex; i <= lastIndex; ++i) {
            double nowValue = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), line, i);
            // Zero is recorded rather than skipped so the index still has an entry, though with
            // EmptyPoint instead of real coordinates.
            if (nowValue == 0) {
                valuePointStore.putValuePoint(i, ValuePointStore.Trend.Even, EmptyPoint);
            } else if (nowValue != DataConstants.INVALID_VALUE) {
                if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                    if (mTick55DataList.size() <= i)
                        return;
                } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                    if (mTick60DataList.size() <= i)
                        return;
                } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                    if (mTick62DataList.size() <= i)
                        return;
                } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                    if (mRefProductDataList.size() <= i)
                        return;
                } else {
                    return;
                }

                // 有分時資料時，略過超出分時時間範圍的點
                TimeOfDay tof = null;
                // Same session filter as for lines: a point whose wrapped offset from session
                // start exceeds the session span is skipped.
                if (!isDayMode && mChartIntradayData != null && mChartIntradayData.getTotal() > 0) {
                    int timeCount = mChartIntradayData.getTotal();
                    if (mChartIntradayData.getItem(timeCount - 1) != null) {
                        if (sTimeofDay == null || eTimeofDay == null) {
                            sTimeofDay = mChartIntradayData.getItem(0).mTimeValue;
                            eTimeofDay = mChartIntradayData.getItem(timeCount - 1).mTimeValue;
                            if ((timeDif = (eTimeofDay.getTotalMinutes() - sTimeofDay.getTotalMinutes())) < 0) {
                                timeDif += 24 * 60;
                            }
                        }

                        if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                            if (mTick55DataList.size() <= i)
                                return;
                            tof = mTick55DataList.get(i).getTimeValue();
                        } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                            if (mTick60DataList.size() <= i)
                                return;
                            tof = mTick60DataList.get(i).getTimeValue();
                        } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                            if (mTick62DataList.size() <= i)
                                return;
                            tof = mTick62DataList.get(i).getTimeValue();
                        } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                            if (mRefProductDataList.size() <= i)
                                return;
                            tof = mRefProductDataList.get(i).getTimeValue();
                        }
                        int tmpTimeDif = tof.getTotalMinutes() - sTimeofDay.getTotalMinutes();
                        if (tmpTimeDif < 0) {
                            tmpTimeDif += 24 * 60;
                        }
                        if (tmpTimeDif > timeDif) {
                            continue;
                        }
                    }
                }

                if (tof == null) {
                    if (UsedDataType.Tick55 == mChart.getUsedDataType()) {
                        if (mTick55DataList.size() <= i)
                            return;
                        tof = mTick55DataList.get(i).getTimeValue();
                    } else if (UsedDataType.Tick60 == mChart.getUsedDataType()) {
                        if (mTick60DataList.size() <= i)
                            return;
                        tof = mTick60DataList.get(i).getTimeValue();
                    } else if (UsedDataType.Tick62 == mChart.getUsedDataType()) {
                        if (mTick62DataList.size() <= i)
                            return;
                        tof = mTick62DataList.get(i).getTimeValue();
                    } else if (UsedDataType.RefProduct == mChart.getUsedDataType()) {
                        if (mRefProductDataList.size() <= i)
                            return;
                        tof = mRefProductDataList.get(i).getTimeValue();
                    }
                }

                XPosition xposition = mTimeRangePosition.getPosition(tof, false, false);

                // The trend compares with the last positioned non-zero value, so the first one is
                // Even.
                ValuePointStore.Trend type = getDirection(line, preValue, nowValue);

                int x = xposition.getX();
                int y = priceScale.getYForPrice(nowValue);
                valuePointStore.putValuePoint(i, type, new Point(x, y));
                preValue = nowValue;
            }
        }
    }

    /**
     * Subclasses paint a bar-type line from its stored points.
     */
    protected abstract void drawBar(Canvas canvas, int line, ValuePointStore pointStore);

    /**
     * Subclasses return each line's draw type; recalculate and drawContent both call it, so a
     * different answer between the two calls would draw a store built for the other type.
     */
    protected abstract DrawType previousTime(int line);

    /**
     * Classifies the move from preValue to nowValue: no previous value gives Even, 12 after 10
     * gives Up, 8 after 10 gives Down, and an equal value gives Even.
     */
    protected ValuePointStore.Trend getDirection(int line, double preValue, double nowValue) {
        if (preValue == DataConstants.INVALID_VALUE) {
            return ValuePointStore.Trend.Even;
        } else if (preValue > nowValue) {
            return ValuePointStore.Trend.Down;
        } else if (preValue < nowValue) {
            return ValuePointStore.Trend.Up;
        } else {
            return ValuePointStore.Trend.Even;
        }
    }

    /**
     * Draws a box sized by BoxDrawer.measureBox from the style and two corners, filled with the
     * pair's background and outlined in its foreground.
     */
    protected void drawBox(Canvas canvas, DefaultBoxStyle boxStyle, int x1, int y1, int x2, int y2, ColorPair pair) {
        Rect rect = BoxDrawer.measureBox(boxStyle, x1, y1, x2, y2);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        //fill
        paint.setColor(pair.background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        //stroke
        rect.left += 1;
        rect.top += 1;
        rect.right -= 1;
        rect.bottom -= 1;
        paint.setColor(pair.foreground);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }
}
