/*
 * Builds one indicator line whose value at each tick is the cumulative ask match total minus the
 * cumulative bid match total. Normally only the last stored point and any new ticks are
 * recomputed; everything is rebuilt when a reconvert is flagged, and all lines are cleared when
 * the symbol code changes. Ticks with time 0, ticks outside the intraday session span, and ticks
 * with sentinel inputs get ERROR_VALUE. Each computed point also records its tick time in
 * mTimeIndexMap.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodechart2.chart.TickRecord;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccuBAMatchSizeDiffConverter extends ChartConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(AccuBAMatchSizeDiffConverter.class);

    /**
     * Key in mLineMap for this converter's single line.
     */
    public int INDEX_ACCUBAMATCHSIZEDIFF = 0;

    @Override
    public boolean convert(StockDetail symbolInfo) {
        // When the check fails, this returns before the base conversion and leaves the ready flag
        // unchanged.
        if (!checkParam()) {
            return false;
        }

        super.convert(symbolInfo);

        //	轉換運算
        boolean ret = convertIndicatorData();
        // The symbol code is stored after converting, so the next call can detect that the symbol
        // changed.
        if (mSymbolInfo != null) {
            mLastSymbolID = mSymbolInfo.getCode();
        }
        mbIsConvertReady = true;

        return ret;
    }

    /**
     *	function name: convertIndicatorData
     *
     *	description:
     *		轉換成 指標專用資料
     */
    private boolean convertIndicatorData() {
        // A missing symbol or line map still returns true; the data is simply left unconverted.
        if (mSymbolInfo == null) {
            logger.info("symbolInfo is null, do not convert.");
            return true;
        }
        if (mLineMap == null) {
            logger.info("mLineMap is null, do not convert.");
            return true;
        }

        synchronized (mLock) {
            //	防呆...若 symbol id 更換, 執行歸零
            if (mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0) {
                clearIndicatorData();
            }

            //	根據狀況來決定是否是增量計算還是全部重算
            ArrayList<Double> AccuBAMatchSizeDiffData = mLineMap.get(INDEX_ACCUBAMATCHSIZEDIFF);
            if (mbNeedReconvert) {
                AccuBAMatchSizeDiffData.clear();
            }

            // Incremental case: drop the last stored point and start from its index, because that
            // tick may have changed. Example: 10 stored values and 12 ticks removes index 9 and
            // recomputes 9, 10 and 11. After the removal (or a clear), index always equals the
            // list size, so add(index, …) appends.
            int index = AccuBAMatchSizeDiffData.size();
            int count = mRealTimeIndicatorList.size();
            if ((index - 1) >= 0 ) {
                index = index - 1;          //  重算最後一筆
            }
            else {
                index = 0;
            }

            //	計算準備在這裡做,
            if (AccuBAMatchSizeDiffData.size() > 0) {
                AccuBAMatchSizeDiffData.remove(index);
            }
            if (mbNeedReconvert) {
                mbNeedReconvert = false;
                index = 0;
            }

            TimeOfDay start = null;
            TimeOfDay end = null;
            int totalMin = 0;
            for ( ; index < count; index++) {
                TickRecord indicatorData = mRealTimeIndicatorList.get(index);
                if (indicatorData.getTime() == 0) {
                    AccuBAMatchSizeDiffData.add(index, ERROR_VALUE);
                    continue;
                }

                if (!TickIndicator.AccuBAMatchSizeDiff.canShowAfterLastMinTick()) {
                    if (mIntradayChartData != null && mIntradayChartData.mData != null) {
                        int dataCount = mIntradayChartData.mData.size();
                        if (dataCount > 0) {
                            // The session span is computed once per call from the first and last
                            // intraday points. Adding 1440 handles sessions that cross midnight:
                            // 21:00 to 05:00 gives 300 − 1260 = −960, plus 1440 = 480 minutes. A
                            // tick at 01:00 is then 240 minutes in, which is at most 480, so it is
                            // kept.
                            if (start == null || end == null) {
                                start = mIntradayChartData.mData.get(0).mTimeValue;
                                end = mIntradayChartData.mData.get(dataCount - 1).mTimeValue;
                                totalMin = end.getTotalMinutes() - start.getTotalMinutes();
                                if (totalMin < 0) {
                                    totalMin += (24 * 60);
                                }
                            }
                            int minute = indicatorData.getTimeValue().getTotalMinutes() - start.getTotalMinutes();
                            if (minute < 0) {
                                minute += (24 * 60);
                            }
                            if (minute > totalMin) {
                                AccuBAMatchSizeDiffData.add(index, ERROR_VALUE);
                                continue;
                            }
                        }
                    }
                }

                double matchBid = indicatorData.getTotalBidMatchTx();
                double matchAsk = indicatorData.getTotalAskMatchTx();
                double value = 0;
                // If either input formats to the minimum sentinel, the point becomes ERROR_VALUE
                // instead of a difference.
                if (QuoteFormatUtil.isMinSentinel(formatValue(matchBid)) || QuoteFormatUtil.isMinSentinel(formatValue(matchAsk))) {
                    value = ERROR_VALUE;
                }
                else {
                    value = matchAsk - matchBid;
                }

                AccuBAMatchSizeDiffData.add(index, value);

                //	時間的 index map
                mTimeIndexMap.put(indicatorData.getTime(), index);
            }
        }

        return true;
    }

    /**
     *	function name: clearIndicatorData
     *
     *	description:
     *		清除所有線資料
     */
    private void clearIndicatorData() {
        // Treats the line map's keys as the integers 0 to size − 1.
        int count = mLineMap.size();
        for (int i = 0; i < count; ++i) {
            ArrayList<Double> data = mLineMap.get(i);
            data.clear();
        }
        mTimeIndexMap.clear();
    }
}
