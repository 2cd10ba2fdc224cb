/*
 * Builds one chart line of large-order net volume per real-time tick: the XL plus L out volume
 * minus the XL plus L in volume. Like the other tick converters, convert checks parameters and
 * refreshes the base store. It then updates the line under mLock from the last stored point and
 * saves the symbol code, so a change of symbol clears all lines. For TW_STOCK symbols the pass
 * stops at the first tick whose time exceeds TWSTOCK_DISCARD_TIME, leaving later ticks without
 * values.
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

public class ChartConverterBigAccBuySellOver extends ChartConverterBase {

	private static final Logger logger = LoggerFactory
			.getLogger(ChartConverterBigAccBuySellOver.class);

	public int INDEX_BIG_ACC_BUY_SELL_OVER;

	private boolean mbIsTWStock = false;
	private int TWSTOCK_DISCARD_TIME = 132500;

	public ChartConverterBigAccBuySellOver() {
		super();
		INDEX_BIG_ACC_BUY_SELL_OVER = 0;
	}

	// 大單累計買賣超
	@Override
	public boolean convert(StockDetail symbolInfo) {
		if (checkParam() == false) {
			return false;
		}
		super.convert(symbolInfo);

		convertBigAccBuySellOver();

		if (mSymbolInfo != null) {
			mLastSymbolID = mSymbolInfo.getCode();
		}

		mbIsConvertReady = true;

		return true;
	}

	private boolean convertBigAccBuySellOver() {

		if (mSymbolInfo == null) {
			logger.info("symbolInfo is null, do not convert.");
			return true;
		}

		if (mLineMap == null) {
			logger.info("mLineMap is null, do not convert.");
			return true;
		}

		synchronized (mLock) {

			if (mLastSymbolID.compareTo(mSymbolInfo.getCode()) != 0) {
				clearLineData();
			}

			ArrayList<Double> lineDiff = mLineMap
					.get(INDEX_BIG_ACC_BUY_SELL_OVER);

			if (mbNeedReconvert) {
				lineDiff.clear();
			}

			// 計算所有的／沒有的資料
			int iLineDiffSize = lineDiff.size();
			int iRealCount = mRealTimeIndicatorList.size();
			// The recompute starts at the last stored value, which is removed first because it was
			// built from an earlier state of that tick; an empty line starts at 0.
			int iDiffStart = ((iLineDiffSize - 1) < 0) ? 0 : (iLineDiffSize - 1);

			if (lineDiff.size() > 0) {
				lineDiff.remove(iDiffStart); // 須刪除前次的
			}

			// Read on each pass, because the symbol, and with it the market type, can change
			// between calls.
			mbIsTWStock = isTWStock();

			if (mbNeedReconvert) {
				iDiffStart = 0;
				mbNeedReconvert = false;
			}

			TimeOfDay lastMinTick = null;
			TimeOfDay lastTimePt = null;
			int lastDiff = 0;

			for (int i = iDiffStart; i < iRealCount; ++i) {

				TickRecord tick = mRealTimeIndicatorList.get(i);

				int time = tick.getTime();

				// This is a break rather than a continue: every tick after this index is left out
				// of the line and out of mTimeIndexMap, so the line can be shorter than the tick
				// list.
				if (mbIsTWStock && (time > TWSTOCK_DISCARD_TIME)) {
					// 處理台股盤後資料
					break;
				}

				if (tick.getTime() == 0) {
					lineDiff.add(i, DataConstants.INVALID_VALUE.doubleValue());
					continue;
				}

				// 判斷是否可以畫到盤中最後一點
				// 規則：如果 canShowAfterLastMinTick 是 false,
				// 則判斷該 Tick 是否超過盤中最後一根 K
				// 棒的時間，超過的話就以無效值打斷即可。
				if (TickIndicator.BigAccBuySellOver.canShowAfterLastMinTick() == false) {
					if (mIntradayChartData != null) {
						if (mIntradayChartData.mData != null) {
							int intradaySize = mIntradayChartData.mData.size();
							if (intradaySize > 0) {
								// The first and last intraday bars are read once per pass. A tick
								// becomes INVALID_VALUE when it lies more minutes after the first
								// bar than the last bar does, with negative offsets wrapped by
								// adding 1440.
								if (lastMinTick == null || lastTimePt == null) {
									lastMinTick = mIntradayChartData.mData
											.get(0).mTimeValue; // 第1點
									lastTimePt = mIntradayChartData.mData
											.get(intradaySize - 1).mTimeValue; // 最後一點

									lastDiff = lastTimePt.getTotalMinutes()
											- lastMinTick.getTotalMinutes();

									// 跨日時加上一天的分鐘數
									if (lastDiff < 0)
										lastDiff = lastDiff
												+ 1440;
								}

								int currentDiff = tick.getTimeValue()
										.getTotalMinutes()
										- lastMinTick.getTotalMinutes();
								if (currentDiff < 0)
									currentDiff = currentDiff
											+ 1440;

								if (currentDiff > lastDiff) {
									lineDiff.add(i,
											DataConstants.INVALID_VALUE
													.doubleValue());
									continue;
								}
							}
						}
					}
				}

				double buyValue = tick.getXLOrderOutVolume()
						+ tick.getLOrderOutVolume();
				double sellValue = tick.getXLOrderInVolume()
						+ tick.getLOrderInVolume();

				double curVolume;

				// If either side formats as the minimum sentinel, the point is invalid. Otherwise,
				// for example, out volumes 300+200 and in volumes 150+50 give 300.
				if (QuoteFormatUtil.isMinSentinel(formatValue(buyValue))
						|| QuoteFormatUtil.isMinSentinel(formatValue(sellValue))) {
					curVolume = DataConstants.INVALID_VALUE;
				} else {
					curVolume = buyValue - sellValue;
				}

				lineDiff.add(i, curVolume);

				mTimeIndexMap.put(time, i);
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

	// 是否為台股
	private boolean isTWStock() {
		if (mSymbolInfo == null) {
			return false;
		}

		if (mSymbolInfo.getMarketType().getVersionCode() == MarketType.TW_STOCK.getVersionCode())
			return true;
		else
			return false;
	}

}
