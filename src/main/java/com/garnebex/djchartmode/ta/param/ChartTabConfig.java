/*
 * Builds shared tables of tab names and tab ids for one main chart plus a configured number of sub
 * charts, and records for each instance which chart a setting targets. The first instance created
 * reads the sub chart count from the UIConfig in AppObjectStore and fills both static arrays.
 * Later instances reuse those arrays. The static getters return null or -1 for indexes outside the
 * tables, or when the tables have not been built yet.
 */
package com.garnebex.djchartmode.ta.param;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

public class ChartTabConfig {
  public static int MAIN_CHART		= 0;	// 主圖

  private static String TAG_NAME_MAIN_CHART	= "MainChart";
  private static String TAG_NAME_SUB_CHART	= "SubChart%s";
  
  private static String mArrayTabName[] = null;
  private static int mArrayTabID[] = null;
  
  public int mSettingModeType = MAIN_CHART;

	
	private static int mMaxSupportSubChartCount = 1;				// 副圖數量
	
	public ChartTabConfig() {
	  // The tables are built only once, by the first instance. A later change to the configured
	  // count takes effect only if initTabTables is called again.
	  if(null == mArrayTabName) {
	    UIConfig mConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
	    mMaxSupportSubChartCount = mConfig.getTaMaxSupportSubChartCount();
	    initTabTables();
	  }
	}
	
	public int getSettingModeType() {
		return mSettingModeType;
	}
	public void setSettingModeType(int mIndicatorType) {
		this.mSettingModeType = mIndicatorType;
	}
	
	public boolean isMainChart() {
	  return (MAIN_CHART == mSettingModeType) ? true : false;
	}
	
	public static String getTabName(int mIdx) {
	  if(null == ChartTabConfig.mArrayTabName)
	    return null;
	  // MAIN_CHART starts at 0, so this bound matches the 0 lower bound that getTabId uses.
	  if(MAIN_CHART <= mIdx && mIdx < ChartTabConfig.mArrayTabName.length)
	    return ChartTabConfig.mArrayTabName[mIdx];
	  return null;
	}
	
	public static int getTabId(int mIdx) {
    if(null == ChartTabConfig.mArrayTabID)
      return -1;
    if(0 <= mIdx && mIdx < ChartTabConfig.mArrayTabID.length)
      return ChartTabConfig.mArrayTabID[mIdx];
    return -1;
	}
	
	public static void initTabTables() {
    // 更新副圖名稱與 Tag
    int iArraySize = (0 < ChartTabConfig.mMaxSupportSubChartCount) ? ChartTabConfig.mMaxSupportSubChartCount + 1 : 1;
    ChartTabConfig.mArrayTabName = new String[iArraySize];
    ChartTabConfig.mArrayTabName[0] = TAG_NAME_MAIN_CHART;
    if(0 < mMaxSupportSubChartCount) {
      for(int i = 0; i < mMaxSupportSubChartCount; i++) {
        // Sub chart names are numbered from 1, so a count of 2 yields "SubChart1" and "SubChart2".
        ChartTabConfig.mArrayTabName[i + 1] = String.format(TAG_NAME_SUB_CHART, "" + (i + 1));
      }
    }
    
    // 初始 ID
    ChartTabConfig.mArrayTabID = new int[iArraySize];
    ChartTabConfig.mArrayTabID[0] = 0;
    // Each id equals its index. The loop does not run when the count is zero or negative.
    for(int i = 0; i < ChartTabConfig.mMaxSupportSubChartCount; i++) {
      ChartTabConfig.mArrayTabID[i + 1] = i + 1;
    }
	}
}
