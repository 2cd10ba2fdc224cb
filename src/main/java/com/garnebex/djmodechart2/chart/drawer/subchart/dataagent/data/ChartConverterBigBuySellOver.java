/*
 * Builds one chart line of the per-tick change in large-order net volume. Each point is the growth
 * of XL plus L out volume since the previous valid tick, minus the growth of XL plus L in volume.
 * The baselines carry from tick to tick, so an incremental pass first recovers them from the tick
 * before the restart point. The rest matches the other tick converters: a parameter check, a base
 * refresh, an update under mLock from the last stored point, and the TW_STOCK cutoff at
 * TWSTOCK_DISCARD_TIME. Untimed, sentinel or out-of-session ticks get INVALID_VALUE.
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

public class ChartConverterBigBuySellOver extends ChartConverterBase {

	private static final Logger logger = LoggerFactory
			.getLogger(ChartConverterBigBuySellOver.class);

	public int INDEX_BIG_BUY_SELL_OVER;

	private boolean mbIsTWStock = false;
	private int TWSTOCK_DISCARD_TIME = 132500;

	public ChartConverterBigBuySellOver() {
		super();
		INDEX_BIG_BUY_SELL_OVER = 0;
	}

	// 大單買賣超
	@Override
	public boolean convert(StockDetail symbolInfo) {

		if (checkParam() == false) {
			return false;
		}

		super.convert(symbolInfo);

		convertBigBuySellOver();

		if (mSymbolInfo != null) {
			mLastSymbolID = mSymbolInfo.getCode();
		}

		mbIsConvertReady = true;

		return true;
	}

	private boolean convertBigBuySellOver() {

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
					.get(INDEX_BIG_BUY_SELL_OVER);

			if (mbNeedReconvert) {
				lineDiff.clear();
			}

			// 計算所有的／沒有的資料
			int iLineDiffSize = lineDiff.size();
			int iRealCount = mRealTimeIndicatorList.size();
			int iDiffStart = ((iLineDiffSize - 1) < 0) ? 0 : (iLineDiffSize - 1);

			if (lineDiff.size() > 0) {
				lineDiff.remove(iDiffStart); // 須刪除前次的
			}

			// These baselines for the deltas stay at 0 when the pass starts at index 0, so the
			// first point equals that tick's buy total minus its sell total.
			double prevBuyVolume = 0;
			double prevSellVolume = 0;

			// 取前一筆有效資料的買賣量作為差值基準
			if (iDiffStart > 0) {
				// Walks back from the tick just before the restart index to the nearest tick that
				// has a time and no sentinel on either side. Ticks past the end of the list are
				// skipped, and if no tick qualifies the baselines stay 0.
				for (int j = iDiffStart - 1; j >= 0; --j) {
					if (j >= mRealTimeIndicatorList.size()) {
						continue;
					}

					if (mRealTimeIndicatorList.get(j).getTime() == 0) {
						continue;
					}

					double buyVol = mRealTimeIndicatorList.get(j)
							.getXLOrderOutVolume()
							+ mRealTimeIndicatorList.get(j)
									.getLOrderOutVolume();
					double sellVol = mRealTimeIndicatorList.get(j)
							.getXLOrderInVolume()
							+ mRealTimeIndicatorList.get(j)
									.getLOrderInVolume();

					if (QuoteFormatUtil.isMinSentinel(formatValue(buyVol))
							|| QuoteFormatUtil.isMinSentinel(formatValue(sellVol))) {
						continue;
					}

					prevBuyVolume = buyVol;
					prevSellVolume = sellVol;

					break;
				}
			}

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

				// Ending the loop leaves all later ticks without values and without entries in
				// mTimeIndexMap.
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
				if (TickIndicator.BigBuySellOver.canShowAfterLastMinTick() == false) {
					if (mIntradayChartData != null) {
						if (mIntradayChartData.mData != null) {
							int intradaySize = mIntradayChartData.mData.size();
							if (intradaySize > 0) {
								// The intraday span is fixed at the first tick that reaches this
								// check. Each tick's minute offset from the first bar is then
								// compared with it, adding 1440 when negative for sessions that
								// cross midnight.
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

				double buyVolume = tick.getXLOrderOutVolume()
						+ tick.getLOrderOutVolume();
				double sellVolume = tick.getXLOrderInVolume()
						+ tick.getLOrderInVolume();

				double result;
				if (QuoteFormatUtil.isMinSentinel(formatValue(buyVolume))
						|| QuoteFormatUtil.isMinSentinel(formatValue(sellVolume))) {
					result = DataConstants.INVALID_VALUE;
				} else {
					// Baselines move only on valid ticks, so a sentinel tick in between is
					// bridged: a previous 100 out and 80 in, followed by 130 and 90, gives 30
					// minus 10, which is 20.
					double buyDelta = buyVolume - prevBuyVolume;
					prevBuyVolume = buyVolume;

					double sellDelta = sellVolume - prevSellVolume;
					prevSellVolume = sellVolume;

					result = buyDelta - sellDelta;
				}

				lineDiff.add(i, result);

				// Maps a tick time to its line index; invalid points get no entry.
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
