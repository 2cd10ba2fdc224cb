/*
 * Keeps one settings object, ChartSettingConfig.ChartDefaults, as JSON in the encrypted app
 * settings and serves chart choices and indicator parameters from it. init must run first: it
 * fetches the store, then either loads the stored JSON or, when the key holds nothing, copies the
 * UIConfig defaults and saves them. Setters edit the in-memory chartList and then rewrite the
 * whole JSON through savePerference; most getters first call checkExit, which restores the
 * defaults when the key is gone. Sub-chart slots can be kept per st value, with the plain slot
 * lists as fallback, and picking a non-None chart also records it as recently used.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import android.content.Context;

import com.google.gson.Gson;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.uiconfig.ChartSettingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 圖表參數設定管理
 */
public class ChartParamPrefence {
    private final static String TAG = ChartParamPrefence.class.getSimpleName();
    /**
     * Base name of the stored entry; getPreferenceKeyName turns it into the key that is actually
     * read and written.
     */
    private static final String CHART_PREFERENCE_NAME = PreferenceKey.ChartParamPreference.getKey();
    /**
     * getParam appends a TickIndicator constant name to this prefix and loads that class by
     * reflection, so each ChartParam_ subclass name must match its indicator's constant name
     * exactly.
     */
    private final static String CHARTPARAM_CLASS_PREFIX = "com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam_";

    /**
     * Default sub-chart ids, in display order by slot index; used when the stored settings carry
     * no defaultSubList. The settings get a copy, so writes through setSubChart leave this field
     * as it is.
     */
    private int[] mDefaultSubList = {602, 603, 601, 606, 605};
    /**
     * Fallback for recentUseSubList when the stored settings have none; it is cloned before use,
     * so slot writes change only the settings object.
     */
    private int[] mRecentUseSubList = {602, 603, 601, 606, 605};
    /**
     * Used-chart ids cloned into a per-st entry whose list is null, for any entry except the one
     * with st 2.
     */
    private int[] mDefaultST_UsedChartId_MappingList =   {606, 605, 601, 602, 603};
    /**
     * The same kind of fallback, chosen only for the entry whose st is 2.
     */
    private int[] mDefaultST_2_UsedChartId_MappingList = {602, 603, 601, 605, 606};
    private Context mContext;
    /**
     * Null until init loads or resets it; every save writes the whole object as one JSON string.
     */
    private ChartSettingConfig.ChartDefaults chartList;
    private EncryptedPreference mPrefs;
    /**
     * Set before the store is read, so it is already true even if loading then throws.
     */
    private boolean isInit = false;

    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance, and class initialization
     * makes that happen once, even across threads.
     */
    private static class SingletonHolder {
        public static final ChartParamPrefence INSTANCE = new ChartParamPrefence();
    }

    /**
     * Does no setup; the store and the settings come from init.
     */
    private ChartParamPrefence() {

    }

    public static ChartParamPrefence getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //防止序列化與反序列化破壞了單例
    protected Object readResolve() {
        return getInstance();
    }

    /**
     * Must run before the getters and setters, which use mPrefs and chartList; a second call reads
     * the entry again under the key that getPreferenceKeyName gives at that moment.
     */
    public void init(Context context) {
        isInit = true;
        mContext = context;
        mPrefs = AppContextHolder.getAppSetting();
        initPerference();
    }

    public boolean isInit() {
        return isInit;
    }

    private void initPerference() {
        // Nothing stored under the key: take the UIConfig defaults and save them at once, so the
        // next load finds the entry.
        if (mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false) == null) {
            resetPerference();
        } else {
            loadPerference();
        }
    }

    /**
     * Rebuilds chartList from the defaults only when no entry exists under the current key; an
     * existing entry is not reloaded here.
     */
    private void checkExit() {
        if (!mPrefs.containsKey(getPreferenceKeyName())) {
            resetPerference();
        }
    }

    /**
     * Replaces any earlier edits with UIConfig.getChartParamSettings(false) and saves, so memory
     * and storage match afterwards.
     */
    private void resetPerference() {
        chartList = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getChartParamSettings(false);
        savePerference();
    }

    /**
     * Parses the stored JSON through GsonUtil; slot lists that are null after parsing are filled
     * in later by the getters.
     */
    private void loadPerference() {
        chartList = GsonUtil.fromJson(mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false), ChartSettingConfig.ChartDefaults.class);
    }

    private void savePerference() {
        // Fetches the store again when mPrefs is null, so a save can run even before init has set
        // it.
        if (null == mPrefs) {
            mPrefs = AppContextHolder.getAppSetting();
        }

        // Writes the full JSON of chartList in one transaction; no single field is ever saved on
        // its own.
        mPrefs.beginTransaction();
        Gson gson = new Gson();
        mPrefs.putString(getPreferenceKeyName(), gson.toJson(chartList), false);
        mPrefs.commitTransaction();
    }

    public boolean isLocalStored() {
        return mPrefs.getStringOrDefault(getPreferenceKeyName(), null, false) == null;
    }

    /**
     * Discards both the in-memory and the stored settings in favour of the UIConfig defaults.
     */
    public void resetToDefault() {
        resetPerference();
    }

    public boolean setChartParam(TickIndicator indicator, ChartParam param) {
        // Stores under st -1, the same st that the one-argument getParam asks for.
        return setChartParam(indicator, param, -1);
    }

    /**
     * 設定參數值
     */
    public boolean setChartParam(TickIndicator indicator, ChartParam param, int st) {
        synchronized (chartList) {
            if (chartList == null) {
                return false;
            }
            // Only the first ChartParams whose chart id equals the indicator's mid is changed; if
            // none matches, nothing changes, yet the settings are still saved and true is
            // returned.
            for (ChartSettingConfig.ChartParams sb : chartList.chartList) {
                if (indicator.getMid() == sb.chart) {
                    boolean bHas = false;
                    ChartSettingConfig.ParamEntry spec_de = null;
                    for (ChartSettingConfig.ParamEntry de : sb.params) {
                        if (de.st == st) {
                            spec_de = de;
                            bHas = true;
                            break;
                        }
                    }

                    if (bHas) {
                        // An entry for this st exists, so its values are replaced by a String[]
                        // copy of toValues.
                        spec_de.param = Arrays.copyOf(param.toValues(), param.toValues().length, String[].class);
                    } else {
                        // No entry for this st yet: a new one is appended, with each value turned
                        // into text by String.valueOf, so an empty toValues gives an empty param
                        // array.
                        spec_de = new ChartSettingConfig.ParamEntry();
                        spec_de.st = st;
                        List<String> tempData = new ArrayList<>();
                        for (Object v : param.toValues()) {
                            tempData.add(String.valueOf(v));
                        }
                        spec_de.param = tempData.toArray(new String[tempData.size()]);
                        sb.params.add(spec_de);
                    }

                    break;
                }
            }
            savePerference();
            return true;
        }
    }

    public ChartParam getParam(TickIndicator indicator) {
        // Asks for st -1, with the fallback rules of the two-argument form.
        return getParam(indicator, -1);
    }

    /**
     * 取得參數值
     */
    public ChartParam getParam(TickIndicator indicator, int st) {
        // An unloaded chartList or TickIndicator.None gives null rather than an empty parameter
        // object.
        if (chartList == null || indicator == TickIndicator.None) {
            return null;
        }
        ChartParam cParam = null;
        try {
            // If the class is missing or cannot be built, the exception is printed and null is
            // returned just below.
            cParam = (ChartParam) Class.forName(CHARTPARAM_CLASS_PREFIX + indicator.name()).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (cParam == null) {
            return null;
        }

        // With no stored chart list, the new object keeps its own default values.
        if (chartList.chartList == null) {
            return cParam;
        }
        boolean bHas = false;
        ChartSettingConfig.ParamEntry default_de = null;
        for (ChartSettingConfig.ChartParams sb : chartList.chartList) {
            if (indicator.getMid() == sb.chart) {
                // The fallback starts as the first entry, so a lone entry is used whatever its st.
                // With several entries, the last st -1 entry seen before a match replaces it.
                // Example: entries st -1 then st 2; asking for st 2 loads the st 2 values, while
                // asking for st 3 loads the st -1 values.
                if (sb.params.size() != 0) {
                    default_de = sb.params.get(0);
                    if (1 != sb.params.size()) {
                        for (ChartSettingConfig.ParamEntry de : sb.params) {
                            if (-1 == de.st) {
                                // A new entry that shares the stored param array; no values are
                                // copied here.
                                default_de = new ChartSettingConfig.ParamEntry();
                                default_de.st = de.st;
                                default_de.param = de.param;
                            }
                            if (st == de.st) {
                                cParam.fromValues(de.param);
                                bHas = true;
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
        //not has
        if (!bHas && default_de != null) {
            // No exact st match: apply the fallback entry, passing fromValues an Object[] copy
            // instead of the stored array.
            cParam.fromValues(Arrays.copyOf(default_de.param, default_de.param.length, Object[].class));
        }
        return cParam;
    }

    public TickIndicator getMainChart() {
        checkExit();
        if (chartList == null) {
            return null;
        }
        return TickIndicator.fromMid(chartList.main);
    }

    /**
     * A non-None choice is also written to recentUseMain, with a second save, so the recent value
     * keeps the last real chart after the main chart is set to None.
     */
    public void setMainChart(TickIndicator indicator) {
        chartList.main = indicator.getMid();
        savePerference();
        if (indicator.getMid() != TickIndicator.None.getMid()) {
            setRecentUseMainChart(indicator);
        }
    }

    public TickIndicator getRecentUseMainChart() {
        checkExit();
        if (chartList == null) {
            return null;
        }
        return TickIndicator.fromMid(chartList.recentUseMain);
    }

    public void setRecentUseMainChart(TickIndicator indicator) {
        chartList.recentUseMain = indicator.getMid();
        savePerference();
    }

    /**
     * The index must lie within defaultSubList; with the built-in five defaults that means 0 to 4,
     * and anything else gives null.
     */
    public TickIndicator getSubChart(int index) {
        checkExit();
        if (null == chartList) {
            return null;
        }
        if (null == chartList.defaultSubList) {
            // Fills a missing list with a copy of the default array, so later writes leave the
            // default array as it is.
            chartList.defaultSubList = mDefaultSubList.clone();
        }
        if (index < 0 || index >= chartList.defaultSubList.length) {
            return null;
        }
        return TickIndicator.fromMid(chartList.defaultSubList[index]);
    }

    /**
     * An index outside the slot list is ignored, and nothing is saved.
     */
    public void setSubChart(int index, TickIndicator indicator) {
        if (null == chartList.defaultSubList) {
            chartList.defaultSubList = mDefaultSubList.clone();
        }
        if (index < 0 || index >= chartList.defaultSubList.length) {
            return;
        }
        chartList.defaultSubList[index] = indicator.getMid();
        savePerference();
        if (indicator.getMid() != TickIndicator.None.getMid()) {
            setRecentUseSubChart(index, indicator);
        }
    }

    /**
     * Same lazy fill and bounds rule as getSubChart, applied to the recently used list; a list
     * filled here stays only in memory until the next save.
     */
    public TickIndicator getRecentUseSubChart(int subIdx) {
        checkExit();
        if (null == chartList) {
            return null;
        }
        if (null == chartList.recentUseSubList) {
            chartList.recentUseSubList = mRecentUseSubList.clone();
        }
        if (subIdx < 0 || subIdx >= chartList.recentUseSubList.length) {
            return null;
        }

        return TickIndicator.fromMid(chartList.recentUseSubList[subIdx]);
    }

    public void setRecentUseSubChart(int subIdx, TickIndicator indicator) {
        if (null == chartList) {
            return;
        }
        if (null == chartList.recentUseSubList) {
            chartList.recentUseSubList = mRecentUseSubList.clone();
        }
        if (subIdx < 0 || subIdx >= chartList.recentUseSubList.length) {
            return;
        }
        chartList.recentUseSubList[subIdx] = indicator.getMid();
        savePerference();

    }

    /********************************************
     * ST & chart item mapping
     ********************************************/
    public TickIndicator getSubChart(int index, int st) {
        checkExit();
        if (null == chartList) {
            return null;
        }
        // Settings without a per-st mapping list use the plain slot list instead.
        if (null == chartList.mDefaultSTChartItemMappingList) {
            return getSubChart(index);
        }
        if (index < 0 || index >= chartList.mDefaultSTChartItemMappingList.size()) {
            return null;
        }

        boolean isSupportST = isSupportST(st);
        int reference_st = isSupportST ? st : -1;
        for (int i = 0, len = chartList.mDefaultSTChartItemMappingList.size(); i < len; i++) {
            ChartSettingConfig.SubChartState ds = chartList.mDefaultSTChartItemMappingList.get(i);
            if (ds.st == reference_st) {
                // The filled list exists only in memory until some later save writes it.
                if (null == ds.usedSubChartIDList) {
                    if (reference_st == 2) {
                        ds.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                    } else {
                        ds.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
                    }
                }
                if (index < 0 || index >= ds.usedSubChartIDList.length) {
                    return null;
                }
                return TickIndicator.fromMid(ds.usedSubChartIDList[index]);
            }
        }
        return null;
    }

    /**
     * Writes the slot in the entry for the mapped st. If no entry matches, nothing is stored, but
     * a non-None chart still reaches the recently used list; an out-of-range index returns before
     * that.
     */
    public void setSubChart(int index, int st, TickIndicator indicator) {
        boolean isSupportST = isSupportST(st);
        final int reference_st = isSupportST ? st : -1;
        if (null == chartList.mDefaultSTChartItemMappingList) {
            setSubChart(index, indicator);
            return;
        }
        for (int i = 0, len = chartList.mDefaultSTChartItemMappingList.size(); i < len; i++) {
            ChartSettingConfig.SubChartState ds = chartList.mDefaultSTChartItemMappingList.get(i);
            if (ds.st == reference_st) {
                if (null == ds.usedSubChartIDList) {
                    if (reference_st == 2) {
                        ds.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                    } else {
                        ds.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
                    }
                }
                if (index < 0 || index >= ds.usedSubChartIDList.length) {
                    return;
                }
                ds.usedSubChartIDList[index] = indicator.getMid();
                savePerference();
                break;
            }
        }

        if (indicator.getMid() != TickIndicator.None.getMid()) {
            // Passes the caller's st, not reference_st; setRecentUseSubChartByST maps it again in
            // the same way.
            setRecentUseSubChartByST(index, st, indicator);
        }
    }

    /**
     * Mirrors getSubChart(index, st) over the recent mapping list, falling back to
     * getRecentUseSubChart when that list is absent.
     */
    public TickIndicator getRecentUseSubChartByST(int subIdx, int st) {
        checkExit();
        if (null == chartList) {
            return null;
        }

        if (null == chartList.mRecentUseSTChartItemMappingList) {
            return getRecentUseSubChart(subIdx);
        }

        if (subIdx < 0 || subIdx >= chartList.mRecentUseSTChartItemMappingList.size()) {
            return null;
        }

        boolean isSupportST = isSupportST(st);
        int reference_st = isSupportST ? st : -1;
        for (int i = 0, len = chartList.mRecentUseSTChartItemMappingList.size(); i < len; i++) {
            ChartSettingConfig.SubChartState ds = chartList.mRecentUseSTChartItemMappingList.get(i);
            if (ds.st == reference_st) {
                if (null == ds.usedSubChartIDList) {
                    if (reference_st == 2) {
                        ds.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                    } else {
                        ds.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
                    }
                }
                if (subIdx < 0 || subIdx >= ds.usedSubChartIDList.length) {
                    return null;
                }
                return TickIndicator.fromMid(ds.usedSubChartIDList[subIdx]);
            }
        }
        return null;
    }

    /**
     * Without a per-st recent mapping list, the plain recent slot list is updated instead.
     */
    public void setRecentUseSubChartByST(int subIdx, int st, TickIndicator indicator) {
        if (null == chartList) {
            return;
        }
        if (null == chartList.mRecentUseSTChartItemMappingList) {
            setRecentUseSubChart(subIdx, indicator);
            return;
        }
        boolean isSupportST = isSupportST(st);
        final int reference_st = isSupportST ? st : -1;
        for (int i = 0, len = chartList.mRecentUseSTChartItemMappingList.size(); i < len; i++) {
            ChartSettingConfig.SubChartState ds = chartList.mRecentUseSTChartItemMappingList.get(i);
            if (ds.st == reference_st) {
                if (null == ds.usedSubChartIDList) {
                    if (reference_st == 2) {
                        ds.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                    } else {
                        ds.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
                    }
                }
                if (subIdx < 0 || subIdx >= ds.usedSubChartIDList.length) {
                    return;
                }
                ds.usedSubChartIDList[subIdx] = indicator.getMid();
                savePerference();
                break;
            }
        }

    }

    public void setMainChartShowWholeOdd(boolean show) {
        chartList.isMainChartShowWholeOdd = show;
        savePerference();
    }

    public boolean isMainChartShowWholeOdd() {
        return chartList.isMainChartShowWholeOdd;
    }

    /**
     * Compares raw ids: a value counts as a main chart when it lies from Avg's mid up to, but not
     * including, AccuBAMatchSizeDiff's mid.
     */
    public boolean isMainChart(int value) {
        return TickIndicator.Avg.getMid() <= value && value < TickIndicator.AccuBAMatchSizeDiff.getMid();
    }

    /**
     * Every load, save and existence check works this key out again through
     * AppPreferences.getUserKeyFor, so the entry used follows whatever that method returns at the
     * time.
     */
    public String getPreferenceKeyName() {
        return ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).getUserKeyFor(CHART_PREFERENCE_NAME);
    }

    /**
     * The st values that have their own mapping entries; any other st is read and written under st
     * -1.
     */
    private boolean isSupportST(int st) {
        return st == 1 || st == 2 || st == 3 || st == 6 || st == 9 || st == 16;
    }
}
