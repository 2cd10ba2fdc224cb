/*
 * Converts reference-product data points into five parallel chart lines: time, close price, rise,
 * volume and total volume. convert checks the parameters, runs the base conversion, and then
 * rebuilds all five lists under mLock. Each point adds one value to every list at the same index,
 * so a given index addresses one point across all lines. Points with time 0, or with a time past
 * the last one-minute bar of mIntradayChartData, add INVALID_VALUE to every list. Usable points
 * also map their time to their index in the time-index map.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodechart2.chart.ChartDataPoint;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntradayLineConverter extends ChartConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(IntradayLineConverter.class);
    /**
     * Keys of the five output lists in mLineMap; the parameter's line count must exceed each of
     * them, or mLineMap.get returns null for that key.
     */
    public int INDEX_TIME = 0;
    public int INDEX_PRICE = 1;
    public int INDEX_RISE = 2;
    public int INDEX_VOLUME = 3;
    public int INDEX_TOTALVOLUME = 4;

    @Override
    public boolean convert(StockDetail symbolInfo)
    {
        // Returns false with nothing changed when the parameter or line map is missing.
        if (checkParam()==false) return false;
        super.convert(symbolInfo);
        convertIntraday();

        if(mSymbolInfo != null)
        {
            mLastSymbolID = mSymbolInfo.getCode();
        }

        mbIsConvertReady = true;
        return true;
    }

    private boolean convertIntraday()
    {
        int index = 0;

        if (mSymbolInfo==null)
        {
            logger.info("symbolInfo is null, do not convert.");
            return true;
        }

        if (mLineMap==null)
        {
            logger.info("mLineMap is null, do not convert.");
            return true;
        }

        synchronized(mLock)
        {
            // Empties every line and the time-index map, so the reconvert clear below has nothing
            // left to do.
            clearLines();
            ArrayList timeList   = mLineMap.get(INDEX_TIME);
            ArrayList priceList  = mLineMap.get(INDEX_PRICE);
            ArrayList riseList   = mLineMap.get(INDEX_RISE);
            ArrayList volumeList = mLineMap.get(INDEX_VOLUME);
            ArrayList totalVolumeList = mLineMap.get(INDEX_TOTALVOLUME);

            if (mbNeedReconvert)
            {
                timeList.clear();
                priceList.clear();
                riseList.clear();
                volumeList.clear();
                totalVolumeList.clear();
            }

            // size is the last index of the time list, floored at 0. Because the lists were just
            // cleared, none of the removals below take effect, and index stays 0.
            int calculateListCount = timeList.size();
            int count = mRefProductList.size();

            int size = calculateListCount - 1;

            if (size < 0)
                size = 0;

            if(timeList.size() > 0)
                timeList.remove(size);

            if(priceList.size() > 0)
                priceList.remove(size);

            if(riseList.size() > 0)
                riseList.remove(size);

            if(volumeList.size() > 0)
                volumeList.remove(size);

            if(totalVolumeList.size() > 0)
                totalVolumeList.remove(size);

            if (mbNeedReconvert)
            {
                mbNeedReconvert = false;
                index = 0;
            }

            TimeOfDay tStart = null;
            TimeOfDay tEnd = null;
            int diff, diffMax = 0;
            TradeUtil.isTwFutureMini(mSymbolInfo.getMarketType().getVersionCode(),mSymbolInfo.getSubSymbolType());
            // index is 0 here in both branches, so the whole reference list is converted on every
            // call.
            for (; index < count; index++)
            {
                ChartDataPoint record = mRefProductList.get(index);

                // A zero time writes INVALID_VALUE into all five lists, keeping them the same
                // length as mRefProductList, and adds no time-index entry.
                if (record.getTime() == 0)
                {
                    double value = DataConstants.INVALID_VALUE;
                    timeList.add(index, Double.valueOf(value));
                    priceList.add(index,Double.valueOf(value));
                    riseList.add(index,Double.valueOf(value));
                    volumeList.add(index, Double.valueOf(value));
                    totalVolumeList.add(index, Double.valueOf(value));
                    continue;
                }

                // Skipped when the reference-product indicator may show data after the last minute
                // tick, or when no intraday bars are present.
                if (!TickIndicator.RefProduct.canShowAfterLastMinTick() && null != mIntradayChartData && null != mIntradayChartData.mData)
                {
                    int len = mIntradayChartData.mData.size();
                    if (len > 0)
                    {
                        //進此區是為了把mIntradayChartData最後一根1min bar之後的資料去掉
                        if (tStart == null || tEnd == null)
                        {
                            tStart = mIntradayChartData.mData.get(0).mTimeValue;
                            tEnd = mIntradayChartData.mData.get(len-1).mTimeValue;
                            // Minutes from the first to the last bar, wrapped into 0..1439. For
                            // example, bars from 09:00 (540) to 13:30 (810) give 270.
                            diffMax = tEnd.getTotalMinutes() - tStart.getTotalMinutes();
                            if (diffMax < 0)
                                diffMax += 24*60;
                        }

                        // The point's offset from the first bar is wrapped the same way, so
                        // overnight times compare correctly.
                        diff = record.getTimeValue().getTotalMinutes() - tStart.getTotalMinutes();
                        if (diff < 0)
                            diff += 24*60;

                        // With a span of 270, a point at 13:31 gives 271 and is blanked in all
                        // five lists.
                        if (diff > diffMax)
                        {
                            double value = DataConstants.INVALID_VALUE;
                            timeList.add(index, Double.valueOf(value));
                            priceList.add(index,Double.valueOf(value));
                            riseList.add(index,Double.valueOf(value));
                            volumeList.add(index, Double.valueOf(value));
                            totalVolumeList.add(index, Double.valueOf(value));
                            continue;
                        }
                    }
                }
                int time = record.getTime();
                double price = record.getClose();
                double rise = record.getRise();


                double volume = record.getVolume();
                double totalVolume = record.getTotalVolume();

                // Each add inserts at index, which equals the current list size here, so it
                // appends while keeping the five lists in step.
                timeList.add(index, Double.valueOf(time));
                priceList.add(index, Double.valueOf(price));
                riseList.add(index, Double.valueOf(rise));
                volumeList.add(index, Double.valueOf(volume));
                totalVolumeList.add(index, Double.valueOf(totalVolume));

                // Lets getSecondaryValueAt and findIndex turn a time back into this index.
                mTimeIndexMap.put(record.getTime(), index);
            }
        }

        return true;
    }

    private void clearLines()
    {
        int len = mLineMap.size();

        for (int i = 0; i < len; i++)
        {
            ArrayList line = mLineMap.get(i);

            line.clear();
        }

        mTimeIndexMap.clear();
    }
}
