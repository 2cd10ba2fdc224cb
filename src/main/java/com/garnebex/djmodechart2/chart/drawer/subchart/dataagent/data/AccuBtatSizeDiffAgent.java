/*
 * Builds one chart series from the tick records in mRealTimeIndicatorList, where each point is a
 * record's accumulated out size minus its accumulated in size. convert checks parameters, hands
 * the StockDetail to the base class, fills the series under mLock, and then stores the symbol code
 * so that the next call can tell a symbol switch from a plain update. Each fill drops the last
 * stored point and recomputes from there, which keeps the line index-aligned with the record list.
 * mTimeIndexMap records each converted record's time against its index.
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

public class AccuBtatSizeDiffAgent extends ChartConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(AccuBtatSizeDiffAgent.class);
    /**
     * Index of this agent's only series inside mLineMap; the fill reads and writes just this line.
     */
    public int INDEX_ACCUBTATSIZE = 0;

    /**
     * Recomputed on every fill from the symbol's market type; when true, the loop stops at the
     * first record whose time exceeds TWSTOCK_DISCARD_TIME.
     */
    private boolean mbIsTWStock = false;
    public AccuBtatSizeDiffAgent() {
        super();
    }
    // records of a TW stock later than this time are not drawn
    private int TWSTOCK_DISCARD_TIME = 132500;

    @Override
    public boolean convert(StockDetail info) {
        // A failed check returns false before any state changes, so mbIsConvertReady keeps its
        // previous value.
        if(!checkParam())
            return false;

        super.convert(info);
        fillAccuBtatSizeDiff();

        // Stored only after the fill, so the next fill compares the incoming symbol against the
        // one just drawn.
        if(mSymbolInfo != null)
            mLastSymbolID = mSymbolInfo.getCode();

        mbIsConvertReady = true;
        return true;
    }

    private boolean fillAccuBtatSizeDiff() {
        if(mSymbolInfo == null) {
            logger.info("symbolInfo is null, do not convert.");
            return true;
        }

        if(mLineMap == null) {
            logger.info("mLineMap is null, do not convert.");
            return true;
        }

        synchronized(mLock) {

            // On a symbol switch every series and the time index map are emptied, so start becomes
            // 0 and the whole record list is converted.
            if(mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0)
                clearLines();

            ArrayList<Double> line = mLineMap.get(INDEX_ACCUBTATSIZE);

            if(mbNeedReconvert)
                line.clear();

            // Each loop pass appends exactly one point, so line.size() always equals the next
            // record index. For example, with 5 stored points pop is 4, the line shrinks to 4, and
            // the loop restarts at 4, so add(i, ...) appends the rebuilt last point and everything
            // after it.
            int start = line.size();
            int end = mRealTimeIndicatorList.size();
            int pop = start - 1;
            if(pop < 0) {
                pop = 0;
            }
            if(line.size() > 0) {
                line.remove(pop);
            }

            TimeOfDay startTime = null;
            TimeOfDay endTime = null;
            int oneIntradayMins = 0;
            mbIsTWStock = isTWStock();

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
                int recordTime = record.getTime();

                // The break leaves later records out, so the line ends up shorter than the record
                // list; the next call resumes from the line's end.
                if(mbIsTWStock) {
                    if(recordTime > TWSTOCK_DISCARD_TIME)
                        break;
                }

                if(record.getTime() == 0) {
                    line.add(i, DataConstants.INVALID_VALUE.doubleValue());
                    continue;
                }

                if(!TickIndicator.AccuBTATSize.canShowAfterLastMinTick()) {
                    if(mIntradayChartData != null && mIntradayChartData.mData != null) {
                        int count = mIntradayChartData.mData.size();
                        if(count > 0) {
                            // The session span is taken once per call from the first and last
                            // intraday data times.
                            if(startTime == null || endTime == null) {
                                startTime = mIntradayChartData.mData.get(0).mTimeValue;
                                endTime = mIntradayChartData.mData.get(count-1).mTimeValue;

                                oneIntradayMins = endTime.getTotalMinutes() - startTime.getTotalMinutes();
                                if(oneIntradayMins < 0)
                                    oneIntradayMins += 1440; // wrap past midnight
                            }

                            // Worked example: intraday data from 900 to 300 total minutes gives a
                            // span of -600+1440=840. A record at 120 gives 660 and is kept; a
                            // record at 360 gives 900 and is marked invalid.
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

                double vAccuOutSize = record.getOutSize();
                double vAccuInSize = record.getInSize();
                double val;

                // If formatValue of either size is a minimum sentinel, the point is invalid;
                // otherwise, for example, out 1200 and in 900 give 300.
                if(QuoteFormatUtil.isMinSentinel(formatValue(vAccuOutSize)) ||
                        QuoteFormatUtil.isMinSentinel(formatValue(vAccuInSize)))
                {
                    val = DataConstants.INVALID_VALUE.doubleValue();
                }
                else {
                    val = vAccuOutSize - vAccuInSize;
                }

                line.add(i, val);

                // Records with time 0 and out-of-session records never reach this line, so they
                // have no time entry.
                mTimeIndexMap.put(recordTime, i);
            }
            return true;
        }
    }

    /**
     * Empties every series in mLineMap, not just this agent's line, and the time-to-index map.
     */
    private void clearLines() {
        int count = mLineMap.size();
        for(int i = 0; i < count; i ++) {
            mLineMap.get(i).clear();
        }
        mTimeIndexMap.clear();
    }

    /**
     * True only when the symbol's market type version code matches MarketType.TW_STOCK's; a null
     * symbol gives false.
     */
    private boolean isTWStock() {
        if(mSymbolInfo == null)
            return false;
        boolean isTWStock = false;
        if (mSymbolInfo.getMarketType().getVersionCode() == MarketType.TW_STOCK.getVersionCode()) {
            isTWStock = true;

        }
        return  isTWStock;
    }
}
