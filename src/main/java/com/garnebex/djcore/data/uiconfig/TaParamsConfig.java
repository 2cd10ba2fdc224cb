/*
 * Turns the TA settings section of the config into SparseArray lookups. Gson reads that section
 * into lists and leaves the transient maps empty. init() then copies each list into its maps and
 * clears the list, so the getters return data only after init has run once. Main and sub chart
 * entries follow the same pattern: name and mid keyed by id, a sub-page flag keyed by id, and a
 * string-array mapping keyed by id. Parameter ranges and plain chart names are keyed by mid
 * instead, and the defaults stay as one parsed object.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class TaParamsConfig {

    @SuppressWarnings("unused")
    private final String TAG = getClass().getSimpleName();

    @SuppressWarnings("unused")
    @Since(1.0) public int MAX_FAVORITE_INDICATOR_COUNT;
    @SuppressWarnings("unused")
    @Since(1.0) public int MAX_SUPPORT_SUB_CHART_COUNT;

    @SerializedName(value = "chartItem") @Since(1.0)           private ArrayList<ChartItem> mChartItemList = new ArrayList<>();
    private transient SparseArray<String> mIdItemMap                = new SparseArray<>();

    @SerializedName(value = "mainChartItem") @Since(1.0)       private ArrayList<MainChartItem> mMainChartItemList = new ArrayList<>();
    private transient SparseArray<String> mMainIdItemMap            = new SparseArray<>();
    private transient SparseArray<Integer> mMainMidItemMap          = new SparseArray<>();

    @SerializedName(value = "subPageFlagForMainChart") @Since(1.0) private ArrayList<MainFlag> mMainChartSubFlagList = new ArrayList<>();
    private transient SparseArray<Integer> mMainIdSubFlagMap        = new SparseArray<>();

    @SerializedName(value = "mainChartItemMapping") @Since(1.0) private ArrayList<MainChartMapping> mMainChartItemMapList = new ArrayList<>();
    private transient SparseArray<String[]> mMainIdMapping          = new SparseArray<>();

    @SerializedName(value = "subChartItem") @Since(1.0)        private ArrayList<SubChartItem> mSubChartItemList = new ArrayList<>();
    private transient SparseArray<String> mSubIdItemMap             = new SparseArray<>();
    private transient SparseArray<Integer> mSubMidItemMap           = new SparseArray<>();

    @SerializedName(value = "subPageFlagForSubChart") @Since(1.0) private ArrayList<SubFlag> mSubChartSubFlagList = new ArrayList<>();
    private transient SparseArray<Integer> mSubIdSubFlagMap         = new SparseArray<>();

    @SerializedName(value = "subChartItemMapping") @Since(1.0) private ArrayList<SubChartMapping> mSubChartItemMapList = new ArrayList<>();
    private transient SparseArray<String[]> mSubIdMapping           = new SparseArray<>();

    @SerializedName(value = "taParamDefault") @Since(1.0)      private TaParamDefault mTAParamDefault = new TaParamDefault();
    @SerializedName(value = "taParamRange") @Since(1.0)        private ArrayList<ParamRangeItem> taParamRangeList = new ArrayList<>();
    private transient SparseArray<ArrayList<String[]>> mTAParamRange = new SparseArray<>();

    /**
     * Each step reads one list and writes only its own maps, so the order among them is free. A
     * second call finds every list already cleared and changes nothing. Serializing the object
     * afterwards writes these lists as empty arrays.
     */
    public void init() {
        indexChartItems();
        indexMainChartItems();
        indexMainSubFlags();
        indexMainMappings();
        indexSubChartItems();
        indexSubSubFlags();
        indexSubMappings();
        indexChartParamRanges();
    }

    /**
     * Keyed by mid, not id, unlike the main and sub tables. SparseArray.put replaces, so the last
     * entry wins: (mid 5, "A") then (mid 5, "B") leaves 5 mapped to "B".
     */
    private void indexChartItems() {
        for (final ChartItem item : mChartItemList) {
            mIdItemMap.put(item.mid, item.name);
        }
        // Clearing releases the parsed list once its data lives in the map; every index step below
        // does the same.
        mChartItemList.clear();
    }

    /**
     * Both maps are filled from the same ids, so an id present in one is present in the other.
     */
    private void indexMainChartItems() {
        for (final MainChartItem item : mMainChartItemList) {
            mMainIdItemMap.put(item.id, item.name);
            mMainMidItemMap.put(item.id, item.mid);
        }
        mMainChartItemList.clear();
    }

    private void indexMainSubFlags() {
        for (final MainFlag item : mMainChartSubFlagList) {
            // sub is stored boxed, so get(id) for an absent id returns null rather than zero.
            mMainIdSubFlagMap.put(item.id, item.sub);
        }
        mMainChartSubFlagList.clear();
    }

    private void indexMainMappings() {
        for (final MainChartMapping item : mMainChartItemMapList) {
            // The items array is stored by reference, so every caller of getMainMappings shares
            // the same array.
            mMainIdMapping.put(item.id, item.items);
        }
        mMainChartItemMapList.clear();
    }

    private void indexSubChartItems() {
        for (final SubChartItem item : mSubChartItemList) {
            mSubIdItemMap.put(item.id, item.name);
            mSubMidItemMap.put(item.id, item.mid);
        }
        mSubChartItemList.clear();
    }

    private void indexSubSubFlags() {
        for (final SubFlag item : mSubChartSubFlagList) {
            mSubIdSubFlagMap.put(item.id, item.sub);
        }
        mSubChartSubFlagList.clear();
    }

    private void indexSubMappings() {
        for (final SubChartMapping item : mSubChartItemMapList) {
            mSubIdMapping.put(item.id, item.items);
        }
        mSubChartItemMapList.clear();
    }

    private void indexChartParamRanges() {
        for (final ParamRangeItem item : taParamRangeList) {
            // Ranges are keyed by mid, and each value is the parsed list of string arrays, held by
            // reference.
            mTAParamRange.put(item.mid, item.range);
        }
        taParamRangeList.clear();
    }

    /**
     * Each getter returns the live map, so a change made by one caller is seen by every other
     * caller.
     */
    public SparseArray<String> getChartItems() {
        return mIdItemMap;
    }

    public SparseArray<String> getMainChartItems() {
        return mMainIdItemMap;
    }

    public SparseArray<Integer> getMainChartMids() {
        return mMainMidItemMap;
    }

    public SparseArray<Integer> getMainFlags() {
        return mMainIdSubFlagMap;
    }

    public SparseArray<String[]> getMainMappings() {
        return mMainIdMapping;
    }

    public SparseArray<String> getSubChartItems() {
        return mSubIdItemMap;
    }

    public SparseArray<Integer> getSubChartMids() {
        return mSubMidItemMap;
    }

    public SparseArray<Integer> getSubFlags() {
        return mSubIdSubFlagMap;
    }

    public SparseArray<String[]> getSubMappings() {
        return mSubIdMapping;
    }

    /**
     * Unlike the lists, the defaults object is used as Gson built it. A config without
     * taParamDefault keeps the empty instance from the field initializer.
     */
    public TaParamDefault getTaParamDefault() {
        return mTAParamDefault;
    }

    public SparseArray<ArrayList<String[]>> getTaParamRanges() {
        return mTAParamRange;
    }

    @SuppressWarnings("unused")
    public class ChartItem {
        @Since(1.0) public int mid;
        @Since(1.0) public String name;
    }

    @SuppressWarnings("unused")
    public class MainChartItem {
        @Since(1.0) public int id;
        @Since(1.0) public int mid;
        @Since(1.0) public String name;
    }

    @SuppressWarnings("unused")
    public class MainFlag {
        @Since(1.0) public int id;
        @Since(1.0) public int sub;
    }

    @SuppressWarnings("unused")
    public class MainChartMapping {
        @Since(1.0) public int id;
        @Since(1.0) public String[] items;
    }

    @SuppressWarnings("unused")
    public class SubChartItem {
        @Since(1.0) public int id;
        @Since(1.0) public int mid;
        @Since(1.0) public String name;
    }

    @SuppressWarnings("unused")
    public class SubFlag {
        @Since(1.0) public int id;
        @Since(1.0) public int sub;
    }

    @SuppressWarnings("unused")
    public class SubChartMapping {
        @Since(1.0) public int id;
        @Since(1.0) public String[] items;
    }

    /**
     * Non-static inner class for the default indicator choices. When absent from the JSON, its
     * ints stay zero and its arrays and taList stay null.
     */
    @SuppressWarnings("unused")
    public class TaParamDefault {
        @Since(1.0) public int minFreq;
        @Since(1.0) public int main;
        @Since(1.0) public boolean applyToAll;
        @Since(1.0) public int sub;
        @Since(1.0) public boolean applyToAll_sub;
        @Since(1.0) public int[] defaultSubList;
        @Since(1.0) public int recentUseMain;
        @Since(1.0) public int[] recentUseSubList;
        @Since(1.0) public boolean isMainChartShowVolume;
        @Since(1.0) public ArrayList<TaItem> taList;
    }

    /**
     * Static nested, unlike the classes above, so it can be built without an enclosing
     * TaParamsConfig.
     */
    @SuppressWarnings("unused")
    public static class TaItem {
        @Since(1.0) public int ta;
        @Since(1.0) public ArrayList<FreqParam> freqs;
    }

    @SuppressWarnings("unused")
    public static class ParamRangeItem {
        @Since(1.0) public int mid;
        @Since(1.0) public ArrayList<String[]> range;
    }

    @SuppressWarnings("unused")
    public static class FreqParam {
        @Since(1.0) public int freq;
        @Since(1.0) public String[] param;
    }
}
