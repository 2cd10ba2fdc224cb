/*
 * Builds a process-wide table of chart tab names and tab ids, sized by the maximum sub-chart count
 * in the UI config. Each instance also holds a setting mode that says whether the main chart is
 * being configured. The first constructor call fills the static arrays. Until that happens, the
 * static lookups return null or -1.
 */
package com.garnebex.djtamodule.ta.param;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

public class ChartTabSettings {
    public static int MAIN_CHART = 0;

    public int mSettingModeType;

    private static String TAG_NAME_MAIN_CHART = "MainChart";
    private static String TAG_NAME_SUB_CHART  = "SubChart%s";

    private static String[] mArrayTabName = null;
    private static int[]    mArrayTabID   = null;
    private static int      mMaxSupportSubChartCount = 1;

    public ChartTabSettings(){
        mSettingModeType = MAIN_CHART;
        // The arrays are static, so only the first instance reads the config. Later instances
        // reuse the same table even if the configured count has since changed.
        if(null == mArrayTabName) {
            UIConfig uiConifg = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mMaxSupportSubChartCount = uiConifg.getTaMaxSupportSubChartCount();
            initTabArrays();
        }
    }

    public int  getSettingModeType(){ return mSettingModeType; }
    public void setSettingModeType(int settingType){ mSettingModeType = settingType; }
    public boolean isMainChart(){
        return (MAIN_CHART == mSettingModeType);
    }

    public static String getTabName(int tabId){
        if(null == mArrayTabName){ return null; }
        if(MAIN_CHART<=tabId && tabId<mArrayTabName.length){
            return mArrayTabName[tabId];
        }
        return null;
    }

    public static int getTabId(int uiIndex){
        if(null == mArrayTabID){ return -1; }
        if(0<=uiIndex && uiIndex<mArrayTabID.length){
            return mArrayTabID[uiIndex];
        }
        return -1;
    }

    /**
     * With a count of 2, the names become MainChart, SubChart1 and SubChart2, and the ids become
     * 0, 1 and 2. A count of zero or below leaves only the main-chart slot, and both loops are
     * skipped.
     */
    public static void initTabArrays(){
        int N=1;
        if(0<mMaxSupportSubChartCount){
            N = 1 + mMaxSupportSubChartCount;
        }

        mArrayTabName = new String[N];
        mArrayTabName[0] = TAG_NAME_MAIN_CHART;
        if(0<mMaxSupportSubChartCount){
            for(int i=0; i<mMaxSupportSubChartCount; ++i){
                mArrayTabName[i+1]=String.format(TAG_NAME_SUB_CHART, ""+(i+1));
            }
        }


        mArrayTabID = new int[N];
        mArrayTabID[0] = 0;
        for(int i=0; i<mMaxSupportSubChartCount; ++i){
            mArrayTabID[i+1]=i+1;
        }
    }

}
