/*
 * Builds one chart series from the tick records in mRealTimeIndicatorList, where each point is the
 * change in out size minus the change in in size since the previous valid record, turning
 * accumulated sizes into per-record differences. convert checks parameters, lets the base class
 * take the StockDetail, fills the series under mLock, and then stores the symbol code so that a
 * switch clears everything next time. Each fill drops the last stored point, recovers the running
 * baseline from the last valid earlier record, and recomputes forward. The line therefore stays
 * index-aligned with the record list, and mTimeIndexMap maps each converted record's time to its
 * index.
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

public class BtatSizeAgent extends ChartConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(BtatSizeAgent.class);
    /**
     * Index of this agent's line inside mLineMap.
     */
    public int INDEX_BTATSIZE = 0;

    /**
     * Refreshed on each fill; when true, conversion stops at the first record whose time exceeds
     * TWSTOCK_DISCARD_TIME.
     */
    private boolean mbIsTWStock = false;
    public BtatSizeAgent() {
        super();
    }
    // records of a TW stock later than this time are not drawn
    private int TWSTOCK_DISCARD_TIME = 132500;

    @Override
    public boolean convert(StockDetail info) {
        // A failed check returns false before any state changes.
        if(!checkParam())
            return false;

        super.convert(info);
        fillBtatSizeSeries();

        // Saved after filling so the next fill can detect a symbol switch and clear the lines.
        if(mSymbolInfo != null)
            mLastSymbolID = mSymbolInfo.getCode();

        // Set even when the fill returned early on a null symbol or line map.
        mbIsConvertReady = true;
        return true;
    }

    private boolean fillBtatSizeSeries() {
        if(mSymbolInfo == null) {
            logger.info("symbolInfo is null, do not convert.");
            return true;
        }

        if(mLineMap == null) {
            logger.info("mLineMap is null, do not convert.");
            return true;
        }

        synchronized(mLock) {

            // A new symbol code empties all lines and the time map, which forces a rebuild from
            // record 0 with a zero baseline.
            if(mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0)
                clearLines();

            ArrayList<Double> line = mLineMap.get(INDEX_BTATSIZE);

            if(mbNeedReconvert)
                line.clear();

            // One point is appended per pass, so line.size() matches the next record index.
            // Removing the last point lets it be rebuilt from a record that may have changed since
            // the last call.
            int start = line.size();
            int end = mRealTimeIndicatorList.size();
            int pop = start - 1;
            if(pop < 0)
                pop = 0;
            if(line.size() > 0)
                line.remove(pop);

            // With no earlier valid record, the baseline stays 0, so the first point is the full
            // accumulated out size minus the full in size; for example, out 50 and in 20 give 30.
            double vPrevOutSize = 0;
            double vPrevInSize = 0;

            // accumulated sizes of the last valid record before the restart index
            for( int i = pop - 1; i >= 0; i -- ) {
                // After a reconvert or a symbol switch, the line is empty and pop is 0, so this
                // search does not run.
                if(i >= mRealTimeIndicatorList.size())
                    continue;

                // Empty slots with time 0 and records stored as invalid points are passed over so
                // the baseline comes from a real record.
                if(mRealTimeIndicatorList.get(i).getTime() != 0 && i < line.size() &&
                        Double.compare(line.get(i), DataConstants.INVALID_VALUE.doubleValue()) != 0) {
                    // Only records whose stored point is valid are used, because the forward loop
                    // advances the baseline only on valid points; a skipped record never moves it.
                    vPrevOutSize = mRealTimeIndicatorList.get(i).getOutSize();
                    vPrevInSize = mRealTimeIndicatorList.get(i).getInSize();
                    break;
                }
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

                // Breaking here leaves the line shorter than the record list, and later calls
                // resume from the line's end with the baseline recovered above.
                if(mbIsTWStock) {
                    if(recordTime > TWSTOCK_DISCARD_TIME)
                        break;
                }

                // Time-0 records hold their slot as an invalid point and leave the baseline
                // unchanged.
                if(record.getTime() == 0) {
                    line.add(i, DataConstants.INVALID_VALUE.doubleValue());
                    continue;
                }
                if(!TickIndicator.BTATSize.canShowAfterLastMinTick()) {
                    if(mIntradayChartData != null && mIntradayChartData.mData != null) {
                        int count = mIntradayChartData.mData.size();
                        if(count > 0) {
                            // The session span is computed once per call from the first and last
                            // intraday data times, wrapped by 1440 across midnight.
                            if(startTime == null || endTime == null) {
                                startTime = mIntradayChartData.mData.get(0).mTimeValue;
                                endTime = mIntradayChartData.mData.get(count-1).mTimeValue;

                                oneIntradayMins = endTime.getTotalMinutes() - startTime.getTotalMinutes();
                                if(oneIntradayMins < 0)
                                    oneIntradayMins += 1440; // wrap past midnight
                            }

                            // For example, with a start of 900 and a span of 840, a record at 120
                            // gives 120-900+1440=660 and is kept.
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
                double vOutSizeDiff, vInSizeDiff;
                double val;

                // A sentinel in either size gives an invalid point and leaves the baseline
                // unchanged, so the next valid record's change is measured from the last good one.
                if(QuoteFormatUtil.isMinSentinel(formatValue(vAccuOutSize)) ||
                        QuoteFormatUtil.isMinSentinel(formatValue(vAccuInSize)))
                {
                    val = DataConstants.INVALID_VALUE.doubleValue();
                }
                else {
                    // Worked example: a baseline of out 100 and in 80, with a record of out 130
                    // and in 95, gives 30-15=15; that record then becomes the baseline.
                    vOutSizeDiff = vAccuOutSize - vPrevOutSize;
                    vInSizeDiff = vAccuInSize - vPrevInSize;
                    val = vOutSizeDiff - vInSizeDiff;

                    vPrevOutSize = vAccuOutSize;
                    vPrevInSize = vAccuInSize;
                }

                line.add(i, val);

                // Sentinel-invalid points are mapped, but time-0 and out-of-session records are
                // not.
                mTimeIndexMap.put(recordTime, i);
            }
            return true;
        }
    }

    /**
     * Clears every series in mLineMap and the time index map.
     */
    private void clearLines() {
        int count = mLineMap.size();
        for(int i = 0; i < count; i ++) {
            mLineMap.get(i).clear();
        }
        mTimeIndexMap.clear();
    }

    /**
     * True only when the symbol's market type version code equals MarketType.TW_STOCK's; a null
     * symbol returns false.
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
