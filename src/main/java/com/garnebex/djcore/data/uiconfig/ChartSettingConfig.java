/*
 * Holds chart setting tables that Gson reads from JSON: indicator names by mid, main and sub chart
 * items, each chart's sub page flag, per symbol type parameter lists, parameter ranges and default
 * chart combinations. init turns each parsed list into a SparseArray keyed by id or mid and then
 * clears the list, so the data is reachable only through the getters afterwards. init works once:
 * a second call finds every list empty and leaves the maps as they are. The getters hand out the
 * live maps, so a change made by one caller is seen by all callers.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

/**
 * 圖表設定
 * 1. 指標項目與id對應表。
 * 2. 主圖項目與id對應表。
 * 3. 主加副的項目(補頁用)
 * 4. 副圖項目與id對應表。
 * 5. 副加副的項目
 * 6. 參數範圍
 * 7. 預設值
 */

public class ChartSettingConfig
{
    public static class ChartParams {
        @Since(1.0)
        public int chart;
        @Since(1.0)
        public ArrayList<ParamEntry> params;
    }

    public static class ParamEntry {
        @Since(1.0)
        public int st;
        @Since(1.0)
        public String[] param;
    }

    /**
     * Once init copies it into mChartParamRange, each range list is keyed by mid, and its String
     * arrays are kept as parsed.
     */
    public static class ParamRange {
        @Since(1.0)
        public int mid;
        @Since(1.0)
        public ArrayList<String[]> range;
    }

    // 記住使用者最近一次選擇的圖
    public class SubChartState
    {
        @Since(1.0)
        public int st;
        @Since(1.0)
        public int[] usedSubChartIDList;
    }

    /**
     * The whole object is replaced when the JSON carries chartParamDefault. The instance made by
     * the field initializer and the constructor is kept only when that key is absent.
     */
    public class ChartDefaults {
        @Since(1.0)
        public int main;
        @Since(1.0)
        public int[] defaultSubList;

        @Since(1.0)
        public boolean isMainChartShowWholeOdd;

        //圖表最近一次使用的圖表(主圖+副圖)
        @Since(1.0)
        public int recentUseMain;
        @Since(1.0)
        public int[] recentUseSubList;

        // 預設組合在不同商品類型可能不同
        @SerializedName("defaultSubListByST")
        @Since(1.0)
        public ArrayList<SubChartState> mDefaultSTChartItemMappingList;

        @SerializedName("recentUseSubListByST")
        @Since(1.0)
        public ArrayList<SubChartState> mRecentUseSTChartItemMappingList;

        @Since(1.0)
        public ArrayList<ChartParams> chartList;

        /**
         * A ChartDefaults made through this constructor has empty by-ST lists instead of null.
         * Lists present in the JSON replace them.
         */
        public ChartDefaults() {
            mDefaultSTChartItemMappingList = new ArrayList<SubChartState>();
            mRecentUseSTChartItemMappingList = new ArrayList<SubChartState>();
        }
    }

    //Tag
    private final String TAG = this.getClass().getSimpleName();

    // 用來限制自選的指標數量
    @Since(1.0)
    public int MAX_FAVORITE_INDICATOR_COUNT;
    // maximum number of subCharts at a time
    @Since(1.0)
    public int MAX_SUPPORT_SUB_CHART_COUNT;

    //-------------------------------------------------------------------
    // 指標參數選單
    //-------------------------------------------------------------------

    //指標ID 對應 名稱
    @Since(1.0)
    @SerializedName("chartItem")
    private ArrayList<ChartItem> mChartItemList;

    /**
     * Transient map from mid to name, filled by indexChartItems. Gson never writes it, so it
     * starts as the empty array made in the constructor.
     */
    private transient SparseArray<String> mIdItemMap;

    // 指標項目
    public class ChartItem {
        @Since(1.0)
        public int mid;
        @Since(1.0)
        public String name;
    }


    //-------------------
    // 主圖
    //-------------------
    //可顯示主圖
    @Since(1.0)
    @SerializedName("mainChartItem")
    private ArrayList<MainChartItem> mMainChartItemList = new ArrayList<MainChartItem>();

    // 主圖項目
    // 角色ID-1 指標名字-2 指標ID-3
    public class MainChartItem {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public String name;
        @Since(1.0)
        public int mid;
    }

    /**
     * Both maps are keyed by the main chart id, not by mid: one gives the name for that id, and
     * the other gives the mid.
     */
    private transient SparseArray<String> mMainIdItemMap = new SparseArray<String>();
    private transient SparseArray<Integer> mMainMidItemMap = new SparseArray<Integer>();

    //設定主圖有包含哪些副圖
    @Since(1.0)
    @SerializedName("subPageFlagForMainChart")
    private ArrayList<MainChartFlag> mMainChartSubFlagList = new ArrayList<MainChartFlag>();

    // 主圖項目
    // 角色ID-1 支援副圖-2
    public class MainChartFlag {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public int sub;
    }

    private transient SparseArray<Integer> mMainIdSubFlagMap =  new SparseArray<Integer>();

    //設定主圖有包含哪些副圖的設定項目
    @Since(1.0)
    @SerializedName("mainChartItemMapping")
    private ArrayList<MainChartMapping> mMainChartItemMapList = new ArrayList<MainChartMapping>();

    // 不同商品時主圖與可包含副圖關係
    public class MainChartMapping {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public ArrayList<MainParamEntry> items;
    }

    // 主圖參數項目
    public static class MainParamEntry {
        @Since(1.0)
        public int st;
        @Since(1.0)
        public String param[];
    }

    /**
     * Maps a main chart id to the parsed list of per symbol type entries. The stored list is the
     * one Gson built, so clearing mMainChartItemMapList later drops only the outer wrappers.
     */
    private transient SparseArray<ArrayList<MainParamEntry>> mMainIdMapping = new SparseArray<ArrayList<MainParamEntry>>();

    //-------------------
    // 副圖
    //-------------------
    //////////-----SubChart 副圖資訊---------///////////
    //可顯示副圖
    @Since(1.0)
    @SerializedName("subChartItem")
    private  ArrayList<SubChartItem> mSubChartItemList = new ArrayList<SubChartItem>();

    // 副圖項目
    // 角色ID-1 指標名字-2 指標ID-3
    public class SubChartItem {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public String name;
        @Since(1.0)
        public int mid;
    }

    /**
     * Sub chart counterparts of the main chart maps: id to name, and id to mid.
     */
    private transient SparseArray<String> mSubIdItemMap = new SparseArray<String>();
    private transient SparseArray<Integer> mSubMidItemMap = new SparseArray<Integer>();

    //設定副圖有包含哪些副圖
    @Since(1.0)
    @SerializedName("subPageFlagForSubChart")
    private ArrayList<SubChartFlag> mSubChartSubFlagList = new ArrayList<SubChartFlag>();

    // 副圖項目
    public class SubChartFlag {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public int sub;
    }
    private transient SparseArray<Integer> mSubIdSubFlagMap =  new SparseArray<Integer>();

    //設定副圖有包含哪些副圖的設定項目
    @Since(1.0)
    @SerializedName("subChartItemMapping")
    private ArrayList<SubChartMapping> mSubChartItemMapList = new ArrayList<SubChartMapping>();

    // 不同商品時副圖與可包含副圖關係
    public class SubChartMapping {
        @Since(1.0)
        public int id;
        @Since(1.0)
        public ArrayList<SubParamEntry> items;
    }

    // 副圖參數項目
    public static class SubParamEntry {
        @Since(1.0)
        public int st;
        @Since(1.0)
        public String param[];
    }

    /**
     * Maps a sub chart id to its parsed SubParamEntry list, stored by reference as in
     * mMainIdMapping.
     */
    private transient SparseArray<ArrayList<SubParamEntry>> mSubIdMapping = new SparseArray<ArrayList<SubParamEntry>>();

    //-------------------------------------------------------------------
    // 預設值
    //-------------------------------------------------------------------
    @Since(1.0)
    @SerializedName("chartParamDefault")
    private ChartDefaults mChartParamDefault = new ChartDefaults();

    @Since(1.0)
    @SerializedName("chartParamRange")
    private ArrayList<ParamRange> chartParamRangeList;

    private transient SparseArray<ArrayList<String[]>> mChartParamRange;

    /**
     * Gson creates this class through its no-argument constructor, so every transient map exists
     * before parsing. Any list the JSON leaves out stays empty, which lets init loop without null
     * checks.
     */
    public ChartSettingConfig()
    {
        chartParamRangeList = new ArrayList<ParamRange>();
        mChartParamRange = new SparseArray<ArrayList<String[]>>();

        mChartItemList = new ArrayList<ChartItem>();
        mIdItemMap = new SparseArray<String>();
        mMainIdItemMap = new SparseArray<String>();
        mMainChartItemList = new ArrayList<MainChartItem>();
        mMainMidItemMap = new SparseArray<Integer>();
        mMainChartSubFlagList = new ArrayList<MainChartFlag>();
        mMainIdSubFlagMap =  new SparseArray<Integer>();
        mMainChartItemMapList = new ArrayList<MainChartMapping>();
        mMainIdMapping = new SparseArray<ArrayList<MainParamEntry>>();
        mSubChartItemList = new ArrayList<SubChartItem>();
        mSubIdItemMap = new SparseArray<String>();
        mSubMidItemMap = new SparseArray<Integer>();
        mSubChartSubFlagList = new ArrayList<SubChartFlag>();
        mSubIdSubFlagMap =  new SparseArray<Integer>();
        mSubChartItemMapList = new ArrayList<SubChartMapping>();
        mSubIdMapping = new SparseArray<ArrayList<SubParamEntry>>();
        mChartParamDefault = new ChartDefaults();
    }

    //after parsed JSON object

    public void init() {
        // Each step reads one parsed list and writes its own maps, so the order of the steps does
        // not matter. Each step also clears its list, which is why init must run once, after
        // parsing and before the getters are used.
        indexChartItems();
        indexMainChartItems();
        indexMainSubFlags();
        indexMainMappings();
        indexSubChartItems();
        indexSubSubFlags();
        indexSubMappings();
        indexChartParamRanges();
    }

    private void indexChartItems()
    {
        for (ChartItem ci : mChartItemList) {
            // SparseArray.put replaces an existing key, so with duplicate mids the later entry
            // wins. For example, two chartItem entries with mid 5 leave only the second name.
            mIdItemMap.put(ci.mid, ci.name);
        }
        // After indexing, the parsed objects are dropped and only the map holds their data.
        mChartItemList.clear();
    }

    private void indexMainChartItems()
    {
        int key;
        for (MainChartItem mi : mMainChartItemList) {
            key = mi.id;
            mMainIdItemMap.put(key, mi.name);
            mMainMidItemMap.put(key, mi.mid);
        }
        mMainChartItemList.clear();
    }

    private void indexMainSubFlags()
    {
        for (MainChartFlag mf : mMainChartSubFlagList) {
            mMainIdSubFlagMap.put(mf.id, mf.sub);
        }
        mMainChartSubFlagList.clear();
    }

    private void indexMainMappings()
    {
        for (MainChartMapping mm : mMainChartItemMapList) {
            // When a JSON entry has no items array, Gson leaves items null, and the map then
            // stores null for that id.
            mMainIdMapping.put(mm.id, mm.items);
        }
        mMainChartItemMapList.clear();
    }

    private void indexSubChartItems()
    {
        int key;
        for (SubChartItem si : mSubChartItemList) {
            key = si.id;
            mSubIdItemMap.put(key, si.name);
            mSubMidItemMap.put(key, si.mid);
        }
        mSubChartItemList.clear();
    }

    private void indexSubSubFlags()
    {
        for (SubChartFlag sf : mSubChartSubFlagList) {
            mSubIdSubFlagMap.put(sf.id, sf.sub);
        }
        mSubChartSubFlagList.clear();
    }

    private void indexSubMappings()
    {
        for (SubChartMapping sm : mSubChartItemMapList) {
            mSubIdMapping.put(sm.id, sm.items);
        }
        mSubChartItemMapList.clear();
    }

    private void indexChartParamRanges()
    {
        for (ParamRange pr : chartParamRangeList) {
            mChartParamRange.put(pr.mid, pr.range);
        }
        chartParamRangeList.clear();
    }

    /**
     * Each getter returns the stored map itself, which is empty until init has run.
     */
    public SparseArray<String> getIdItemMap()
    {
        return mIdItemMap;
    }

    public SparseArray<String> getMainIdItemMap()
    {
        return mMainIdItemMap;
    }

    public SparseArray<Integer> getMainMidItemMap()
    {
        return mMainMidItemMap;
    }

    public SparseArray<Integer> getMainIdSubFlagMap()
    {
        return mMainIdSubFlagMap;
    }

    public SparseArray<ArrayList<MainParamEntry>> getMainIdMapping()
    {
        return mMainIdMapping;
    }

    public SparseArray<String> getSubIdItemMap()
    {
        return mSubIdItemMap;
    }

    public SparseArray<Integer> getSubMidItemMap()
    {
        return mSubMidItemMap;
    }

    public SparseArray<Integer> getSubIdSubFlagMap()
    {
        return mSubIdSubFlagMap;
    }

    public SparseArray<ArrayList<SubParamEntry>> getSubIdMapping()
    {
        return mSubIdMapping;
    }

    /**
     * Unlike the maps, the defaults come straight from the JSON and need no init.
     */
    public ChartDefaults getChartParamDefault()
    {
        return mChartParamDefault;
    }

    public SparseArray<ArrayList<String[]>> getChartParamRange()
    {
        return mChartParamRange;
    }
}
