/*
 * Works out which bar indexes the indicator lines are drawn over, using the chart settings and
 * data held by an ITADataAgent, and maps numeric period codes to IndicatorType values. getMinIndex
 * combines getFirstIndex with getLastIndex. getFirstIndex also reads the UIConfig from
 * AppObjectStore to skip indicators that are not available for the current period and market.
 */
package com.garnebex.djchartmode.ta.period;

import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.dataagent.data.ChartSetting;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcoreview.ta.PeriodType;
import app.chart2.IndicatorType;

import java.util.ArrayList;

public class TAPeriodHelper {

	// 哪根K棒是第一根有技術線的, 並且技術線是否為可用狀態
	public static int getFirstIndex(ITADataAgent dataAgent) {

		ArrayList<ChartSetting> settings = dataAgent.getUpdateStatusList();
		UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
		StockDetail detail = dataAgent.getPeriodType();

		// The period code of the current K-line setting, passed to the availability check together
		// with the market version code and market ID.
		int mid = PeriodType.toCode(dataAgent.getKLineInfo());
		// Starts at Integer.MAX_VALUE and stays there when no available, enabled line exists;
		// getMinIndex then returns the last index.
		int first = Integer.MAX_VALUE;

		for (ChartSetting setting : settings) {

			if (setting == null) {
				continue;
			}

			if (config.isTaAvailable(setting.mModelID.getMid(),
					mid, detail.getMarketType().getVersionCode(), detail.getMarket().getID()) == false) {
				continue;
			}

			int count = setting.mParam.getLineCount();

			for (int i=0; i < count; i++) {

				// Lines switched off in the parameter do not take part in the minimum.
				if (setting.mParam.isLineEnable(i) == false) {
					continue;
				}

				// The smallest flag over all counted lines wins; with flags 5 and 12 across two
				// indicators the result is 5.
				int flag = dataAgent.getFlagAt(setting.mModelID, i);

				if (first > flag) {
					first = flag;
				}
			}
		}

		return first;
	}

	// 哪根K棒是要畫到最後一根有技術線的
	public static int getLastIndex(ITADataAgent dataAgent) {

		// 最後一根K棒的index
		return dataAgent.getLastIndex(dataAgent.createDataSet(dataAgent.getKLineInfo()));
	}

	// 哪根K棒是全域要畫到的
	public static int getMinIndex(ITADataAgent dataAgent) {

		// 第一根有技術線的index跟最後一根取較小的那個
		return Math.min(getFirstIndex(dataAgent), getLastIndex(dataAgent));
	}

	public static IndicatorType toMidDataType(int mid) {

		// Codes 1 to 12 each map to one period type; 0, negatives and anything above 12 give
		// MID_None.
		switch(mid) {

			case 1:
				return IndicatorType.MID_1MinData;
			case 2:
				return IndicatorType.MID_5MinData;
			case 3:
				return IndicatorType.MID_10MinData;
			case 4:
				return IndicatorType.MID_15MinData;
			case 5:
				return IndicatorType.MID_30MinData;
			case 6:
				return IndicatorType.MID_60MinData;
			case 7:
				return IndicatorType.MID_DayData;
			case 8:
				return IndicatorType.MID_WeekData;
			case 9:
				return IndicatorType.MID_MonthData;
			case 10:
				return IndicatorType.MID_AdjDayData;
			case 11:
				return IndicatorType.MID_AdjWeekData;
			case 12:
				return IndicatorType.MID_AdjMonthData;
			default:
				return IndicatorType.MID_None;
		}
	}
}
