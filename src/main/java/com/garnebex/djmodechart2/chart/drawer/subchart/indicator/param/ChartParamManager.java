/*
 * Singleton that keeps the user's chart choices and per-indicator parameter lists in one
 * ChartSettingConfig.ChartDefaults object, saved as JSON in an encrypted preference under a
 * per-user key. init reads that JSON, or, when none is stored, seeds the object from UIConfig
 * defaults and writes it back at once. Getters first call ensureChartList to reseed if the key has
 * vanished. Setters change the in-memory object and then rewrite the whole JSON. getChartParam
 * builds an indicator's ChartParam by reflection and fills it from the stored entry picked by node
 * id. Sub-chart choices are kept per slot index and, where mapping lists exist, per st node id.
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

import java.util.Arrays;

public class ChartParamManager {
    private static final String TAG = ChartParamManager.class.getSimpleName();

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final ChartParamManager INSTANCE = new ChartParamManager();
    }

    /**
     * Concatenated with TickIndicator.name() in getChartParam, so TickIndicator.CDP resolves to
     * ChartParam_CDP in this package.
     */
    private static final String CHARTPARAM_CLASS_PREFIX = "com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam_";
    /**
     * A base name only; getChartOddPreference turns it into the per-user key that is actually read
     * and written.
     */
    private static final String CHART_ODD_PREFERENCE_NAME = PreferenceKey.ChartOddParamPreference.getKey();

    private Context mContext;
    private EncryptedPreference mPrefs;
    /**
     * The whole in-memory settings object, null until init runs and replaced wholesale by
     * resetChartList or readChartList. Setters that dereference it without a null check need init
     * to have run first.
     */
    private ChartSettingConfig.ChartDefaults chartList;

    /**
     * Fallbacks for stored settings that lack these lists. They are assigned as copies, so
     * later writes through chartList leave these arrays unchanged.
     */
    private int[] mDefaultSubList = new int[]{610};
    private int[] mRecentUseSubList = new int[]{610};

    /**
     * Fallbacks for SubChartState entries whose usedSubChartIDList is missing; the _2 array is
     * used only for st 2, the other for every other st, and both are always cloned before use.
     */
    private int[] mDefaultST_UsedChartId_MappingList = new int[]{610};
    private int[] mDefaultST_2_UsedChartId_MappingList = new int[]{610};

    /**
     * Set at the start of init, before any preference access.
     */
    private boolean isInit = false;

    private ChartParamManager() {
    }

    public static ChartParamManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*
     * 初始化
     */
    public void init(Context context) {
        isInit = true;
        mContext = context;
        mPrefs = AppContextHolder.getAppSetting();
        loadChartList();
    }

    public boolean isInit() {
        return isInit;
    }

    /*
     * 確認資料讀取
     */
    private void loadChartList() {
        // A null result means nothing is stored for this user yet, which triggers seeding from
        // UIConfig defaults instead of parsing.
        String chartListInfo = mPrefs.getStringOrDefault(getChartOddPreference(), null, false);

        if (chartListInfo == null)
            resetChartList();
        else
            readChartList();
    }

    /*
     * 確認資料存在
     */
    private void ensureChartList() {
        // Checks only that the key exists and never rereads it, so while the key is present the
        // in-memory chartList stays as it is.
        if (!mPrefs.containsKey(getChartOddPreference()))
            resetChartList();
    }

    /*
     * 重設資料
     */
    private void resetChartList() {
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // Saving straight after seeding means the next init parses this object rather than seeding
        // again.
        chartList = uiConfig.getChartParamSettings(true);
        saveChartList();
    }

    private void readChartList() {
        // The string is read a second time here because readChartList takes no argument from
        // loadChartList.
        String chartListInfo = mPrefs.getStringOrDefault(getChartOddPreference(), null, false);
        chartList = GsonUtil.fromJson(chartListInfo, ChartSettingConfig.ChartDefaults.class);
    }

    /**
     * 寫回資料
     */
    private void saveChartList() {
        // Lets a save succeed even if mPrefs was never assigned by init.
        if (null == mPrefs)
            mPrefs = AppContextHolder.getAppSetting();
        mPrefs.beginTransaction();
        Gson gson = new Gson();
        // The whole object is serialized, so each setter rewrites every chart setting, not only
        // the field it changed.
        String json = gson.toJson(chartList);
        mPrefs.putString(getChartOddPreference(), json, false);
        mPrefs.commitTransaction();
    }

    /**
     * 取得圖ＪＳＯＮ的圖審
     */
    public ChartParam getChartParam(TickIndicator type) {
        // Node id -1 matches no valid st, so the stored default entry is used.
        return getChartParam(type, -1);
    }

    /**
     * Entry selection within the first chart item whose chart equals type's mid: the first entry
     * is the starting default, an entry with st -1 replaces it, and an entry whose st equals
     * nodeID is applied directly. Example: entries with st 1, -1 and 3 and nodeID 3 give the st 3
     * values; nodeID 5 gives the st -1 values. Returns null when chartList is null, type is None
     * or the class cannot be created.
     */
    public ChartParam getChartParam(TickIndicator type, int nodeID) {
        if (chartList == null || TickIndicator.None == type)
            return null;
        ChartParam param = null;
        try {
            // Needs a class named ChartParam_ plus the enum name with an accessible no-arg
            // constructor; any failure is printed and ends with a null return.
            param = (ChartParam) Class.forName(CHARTPARAM_CLASS_PREFIX + type.name()).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (param == null)
            return null;

        // With no stored list, the new object keeps its own built-in defaults.
        if (chartList.chartList == null)
            return param;

        boolean nodeParamFound = false;
        ChartSettingConfig.ParamEntry defaultParamEntry = null;

        for (ChartSettingConfig.ChartParams chartItem : chartList.chartList) {
            if (type.getMid() != chartItem.chart)
                continue;

            int paramCount = chartItem.params.size();
            // An item with no entries leaves no default, so the class defaults stay.
            if (0 == paramCount)
                break;

            defaultParamEntry = chartItem.params.get(0);
            // A single entry is used whatever nodeID is.
            if (1 == paramCount)
                break;

            for (ChartSettingConfig.ParamEntry paramListItem : chartItem.params) {
                // A -1 entry listed after the matching st is never reached, but the exact match is
                // applied in that case anyway.
                if (-1 == paramListItem.st) {
                    defaultParamEntry = new ChartSettingConfig.ParamEntry();
                    defaultParamEntry.st = paramListItem.st;
                    defaultParamEntry.param = paramListItem.param;
                }

                if (nodeID == paramListItem.st) {
                    nodeParamFound = true;
                    param.fromValues(paramListItem.param);
                    break;
                }
            }
            // Only the first chart item with this mid is examined; later duplicates are ignored.
            break;
        }

        if (!nodeParamFound && defaultParamEntry != null)
            param.fromValues(Arrays.copyOf(defaultParamEntry.param, defaultParamEntry.param.length, Object[].class));

        return param;
    }

    public TickIndicator getMainChart() {
        ensureChartList();
        if (null == chartList)
            return null;
        return TickIndicator.fromMid(chartList.main);
    }

    public void setMainChart(TickIndicator type) {
        chartList.main = type.getMid();
        saveChartList();
        // None is not recorded as recent, so the recent main chart keeps the last real choice.
        if (type.getMid() != TickIndicator.None.getMid())
            setRecentUseMainChart(type);
    }

    public TickIndicator getRecentUseMainChart() {
        ensureChartList();
        if (null == chartList)
            return null;
        return TickIndicator.fromMid(chartList.recentUseMain);
    }

    public void setRecentUseMainChart(TickIndicator type) {
        chartList.recentUseMain = type.getMid();
        saveChartList();
    }

    public TickIndicator getDefaultSubChart(int targetIndex) {
        ensureChartList();
        if (null == chartList)
            return null;
        // The missing list is filled in memory only; it reaches storage with the next save by any
        // setter.
        if (null == chartList.defaultSubList)
            chartList.defaultSubList = mDefaultSubList.clone();
        // With the one-slot fallback only index 0 is valid; any other index gives null.
        if (targetIndex < 0 || targetIndex >= chartList.defaultSubList.length)
            return null;

        return TickIndicator.fromMid(chartList.defaultSubList[targetIndex]);
    }

    /**
     * Unlike the getters, this does not call ensureChartList and needs chartList to be non-null.
     */
    public void setDefaultSubChart(int targetIndex, TickIndicator type) {
        if (null == chartList.defaultSubList)
            chartList.defaultSubList = mDefaultSubList.clone();
        if (targetIndex < 0 || targetIndex >= chartList.defaultSubList.length)
            return;
        chartList.defaultSubList[targetIndex] = type.getMid();
        saveChartList();
        if (type.getMid() != TickIndicator.None.getMid())
            setRecentUseSubChart(targetIndex, type);
    }

    public TickIndicator getRecentUseSubChart(int targetIndex) {
        ensureChartList();
        if (null == chartList)
            return null;
        if (null == chartList.recentUseSubList)
            chartList.recentUseSubList = mRecentUseSubList.clone();
        if (targetIndex < 0 || targetIndex >= chartList.recentUseSubList.length)
            return null;
        return TickIndicator.fromMid(chartList.recentUseSubList[targetIndex]);
    }

    public void setRecentUseSubChart(int targetIndex, TickIndicator type) {
        // Returns quietly before init, unlike setDefaultSubChart.
        if (null == chartList)
            return;
        if (null == chartList.recentUseSubList)
            chartList.recentUseSubList = mRecentUseSubList.clone();
        if (targetIndex < 0 || targetIndex >= chartList.recentUseSubList.length)
            return;
        chartList.recentUseSubList[targetIndex] = type.getMid();
        saveChartList();
    }

    /**
     * Without an st mapping list, this falls back to the plain default sub list. Otherwise it uses
     * the first SubChartState whose st equals nodeID and returns null if there is none or
     * targetIndex is beyond that entry's list.
     */
    public TickIndicator getDefaultSTChart(int targetIndex, int nodeID) {
        ensureChartList();
        if (null == chartList)
            return null;
        if (null == chartList.mDefaultSTChartItemMappingList)
            return getDefaultSubChart(targetIndex);
        // A negative targetIndex is rejected here, and the upper bound is checked later
        // against the matched entry's list length.
        if (targetIndex < 0)
            return null;
        // Unlisted ids share the st -1 entry; for example, nodeID 5 reads the -1 entry.
        if (!isValidSTId(nodeID))
            nodeID = -1;
        for (int i = 0, count = chartList.mDefaultSTChartItemMappingList.size(); i < count; i++) {
            //find the data whose st matches nodeID
            ChartSettingConfig.SubChartState data = chartList.mDefaultSTChartItemMappingList.get(i);
            if (data.st != nodeID)
                continue;
            // Filled in memory only; a later save persists it.
            if (null == data.usedSubChartIDList) {
                // st 2 has its own fallback list. Both fallback arrays are copied, not shared.
                if (nodeID == 2)
                    data.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                else
                    data.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
            }
            // Ends the search, so a later entry with the same st is never tried.
            if (targetIndex < 0 || targetIndex >= data.usedSubChartIDList.length)
                break;
            return TickIndicator.fromMid(data.usedSubChartIDList[targetIndex]);
        }
        return null;
    }

    /**
     * Needs chartList to be non-null. nodeID is normalized as in the getter. If no entry matches,
     * nothing is saved, yet the recent-use list is still updated below.
     */
    public void setDefaultSTChart(int targetIndex, int nodeID, TickIndicator type) {
        if (!isValidSTId(nodeID))
            nodeID = -1;
        if (chartList.mDefaultSTChartItemMappingList == null) {
            // setDefaultSubChart already updates the recent list, hence the early return.
            setDefaultSubChart(targetIndex, type);
            return;
        }
        for (int i = 0, count = chartList.mDefaultSTChartItemMappingList.size(); i < count; i++) {
            //find the data whose st matches nodeID
            ChartSettingConfig.SubChartState data = chartList.mDefaultSTChartItemMappingList.get(i);
            if (data.st != nodeID)
                continue;
            if (null == data.usedSubChartIDList) {
                if (nodeID == 2)
                    data.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                else
                    data.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
            }
            if (targetIndex < 0 || targetIndex >= data.usedSubChartIDList.length)
                return;
            data.usedSubChartIDList[targetIndex] = type.getMid();
            saveChartList();
            break;
        }

        // Receives the normalized nodeID, so an unlisted id records into the -1 entry of the
        // recent list.
        if (type.getMid() != TickIndicator.None.getMid())
            setRecentUseSTChart(targetIndex, nodeID, type);
    }

    /**
     * Same lookup as getDefaultSTChart but over the recent-use mapping list, falling back to the
     * recent sub list when that mapping is absent.
     */
    public TickIndicator getRecentUseSTChart(int targetIndex, int nodeID) {
        ensureChartList();
        if (null == chartList)
            return null;
        if (chartList.mRecentUseSTChartItemMappingList == null)
            return getRecentUseSubChart(targetIndex);
        if (targetIndex < 0)
            return null;
        if (!isValidSTId(nodeID))
            nodeID = -1;
        for (int i = 0, count = chartList.mRecentUseSTChartItemMappingList.size(); i < count; i++) {
            //find the data whose st matches nodeID
            ChartSettingConfig.SubChartState data = chartList.mRecentUseSTChartItemMappingList.get(i);
            if (data.st != nodeID)
                continue;
            if (null == data.usedSubChartIDList) {
                if (nodeID == 2)
                    data.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                else
                    data.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
            }
            if (targetIndex < 0 || targetIndex >= data.usedSubChartIDList.length)
                break;
            return TickIndicator.fromMid(data.usedSubChartIDList[targetIndex]);
        }
        return null;
    }

    /**
     * The fallback check comes before nodeID normalization, since the plain recent sub list has no
     * per-node split.
     */
    public void setRecentUseSTChart(int targetIndex, int nodeID, TickIndicator type) {
        if (null == chartList)
            return;
        if (chartList.mRecentUseSTChartItemMappingList == null) {
            setRecentUseSubChart(targetIndex, type);
            return;
        }
        if (!isValidSTId(nodeID))
            nodeID = -1;
        for (int i = 0, count = chartList.mRecentUseSTChartItemMappingList.size(); i < count; i++) {
            //find the data whose st matches nodeID
            ChartSettingConfig.SubChartState data = chartList.mRecentUseSTChartItemMappingList.get(i);
            if (data.st != nodeID)
                continue;
            if (null == data.usedSubChartIDList) {
                if (nodeID == 2)
                    data.usedSubChartIDList = mDefaultST_2_UsedChartId_MappingList.clone();
                else
                    data.usedSubChartIDList = mDefaultST_UsedChartId_MappingList.clone();
            }
            if (targetIndex < 0 || targetIndex >= data.usedSubChartIDList.length)
                return;
            // Overwrites the slot for the first matching entry only, then saves.
            data.usedSubChartIDList[targetIndex] = type.getMid();
            saveChartList();
            break;
        }
    }

    /**
     * Reads chartList directly, so it needs init to have run.
     */
    public boolean isMainChartShowWholeOdd() {
        return chartList.isMainChartShowWholeOdd;
    }

    /**
     * Looked up on every call, so the key follows whichever user AppPreferences currently reports.
     */
    public String getChartOddPreference() {
        AppPreferences prefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        return prefs.getUserKeyFor(CHART_ODD_PREFERENCE_NAME);
    }

    /**
     * Only these six st ids get their own mapping entry; callers map every other id to -1.
     */
    private boolean isValidSTId(int stID) {
        switch (stID) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 9:
            case 16:
                return true;
            default:
                return false;
        }
    }
}
