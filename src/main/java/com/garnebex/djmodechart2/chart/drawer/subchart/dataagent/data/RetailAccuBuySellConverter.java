/*
 * Builds one chart line from the real-time tick records: the difference between each tick's out
 * volume and in volume, or INVALID_VALUE when either volume is invalid. convert checks the
 * parameters, runs the base conversion, and then updates the line under mLock. Unlike a full
 * rebuild, it keeps the earlier values and recomputes from the last stored value onward, and it
 * clears everything only when the symbol code has changed. For the Taiwan stock market, ticks
 * whose time is past TWSTOCK_DISCARD_TIME end the conversion.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodechart2.chart.TickRecord;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetailAccuBuySellConverter extends ChartConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(RetailAccuBuySellConverter.class);
    public int INDEX_RETAIL_ACC_BUY_SELL_OVER = 0;
    /**
     * Refreshed on every conversion from the symbol's market type.
     */
    private boolean mbIsTWStock = false;
    private int TWSTOCK_DISCARD_TIME = 132500;

    @Override
    public boolean convert(StockDetail symbolInfo)
    {
        if (checkParam()==false) return false;
        super.convert(symbolInfo);
        convertAccuBuySell();
        if(mSymbolInfo != null)
        {
            mLastSymbolID = mSymbolInfo.getCode();
        }
        mbIsConvertReady = true;
        return true;
    }

    private boolean convertAccuBuySell()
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
            if (mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0)
            {
                clearLines();
            }

            ArrayList accuBuySellList = mLineMap.get(INDEX_RETAIL_ACC_BUY_SELL_OVER);

            if (mbNeedReconvert)
            {
                accuBuySellList.clear();
            }

            // For example, with 5 stored values and 7 ticks, size becomes 4, the value at index 4
            // is removed, and ticks 4 to 6 are converted again.
            int calculateListCount = accuBuySellList.size();
            int count = mRealTimeIndicatorList.size();

            int size = calculateListCount - 1;
            if (size < 0)
                size = 0;

            if (accuBuySellList.size() > 0)
            {
                accuBuySellList.remove(size);   //remove最後一筆,重新反算
            }

            mbIsTWStock = isTWStock();

            // On a reconvert, the list was emptied above, so size restarts at 0 and every tick is
            // processed.
            if (mbNeedReconvert)
            {
                mbNeedReconvert = false;
                size = 0;
            }

            TimeOfDay tStart = null;
            TimeOfDay tEnd = null;
            int diff, diffMax = 0;
            for (; size < count; size++)
            {
                TickRecord item = mRealTimeIndicatorList.get(size);

                // For a Taiwan stock, a time greater than TWSTOCK_DISCARD_TIME breaks the loop, so
                // that tick and all later ticks are left out of the line and the time map.
                int time = item.getTime();

                //台股超過TWSTOCK_DISCARD_TIME的資料不處理
                if (mbIsTWStock && time > TWSTOCK_DISCARD_TIME)
                    break;

                // A zero time stores an INVALID_VALUE placeholder at this position and adds no
                // time-index entry.
                if (item.getTime() == 0)
                {
                    double value = (double)DataConstants.INVALID_VALUE;
                    accuBuySellList.add(size, Double.valueOf(value));
                    continue;
                }

                // This uses the same window as the other converters: ticks more minutes after the
                // first one-minute bar than the last bar is, with wrapping across midnight, are
                // stored as INVALID_VALUE.
                if (!TickIndicator.AccuBTATSize.canShowAfterLastMinTick() && null != mIntradayChartData && null != mIntradayChartData.mData)
                {
                    int len = mIntradayChartData.mData.size();
                    if (len>0)
                    {
                        //進此區是為了把mIntradayChartData最後一根1min bar之後的資料去掉
                        if (tStart == null || tEnd == null)
                        {
                            tStart = mIntradayChartData.mData.get(0).mTimeValue;
                            tEnd = mIntradayChartData.mData.get(len-1).mTimeValue;
                            diffMax = tEnd.getTotalMinutes() - tStart.getTotalMinutes();
                            if (diffMax < 0)
                                diffMax += 24*60;
                        }

                        diff = item.getTimeValue().getTotalMinutes() - tStart.getTotalMinutes();
                        if (diff <0 )
                            diff += 24*60;

                        if (diff > diffMax)
                        {
                            double value = (double)DataConstants.INVALID_VALUE;
                            accuBuySellList.add(size, Double.valueOf(value));
                            continue;
                        }
                    }
                }

                // The value is out volume minus in volume. For example, 1200 out and 900 in store
                // 300, and a sentinel in either volume stores INVALID_VALUE.
                double outVolume = item.getSOrderOutVolume();
                double inVolume = item.getSOrderInVolume();
                //內外盤任一無效時設為無效值
                double v = QuoteFormatUtil.isMinSentinel(formatValue(outVolume)) || QuoteFormatUtil.isMinSentinel(formatValue(inVolume)) ? DataConstants.INVALID_VALUE : (outVolume - inVolume);
                // size equals the list length here, so this add appends and keeps list positions
                // equal to tick positions.
                accuBuySellList.add(size, Double.valueOf(v));

                mTimeIndexMap.put(time, size);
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

    /**
     * Compares version codes of the symbol's market type with MarketType.TW_STOCK. It gives false
     * when no symbol is set.
     */
    private boolean isTWStock()
    {
        if(mSymbolInfo == null) return false;
        if (mSymbolInfo.getMarketType().getVersionCode() == MarketType.TW_STOCK.getVersionCode())
            return true;
        else
            return false;
    }
}
