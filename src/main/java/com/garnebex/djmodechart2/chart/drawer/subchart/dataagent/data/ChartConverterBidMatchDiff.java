/*
 * Builds one chart line of bid-minus-match contract totals from the real-time tick list, with one
 * value per tick index. convert runs checkParam and lets the base store refresh its inputs. It
 * then fills the line incrementally under mLock and records the symbol code, so a later change of
 * symbol wipes every line. Ticks with no time are stored as INVALID_VALUE to break the line. So
 * are ticks past the last intraday bar when the indicator may not extend beyond it, and zero
 * differences whose bid is the minimum sentinel.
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

public class ChartConverterBidMatchDiff extends ChartConverterBase {

	private static final Logger logger = LoggerFactory.getLogger(ChartConverterBidMatchDiff.class);

	/**
	 * Key into mLineMap for the single output line; the constructor fixes it at 0.
	 */
	public int INDEX_BIDMATCHDIFF;

	public ChartConverterBidMatchDiff() {
		super();
		INDEX_BIDMATCHDIFF =  0;

	}
	
	
	@Override
	public boolean convert(StockDetail symbolInfo) {
		logger.info("<CHART> ChartConverter_BidMatchDiff.doConvert");
		
		if (checkParam() == false) {
			return false;
		}

		super.convert(symbolInfo);

		convertBidMatchDiff();

		if( mSymbolInfo != null )
		{
			mLastSymbolID = mSymbolInfo.getCode();
		}

		mbIsConvertReady = true;

		return true;
	}
	
	
	private boolean convertBidMatchDiff(){

		if (mSymbolInfo == null) {
			logger.info("symbolInfo is null, do not convert.");
			return true;
		}

		if (mLineMap == null) {
			logger.info("mLineMap is null, do not convert.");
			return true;
		}

		synchronized (this.mLock) {
			// A different symbol code clears all lines and the time index, so the line rebuilds
			// from index 0.
			if (mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0) {
				clearLineData();
			}

			ArrayList<Double> lineDiff = mLineMap.get(INDEX_BIDMATCHDIFF);

			if (mbNeedReconvert) {
				lineDiff.clear();
			}

			// 計算所有的／沒有的資料
			int iLineDiffSize = lineDiff	.size();
			int iRealCount = mRealTimeIndicatorList.size();
			// Work resumes at the last stored point, which is removed and recomputed: with 5
			// stored values and 7 ticks, index 4 is dropped and the loop adds indices 4 to 6.
			int iDiffStart = ((iLineDiffSize - 1) < 0) ? 0 : (iLineDiffSize - 1);

			if (lineDiff.size() > 0) {
				lineDiff.remove(iDiffStart); // 須刪除前次的
			}

			if (mbNeedReconvert) {
				iDiffStart = 0;
				mbNeedReconvert = false;
			}

			TimeOfDay lastMinTick = null;
			TimeOfDay lastTimePt = null;
			int lastDiff = 0;

			for (int i = iDiffStart; i < iRealCount; ++i) {

				TickRecord tick = mRealTimeIndicatorList.get(i);
				if (tick.getTime() == 0) {
					lineDiff.add(i, DataConstants.INVALID_VALUE.doubleValue());
					continue;
				}

				// 判斷是否可以畫到盤中最後一點
				// 規則：如果 canShowAfterLastMinTick 是 false, 則判斷該 Tick 是否超過盤中最後一根 K 棒的時間，
				// 				超過的話就以無效值打斷即可。
				if( TickIndicator.BASizeDiff.canShowAfterLastMinTick() == false )
				{
					if( mIntradayChartData != null)
					{
						if( mIntradayChartData.mData != null )
						{
							int intradaySize = mIntradayChartData.mData.size();
							if( intradaySize > 0 )
							{	
								// The span of the intraday data in minutes is computed once per
								// pass: a first bar at 525 and a last bar at 825 minutes give 300,
								// and a negative span wraps by adding 1440.
								if( lastMinTick == null || lastTimePt == null )
								{
									lastMinTick = mIntradayChartData.mData.get(0).mTimeValue;	// 第1點
									lastTimePt = mIntradayChartData.mData.get(intradaySize - 1).mTimeValue;	// 最後一點
									
									lastDiff = lastTimePt.getTotalMinutes() - lastMinTick.getTotalMinutes();
									
									// 跨日時加上一天的分鐘數
									if( lastDiff < 0 )
										lastDiff = lastDiff + 1440;
								}	

								int currentDiff = tick.getTimeValue().getTotalMinutes() - lastMinTick.getTotalMinutes();
								if( currentDiff < 0 )
									currentDiff = currentDiff + 1440;

								if( currentDiff > lastDiff )
								{
									lineDiff.add(i, DataConstants.INVALID_VALUE.doubleValue());
									continue;
								}
							}
						}
					}
				}

				
				double bid = tick.getTotalBidContract();
				double make = tick.getTotalMakeContract();
				double diff = bid - make;
				// A zero difference counts as a real value only if the bid total does not format
				// as the minimum sentinel.
				if ((0.0 == diff )&& QuoteFormatUtil.isMinSentinel(formatValue(bid)))
				{
					diff = DataConstants.INVALID_VALUE;
				}
				
				lineDiff.add(i, diff);
				mTimeIndexMap.put(tick.getTime(), i);
			
				
			}

			return true;
		}
	}

	
	
	private void clearLineData() {
		int size = mLineMap.size();
		for (int i = 0; i < size; i++) {
			ArrayList<Double> list = mLineMap.get(i);
			list.clear();
		}
		mTimeIndexMap.clear();
	}	
	
}
