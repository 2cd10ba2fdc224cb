/*
 * Builds one chart series from the tick records in mRealTimeIndicatorList, where each point is a
 * record's total bid contracts minus its total ask contracts. convert runs the parameter check,
 * lets the base class take the StockDetail, fills the series under mLock, and then remembers the
 * symbol code for switch detection on the next call. Every fill drops the last stored point and
 * recomputes from there, so the series stays index-aligned with the record list. mTimeIndexMap
 * maps each converted record's time to its index.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodechart2.chart.TickRecord;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadiffAgent extends ChartConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(BadiffAgent.class);
    /**
     * Position of the contract difference line in mLineMap.
     */
    public int INDEX_BADIFF = 0;

    public BadiffAgent() {
        super();
    }

    @Override
    public boolean convert(StockDetail info) {
        // A failed check leaves every field untouched and returns false.
        if(!checkParam())
            return false;

        super.convert(info);
        fillBadiffSeries();

        if(mSymbolInfo != null)
            mLastSymbolID = mSymbolInfo.getCode();

        // Set even when the fill skipped work because the symbol or line map was null.
        mbIsConvertReady = true;
        return true;
    }

    private boolean fillBadiffSeries() {
        if(mSymbolInfo == null) {
            logger.info("symbolInfo is null, do not convert.");
            return true;
        }

        if(mLineMap == null) {
            logger.info("mLineMap is null, do not convert.");
            return true;
        }

        synchronized(mLock) {

            // A symbol change clears all lines and the time map, so start becomes 0 and every
            // record is converted.
            if(mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0)
                clearLines();

            ArrayList<Double> line = mLineMap.get(INDEX_BADIFF);

            if(mbNeedReconvert)
                line.clear();

            // The line holds one point per converted record index, so removing the last one and
            // restarting at pop makes add(i, ...) an append. For example, 3 stored points give pop
            // 2, and records 2 onward are rebuilt.
            int start = line.size();
            int end = mRealTimeIndicatorList.size();
            int pop = start - 1;
            if(pop < 0)
                pop = 0;
            if(line.size() > 0)
                line.remove(pop);

            TimeOfDay startTime = null;
            TimeOfDay endTime = null;
            int oneIntradayMins = 0;

            int i = 0;
            if(mbNeedReconvert) {
                mbNeedReconvert = false;
                i = 0;//reconvert all
            }
            else {
                i = pop;
            }

            for( ; i < end; i ++) {
                TickRecord record = mRealTimeIndicatorList.get(i);
                // A time of 0 still yields an invalid point so that later indexes do not shift.
                if(record.getTime() == 0) {
                    line.add(i, DataConstants.INVALID_VALUE.doubleValue());
                    continue;
                }
                if(!TickIndicator.BADiff.canShowAfterLastMinTick()) {
                    if(mIntradayChartData != null && mIntradayChartData.mData != null) {
                        int count = mIntradayChartData.mData.size();
                        if(count > 0) {
                            // The span is read once per call from the first and last intraday data
                            // times, plus 1440 when the end falls after midnight.
                            if(startTime == null || endTime == null) {
                                startTime = mIntradayChartData.mData.get(0).mTimeValue;
                                endTime = mIntradayChartData.mData.get(count-1).mTimeValue;

                                oneIntradayMins = endTime.getTotalMinutes() - startTime.getTotalMinutes();
                                if(oneIntradayMins < 0)
                                    oneIntradayMins += 1440; // wrap past midnight
                            }

                            // For example, with a start of 1300 and a span of 600, a record at 500
                            // gives 500-1300+1440=640, which exceeds 600, so the point is invalid.
                            int mins = record.getTimeValue().getTotalMinutes() - startTime.getTotalMinutes();
                            if(mins < 0)
                                mins += 1440;

                            if(mins > oneIntradayMins) {
                                /**
                                 * this time value is out of one intraday time
                                 * we ignore this value.
                                 */
                                line.add(i, DataConstants.INVALID_VALUE.doubleValue());
                                continue;
                            }
                        }
                    }
                }

                double bidContract = record.getTotalBidContract();
                double askContract = record.getTotalAskContract();

                double val;
                // A minimum sentinel in either total gives an invalid point; otherwise bid 420 and
                // ask 500 give -80.
                if(QuoteFormatUtil.isMinSentinel(formatValue(bidContract)) ||
                        QuoteFormatUtil.isMinSentinel(formatValue(askContract)))
                {
                    val = DataConstants.INVALID_VALUE.doubleValue();
                }
                else {
                    val = bidContract - askContract;
                }

                line.add(i, val);

                // Only records that reach this point get a time entry.
                mTimeIndexMap.put(record.getTime(), i);
            }
            return true;
        }
    }

    /**
     * Empties every line in mLineMap and the time index map.
     */
    private void clearLines() {
        int count = mLineMap.size();
        for(int i = 0; i < count; i ++) {
            mLineMap.get(i).clear();
        }
        mTimeIndexMap.clear();
    }
}
