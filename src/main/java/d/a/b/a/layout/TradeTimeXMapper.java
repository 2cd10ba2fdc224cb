/*
 * Turns a trading schedule into chart x pixels. buildTimePoints lists every range's time points,
 * per minute or per whole hour, and caches the map. layoutPositions splits a pixel span among the
 * ranges in proportion to their hours, with a gap after each non-continuous range, and sets pixels
 * per minute. getPosition maps a time inside a range to an x clamped to that range's span, or to
 * the pre-close or after-close x outside all ranges; getTickPosition spaces ticks by the step from
 * computeTickPixel.
 */
package d.a.b.a.layout;

import app.chart.render.points.IndexRange;

import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcore.util.tradetime.TradeSchedule;
import com.garnebex.djcore.util.tradetime.TradeTimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TradeTimeXMapper {
    protected LinkedHashMap<TradeTimeRange, IndexRange> mhmPositionXs = new LinkedHashMap();
    protected int mAfterCloseX;
    protected int mPreCloseX;
    protected float mPerMinPixel;
    protected float mPerTickPixel;
    protected TradeSchedule mTradeTime;
    /**
     * Set by the first buildTimePoints call and returned by every later call whatever isMinute is;
     * nothing in this class resets it, and the hour-mode trimming edits these lists in place.
     */
    protected Map<TradeTimeRange, ArrayList<TimeOfDay>> mCacheGetTradeTimeResult;

    public TradeTimeXMapper(TradeSchedule tradeTime) {
        this.mTradeTime = tradeTime;
        this.mCacheGetTradeTimeResult = null;
    }

    public Map<TradeTimeRange, ArrayList<TimeOfDay>> buildTimePoints(boolean isMinute) {
        if (this.mCacheGetTradeTimeResult != null) {
            return this.mCacheGetTradeTimeResult;
        } else {
            Map<TradeTimeRange, ArrayList<TimeOfDay>> result = new HashMap();
            ArrayList<TradeTimeRange> ranges = this.mTradeTime.getRanges();
            Calendar startCC = GregorianCalendar.getInstance();
            Calendar endCC = GregorianCalendar.getInstance();
            ArrayList<TimeOfDay> points = null;
            Iterator rangeIterator;
            TimeOfDay start;
            TimeOfDay end;
            int startMin;
            int endMin;
            TradeTimeRange range;
            Date currentDate;
            if (isMinute) {
                // The for-update puts each range's list into the map only after the body has
                // filled it.
                for(rangeIterator = ranges.iterator(); rangeIterator.hasNext(); result.put(range, points)) {
                    range = (TradeTimeRange)rangeIterator.next();
                    points = new ArrayList();
                    start = new TimeOfDay(String.valueOf(range.mStartDate));
                    end = new TimeOfDay(String.valueOf(range.mEndDate));
                    startCC.setTime(start.getDate());
                    startMin = startCC.get(11) * 60 + startCC.get(12);
                    endCC.setTime(end.getDate());
                    // An end hour of 0 is read as 24, so a range ending at midnight runs to the
                    // end of the day.
                    endMin = endCC.get(11) == 0 ? 24 : endCC.get(11);
                    endMin = endMin * 60 + endCC.get(12);

                    // Inclusive at both ends: 09:30 to 11:30 gives minutes 570 through 690, 121
                    // points one minute apart.
                    for(int i = startMin; i <= endMin; ++i) {
                        currentDate = startCC.getTime();
                        points.add(new TimeOfDay(currentDate));
                        startCC.add(12, 1);
                    }
                }
            } else {
                for(rangeIterator = ranges.iterator(); rangeIterator.hasNext(); result.put(range, points)) {
                    range = (TradeTimeRange)rangeIterator.next();
                    points = new ArrayList();
                    start = new TimeOfDay(String.valueOf(range.mStartDate));
                    end = new TimeOfDay(String.valueOf(range.mEndDate));
                    startCC.setTime(start.getDate());
                    startMin = startCC.get(11);
                    // A start off the hour is rounded up to the next hour and end minutes are
                    // ignored, so 09:30 to 11:30 gives 10:00 and 11:00.
                    if (startCC.get(12) != 0) {
                        startCC.add(11, 1);
                        startCC.set(12, 0);
                        startMin = startCC.get(11);
                    }

                    endCC.setTime(end.getDate());
                    endMin = endCC.get(11) == 0 ? 24 : endCC.get(11);

                    for(int i = startMin; i <= endMin; ++i) {
                        currentDate = startCC.getTime();
                        points.add(new TimeOfDay(currentDate));
                        startCC.add(11, 1);
                    }
                }

                // drop the first point of the next range when it repeats the last point of the previous one
                for(int i = 0; i < ranges.size() - 1; ++i) {
                    boolean isContinueRange = this.mTradeTime.isContinueRange(i);
                    TradeTimeRange currentRange = ranges.get(i);
                    TradeTimeRange nextRange = ranges.get(i + 1);
                    ArrayList pList;
                    ArrayList nList;
                    // Each list must be non-empty here. After a non-continuous range, the next
                    // range's first point is dropped when its getTime() is under 100 above the
                    // previous last point; after a continuous range only an identical date is
                    // dropped.
                    if (!isContinueRange) {
                        pList = (ArrayList)result.get(currentRange);
                        nList = (ArrayList)result.get(nextRange);
                        startMin = ((TimeOfDay)pList.get(pList.size() - 1)).getTime();
                        if (((TimeOfDay)nList.get(0)).getTime() - startMin < 100L) {
                            nList.remove(0);
                        }
                    } else {
                        pList = (ArrayList)result.get(currentRange);
                        nList = (ArrayList)result.get(nextRange);
                        TimeOfDay lastTOD = (TimeOfDay)pList.get(pList.size() - 1);
                        if (lastTOD.getDate().compareTo(((TimeOfDay)nList.get(0)).getDate()) == 0) {
                            nList.remove(0);
                        }
                    }
                }
            }

            this.mCacheGetTradeTimeResult = result;
            return result;
        }
    }

    public void layoutPositions(int valueAreaLeft, int valueAreaRight, int rangeGap, int preCloseX, int afterCloseX) {
        this.mPreCloseX = preCloseX;
        this.mAfterCloseX = afterCloseX;
        ArrayList<TradeTimeRange> rangeList = this.mTradeTime.getRanges();
        int valueWidth = valueAreaRight - valueAreaLeft;
        float[] rangeWidthRatio = new float[rangeList.size()];
        float totalHour = this.mTradeTime.getTotalHours();

        // One gap is removed for each boundary after a non-continuous range; none follows the last
        // range.
        for(int index = 0; index < rangeList.size(); ++index) {
            // a gap is left between ranges that are not continuous
            if (index < rangeList.size() - 1 && !this.mTradeTime.isContinueRange(index)) {
                valueWidth -= rangeGap;
            }
        }

        // Example: area 0 to 1000, two 2-hour ranges split by a 20-pixel gap: width becomes 980,
        // the first range gets 0 to 490 and the second 510 to 1000. The int cast can leave a range
        // a pixel short, and entries for ranges no longer in the schedule are kept.
        for(int index = 0; index < rangeList.size(); ++index) {
            rangeWidthRatio[index] = this.mTradeTime.getRangeHours(index) / totalHour;

            // Each range's ratio is applied to the width with all gaps removed.
            int rightX = (int)(rangeWidthRatio[index] * (float)valueWidth) + valueAreaLeft;
            ((LinkedHashMap)this.mhmPositionXs).put(rangeList.get(index), new IndexRange(valueAreaLeft, rightX));
            // The gap is added after the stored span, so it only moves where the next range
            // begins.
            if (index < rangeList.size() - 1 && !this.mTradeTime.isContinueRange(index)) {
                rightX += rangeGap;
            }

            valueAreaLeft = rightX;
        }

        // Pixels per trading minute over the width without gaps, used by getPosition.
        this.mPerMinPixel = valueWidth / this.mTradeTime.getTotalMinutes();
    }

    public void computeTickPixel(int valueStart, int valueEnd, int tickCount) {
        // A tickCount of 0 gives an infinite or NaN step rather than an exception, since this is
        // float division.
        this.mPerTickPixel = (float)(valueEnd - valueStart) / (float)tickCount;
    }

    public XPosition getPosition(TimeOfDay tod, boolean candleIsAfterClose, boolean isFirstLastQuotes) {
        XPosition position = new XPosition();
        TradeTimeRange timeRange = this.mTradeTime.findRange(tod.getTime());
        int x;
        if (timeRange != null) {
            // layoutPositions must have run first, or this range has no stored span.
            IndexRange xRange = this.mhmPositionXs.get(timeRange);
            // Example: at 2 pixels per minute, a time 5 minutes after its range start at pixel 100
            // gives ceil(10) = 10, so x = 110 before clamping to the span.
            x = (int)Math.ceil((double)(this.mPerMinPixel * (float)(tod.getTotalMinutes() - timeRange.mStartMin)));
            position.setTimeRange(timeRange);
            x = xRange.getStart() + x;
            if (x <= xRange.getEnd()) {
                if (x < xRange.getStart()) {
                    x = xRange.getStart();
                }
            } else {
                x = xRange.getEnd();
            }

            position.setX(x);
            position.setAfterCloseTime(false);
        } else {
            // Outside every range the schedule's code decides: 0 gives the pre-close x, or the
            // after-close x when candleIsAfterClose and isFirstLastQuotes are both true; 1 gives
            // the after-close x; other codes leave x 0.
            x = this.mTradeTime.getApproachOpenOrClose(tod);
            if (x == 0) {
                if (candleIsAfterClose && isFirstLastQuotes) {
                    position.setX(this.mAfterCloseX);
                    position.setAfterCloseTime(true);
                } else {
                    position.setX(this.mPreCloseX);
                    position.setAfterCloseTime(false);
                }
            } else if (x == 1) {
                position.setX(this.mAfterCloseX);
                position.setAfterCloseTime(true);
            }
        }

        return position;
    }

    public XPosition getTickPosition(int tickIndex, int valueBegin, TimeOfDay tod) {
        XPosition position = new XPosition();
        TradeTimeRange timeRange = this.mTradeTime.findRange(tod.getTime());
        // A time outside every range returns the default position: x 0, not after close, no range.
        if (timeRange != null) {
            position.setTimeRange(timeRange);
            // The index alone sets x; tod only decides whether x is set. Before computeTickPixel
            // the step is 0 and every tick lands on valueBegin.
            position.setX((int)((float)valueBegin + (float)tickIndex * this.mPerTickPixel));
            position.setAfterCloseTime(false);
        }

        return position;
    }
}
