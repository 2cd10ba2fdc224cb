/*
 * Holds the source data that the converters consume, along with the per-line value lists and a
 * time-to-index map they fill in, and answers chart queries against them. Setters replace the
 * contents of the source lists under their own lock objects. setParam builds the line map once,
 * with one list per parameter line, and reset releases it together with all source data. Queries
 * read the lists under mLock and return ERROR_VALUE or -1 when the map, the parameter or the index
 * is missing or out of range. getIndexAt can stop at the last point that falls inside the intraday
 * one-minute bars.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

import app.chart.data.TradeDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineDataStore extends ChartDataConverter
{
    private static final Logger logger = LoggerFactory.getLogger(LineDataStore.class);
    /**
     * Returned by findIndex when a time has no mapped index, which keeps it apart from -1, the
     * result for a missing map, a missing parameter or a bad line index.
     */
    public static int TIME_CAN_NOT_MAP_TO_INDEX = -2;

    protected ArrayList<HistItem> mHistItems = new ArrayList<HistItem>();
    protected long mTDate = 0;
    protected ArrayList<TickRecord> mRealTimeIndicatorList = new ArrayList<TickRecord>();
    protected ArrayList<MinuteBarRecord> mOddList = new ArrayList<MinuteBarRecord>();
    protected ArrayList<MinBaseDiffRecord> mBaseDiffList = new ArrayList<MinBaseDiffRecord>();
    protected ArrayList<ChartDataPoint> mRefProductList = new ArrayList<ChartDataPoint>();
    /**
     * Keys run from 0 to the parameter's line count minus 1, and each key holds that line's values
     * as Double.
     */
    protected HashMap<Integer, ArrayList> mLineMap = null;
    protected HashMap mTimeIndexMap = null; // 用key(time),value(index)的方式存取index
    protected TradeDay mIntradayChartData;

    /**
     * Query methods and the line rebuild use mLock; each source list has its own lock, used only
     * by its setter.
     */
    protected final Object mLock = new Object();
    protected final Object mOddLock = new Object();
    protected final Object mBaseDiffLock = new Object();
    protected final Object mRefProductLock = new Object();
    protected final Object mIntraDayDataLock = new Object();

    /**
     * A null argument is ignored and leaves the previous items in place; otherwise the contents
     * are copied into the store's own list.
     */
    public void setHistItems(final List<HistItem> histItems)
    {
        if (histItems == null) return;
        mHistItems.clear();
        mHistItems.addAll(histItems);
    }

    public void setTDate(long tDate)
    {
        mTDate = tDate;
    }

    /**
     * Like the other list setters, null is ignored, and the elements are copied into the existing
     * list rather than keeping the caller's list.
     */
    public void setRealTimeIndicators(final ArrayList<TickRecord> indicatorList)
    {
        if(indicatorList == null) return;

        synchronized(mLock)
        {
            mRealTimeIndicatorList.clear();
            mRealTimeIndicatorList.addAll(indicatorList);
        }
    }


    public void setOddList(final ArrayList<MinuteBarRecord> oddList)
    {
        if(oddList == null) return;

        synchronized(mOddLock)
        {
            mOddList.clear();
            mOddList.addAll(oddList);
        }
    }


    public void setBaseDiffList(final ArrayList<MinBaseDiffRecord> baseDiffList)
    {
        if(baseDiffList == null) return;

        synchronized(mBaseDiffLock)
        {
            mBaseDiffList.clear();
            mBaseDiffList.addAll(baseDiffList);
        }
    }


    public void setRefProductList(final ArrayList<ChartDataPoint> refProductList)
    {
        if(refProductList == null) return;

        synchronized(mRefProductLock)
        {
            mRefProductList.clear();
            mRefProductList.addAll(refProductList);
        }
    }

    /**
     * Keeps the caller's object itself, so later changes made to it are seen by conversions and
     * getIndexAt.
     */
    public void setIntradayChartData(TradeDay intradayChartData)
    {
        synchronized(mIntraDayDataLock){mIntradayChartData = intradayChartData;}
    }

    /**
     * A false result stops a converter's convert before any data changes.
     */
    protected boolean checkParam()
    {
        //(1)check param
        if(mParam == null)
        {
            if(AppDebug.isLogEnabled()) logger.debug("ChartConverter_Indicator:no param.");
            return false;
        }

        if(mLineMap == null)
        {
            if(AppDebug.isLogEnabled()) logger.debug("ChartConverter_Indicator:mLineMap is null, need to set param to initial it.");
            return false;
        }

        return true;
    }

    /**
     * One empty list is created per line. A line count of 0 leaves an empty map, so every line
     * lookup returns null.
     */
    protected boolean initLineMap()
    {
        mLineMap = new HashMap();

        int lineCount = mParam.getLineCount();

        for(int i = 0; i < lineCount; i++)
        {
            ArrayList lineData = new ArrayList();
            mLineMap.put(i, lineData);
        }

        // 用HashMap來儲存時間和index
        mTimeIndexMap = new HashMap();
        return true;
    }

    /**
     * Clears each line and then removes its key before dropping both maps, and it also empties
     * every source list and forgets the intraday data. After this, the queries return ERROR_VALUE
     * or -1 until setParam builds a new map.
     */
    protected boolean releaseLineMap()
    {
        if(mLineMap == null) return true;

        synchronized(mLock)
        {
            int mapSize = mLineMap.size();

            //clear mLineMap
            for(int i = 0; i < mapSize; i++)
            {
                ArrayList linedata = mLineMap.get(i);
                linedata.clear();
            }

            for(int i = 0; i < mapSize; i++)
            {
                mLineMap.remove(i);
            }

            mLineMap = null;

            if(mTimeIndexMap != null)
            {
                mTimeIndexMap.clear();
                mTimeIndexMap = null;
            }

            mHistItems.clear();
            mRealTimeIndicatorList.clear();
            mOddList.clear();
            mBaseDiffList.clear();
            mRefProductList.clear();
            mIntradayChartData = null;
        }

        return true;
    }

    /**
     * The map is built only when none exists, so the line count of the first accepted parameter
     * stays in force until reset releases the map.
     */
    @Override
    public boolean setParam(ChartParam param)
    {
        if(super.setParam(param) == false)
            return false;

        if(mLineMap == null)
            initLineMap();

        return true;
    }

    @Override
    public void reset()
    {
        super.reset();
        releaseLineMap();
    }

    /**
     * Reports 0 both for an unknown line and for a line that has not yet been converted.
     */
    @Override
    public int getDataCountFor(int lineIndex)
    {
        if (mLineMap != null)
        {
            if (lineIndex < 0 || lineIndex >= mParam.getLineCount())
                return 0;

            synchronized(mLock)
            {
                ArrayList values = mLineMap.get(lineIndex);

                if (null == values) return 0;
                return values.size();
            }
        }

        return 0;
    }

    /**
     * Looks a value up by its position. The range checks mean callers get ERROR_VALUE instead of
     * an exception.
     */
    @Override
    public double getValueAt(int i, int lineIndex)
    {
        if (null == mLineMap) return ERROR_VALUE;

        if (null == mParam) return ERROR_VALUE;

        if (lineIndex < 0 || lineIndex >= mParam.getLineCount())
            return ERROR_VALUE;

        synchronized(mLock)
        {
            ArrayList values = mLineMap.get(Integer.valueOf(lineIndex));

            if (null == values) return ERROR_VALUE;
            if (i < 0 || i >= values.size()) return ERROR_VALUE;

            return ((Double)values.get(i)).doubleValue();
        }
    }

    /**
     * Looks a value up by time: the time is first turned into an index through mTimeIndexMap, and
     * an unmapped time becomes -1, which returns ERROR_VALUE.
     */
    @Override
    public double getSecondaryValueAt(int date, int lineIndex)
    {
        if (null == mLineMap) return ERROR_VALUE;

        if (null == mParam) return ERROR_VALUE;

        if (lineIndex < 0 || lineIndex >= mParam.getLineCount())
            return ERROR_VALUE;

        synchronized(mLock)
        {
            int i = -1;

            if (null == mTimeIndexMap.get(Integer.valueOf(date)))
            {
                i = (-1);
            }
            else
            {
                i = ((Integer)mTimeIndexMap.get(Integer.valueOf(date))).intValue();
            }

            ArrayList values = mLineMap.get(Integer.valueOf(lineIndex));

            if (null == values) return ERROR_VALUE;
            if (i < 0 || i >= values.size()) return ERROR_VALUE;

            return ((Double)values.get(i)).doubleValue();
        }
    }

    /**
     * index is only range-checked as a line number; the result comes from the time map alone and
     * is the same for every valid line.
     */
    @Override
    public int findIndex(int time, int index)
    {
        if (mLineMap == null)
            return -1;

        if (mParam == null)
            return -1;

        if (index < 0 || index >= mParam.getLineCount())
            return -1;

        synchronized(mLock)
        {
            return mTimeIndexMap.get(Integer.valueOf(time))!=null? ((Integer)mTimeIndexMap.get(Integer.valueOf(time))).intValue(): TIME_CAN_NOT_MAP_TO_INDEX;
        }
    }

    /**
     * Returns the index of the last point to draw: either the last list entry, or the newest
     * mapped time within the intraday bar window.
     */
    @Override
    public int getIndexAt(int lineIndex)
    {
        if ( null == mLineMap ) return -1;

        if ( null == mParam ) return -1;

        if ( lineIndex < 0 || lineIndex >= mParam.getLineCount() ) return -1;

        synchronized(mLock)
        {
            ArrayList values = mLineMap.get( lineIndex );

            // mModelID.getMid() selects the indicator whose setting decides whether points after
            // the last minute bar may be shown.
            if ( !TickIndicator.fromMid(mModelID.getMid()).canShowAfterLastMinTick() && null != mTimeIndexMap && null != mIntradayChartData &&  null != mIntradayChartData.mData)
            {
                int len = mIntradayChartData.mData.size() - 1;
                if (len < 0) return -1;
                TimeOfDay startTime = mIntradayChartData.mData.get(0).mTimeValue;
                TimeOfDay endTime = mIntradayChartData.mData.get(len).mTimeValue;

                // For example, bars from 09:00 to 13:30 give an interval of 270, so up to 271
                // times are tried, from the end time back to 09:00.
                int interval = endTime.getTotalMinutes() - startTime.getTotalMinutes();
                interval = interval < 0 ? interval += 1440 : interval;
                int time = endTime.getTime();
                while (interval >= 0)
                {
                    // After the first try, the probed times have zero seconds, so only time keys
                    // stored that way can match.
                    Integer index = (Integer)mTimeIndexMap.get(time);
                    if (null != index)
                        return index.intValue();
                    time = previousMinute(time);
                    interval--;
                }

                return -1;
            }
            else
            {
                if (null == values) return -1;
                return values.size() - 1;
            }
        }
    }

    // hhmmss 往前一分鐘,秒數歸零
    private int previousMinute(int hhmmss)
    {
        // Steps back one minute and drops the seconds: 093045 becomes 092900, and 000000 wraps to
        // 235900.
        int hh = hhmmss / 10000;
        int mm = hhmmss % 10000 / 100;
        mm -= 1;
        if (mm < 0)
        {
            mm += 60;
            hh -= 1;
            if (hh < 0)
                hh += 24;
        }
        return (hh * 100 + mm) * 100;
    }

}
