/*
 * Builds the tab names and ids shared by the chart settings screen: one main-chart tab plus one
 * tab for each supported sub chart. The sub-chart count is read from UIConfig the first time an
 * instance is created. The tab arrays are static, so all instances and the static getters share
 * them. Each instance keeps only its own mode type, which isMainChart compares against MAIN_CHART.
 */
package com.garnebex.djmodechart2.chart.param;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

/**
 * Chart Tab 設定
 */
public class ChartTabConfig {

	public static int MAIN_CHART = 0;				// tab id of main chart
	private static int mMaxSupportSubChartCount = 1; // max number of sub charts

	private static String[] mArrayTabName = null;
	private static int [] mArrayTabID = null;

	// tag name
	private static String TAG_NAME_MAIN_CHART = "MainChart";
	private static String TAG_NAME_SUB_CHART = "SubChart%s";

	/**
	 * setting framework type
	 */
	public int mSettingModeType = MAIN_CHART;

	/**
	 * Only the first construction reads UIConfig and builds the tabs; later instances reuse the
	 * arrays whatever bMobile they pass.
	 */
	public ChartTabConfig (boolean bMobile) {
		if (mArrayTabName == null) {
			UIConfig pUIConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
			mMaxSupportSubChartCount = pUIConfig.getChartMaxSupportSubChartCount(bMobile);
			initTabs();
		}
	}

	public int getSettingModeType () {
		return this.mSettingModeType;
	}

	public void setSettingModeType (int nProviderType) {
		this.mSettingModeType = nProviderType;
	}

	public boolean isMainChart () {
		return MAIN_CHART == mSettingModeType ? true : false;
	}

	public static String getTabName (int id) {
		if (mArrayTabName == null)
			return null;
		if (id < MAIN_CHART || id >= mArrayTabName.length)
			return null;

		return mArrayTabName[id];
	}

	public static int getTabId (int index) {
		if (mArrayTabID == null)
			return -1;
		if (index < 0 || index >= mArrayTabID.length)
			return -1;

		return mArrayTabID[index];
	}

	/**
	 * Setup tab name and ID
	 */
	public static void initTabs () {
		// assign block count
		int nTabCount = (mMaxSupportSubChartCount > 0) ? mMaxSupportSubChartCount + 1 : 1;
		// With a limit of 2 this yields names MainChart, SubChart1 and SubChart2 with ids 0, 1 and
		// 2; a limit of zero or less leaves only the main tab.
		mArrayTabName = new String[nTabCount];
		mArrayTabName[0] = TAG_NAME_MAIN_CHART;
		if (mMaxSupportSubChartCount > 0) {
			for (int i = 0; i < mMaxSupportSubChartCount; i++) {
				mArrayTabName[i+1] = String.format(TAG_NAME_SUB_CHART, (i+1)+"");
			}
		}

		// assign block id
		mArrayTabID = new int[nTabCount];
		mArrayTabID[0] = 0;
		for (int i = 0; i < mMaxSupportSubChartCount; i++) {
			mArrayTabID[i+1] = i + 1;
		}
	} // end function initTabs()

} // end class ChartTabConfig
