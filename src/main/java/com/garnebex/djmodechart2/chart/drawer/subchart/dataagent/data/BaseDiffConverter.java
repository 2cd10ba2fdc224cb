/*
 * Converts the base-diff records into one chart line, kept at key INDEX_DIFF of the line map, and
 * records each usable record's time and position in the time-index map. convert checks the
 * parameters, runs the base conversion, then rebuilds the line under mLock. Each record yields a
 * value, and records with time 0 or with a time beyond the last one-minute bar yield
 * INVALID_VALUE, so positions stay aligned with mBaseDiffList. Afterwards the current symbol code
 * is remembered and the converter is marked ready.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDiffConverter extends ChartConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(BaseDiffConverter.class);
    /**
     * Key of the single output line in mLineMap; it must be below the parameter's line count for a
     * list to exist under it.
     */
    public int INDEX_DIFF = 0;

    @Override
    public boolean convert(StockDetail symbolInfo)
    {
        // Returns false before touching any data when no parameter or line map is set.
        if (checkParam()==false) return false;
        super.convert(symbolInfo);
        convertDiff();

        if(mSymbolInfo != null)
        {
            mLastSymbolID = mSymbolInfo.getCode();
        }

        // Set even when convertDiff skipped its work because the symbol or line map was null.
        mbIsConvertReady = true;
        return true;
    }

    private boolean convertDiff()
    {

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
            //(1)clear mLineMap
            clearLines();
            // clearLines has just emptied this list, so the reconvert clear and the removal below
            // find nothing, and the loop always rebuilds the line from index 0.
            ArrayList diffList = mLineMap.get(INDEX_DIFF);
            if (mbNeedReconvert)
            {
                diffList.clear();
            }

            int count = mBaseDiffList.size();

            if( diffList.size() > 0 )
            {
                diffList.remove(0);
            }

            if (mbNeedReconvert)    mbNeedReconvert = false;

            TimeOfDay tStart = null;
            TimeOfDay tEnd = null;
            int diff, diffMax = 0;
            for (int index = 0; index < count; index++)
            {
                MinBaseDiffRecord record = mBaseDiffList.get(index);

                // A zero time gets an INVALID_VALUE placeholder so the line keeps one entry per
                // record, but it gets no time-index entry.
                if(record.getTime() == 0)
                {
                    double diValue = (double)DataConstants.INVALID_VALUE;
                    diffList.add(index, Double.valueOf(diValue));
                    continue;
                }

                // The window is taken once, from the first and last one-minute bar, and reused for
                // every record.
                if (!TickIndicator.WholeOddDiff.canShowAfterLastMinTick() && null != mIntradayChartData && null != mIntradayChartData.mData)
                {
                    int len = mIntradayChartData.mData.size();
                    if (len > 0)
                    {
                        //進此區是為了把mIntradayChartData最後一根1min bar之後的資料去掉
                        if(tStart == null || tEnd == null)
                        {
                            tStart = mIntradayChartData.mData.get(0).mTimeValue;
                            tEnd = mIntradayChartData.mData.get(len-1).mTimeValue;
                            // Adding 1440 handles a span across midnight: for example, a start at
                            // 15:00 (900) and an end at 05:00 (300) give -600 + 1440 = 840.
                            diffMax = tEnd.getTotalMinutes() - tStart.getTotalMinutes();
                            if (diffMax < 0)
                                diffMax += 24*60;
                        }

                        diff = record.getTimeValue().getTotalMinutes() - tStart.getTotalMinutes();
                        if (diff < 0)
                            diff += 24*60;

                        // A record later than the last bar, such as 13:46 when the bars run 08:45
                        // to 13:45 (301 > 300), becomes INVALID_VALUE.
                        if (diff > diffMax) {
                            double di = (double)DataConstants.INVALID_VALUE;
                            diffList.add(index, Double.valueOf(di));
                            continue;
                        }
                    }
                }

                double di = record.getMinBaseDiff();
                // When QuoteFormatUtil.isMinSentinel reports the formatted value, INVALID_VALUE is
                // stored in place of the raw diff.
                di = QuoteFormatUtil.isMinSentinel(formatValue(di)) ? DataConstants.INVALID_VALUE : di;
                diffList.add(index, Double.valueOf(di));

                mTimeIndexMap.put(record.getTime(), index);
            }
        }

        return true;
    }

    private void clearLines()
    {
        int len = mLineMap.size();
        for (int i=0; i<len; i++)
        {
            ArrayList line = mLineMap.get(i);
            line.clear();
        }

        mTimeIndexMap.clear();
    }
}
