/*
 * Aggregates the UI configuration. One UTF-8 JSON stream is deserialized by Gson into per-section
 * config objects, whose lookup state is then built, and three further streams fill the TA and
 * chart configurations. Callers query through delegating getters that forward their arguments. The
 * symbol SA and URL SA configurations are not read from JSON; they stay null until their setters
 * run. The chart configurations stay null when their streams are null, so the matching getters
 * need those objects present first.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import com.garnebex.djcore.data.settings.AutoHideSetting;
import com.garnebex.djcore.data.settings.AutoLogoutSetting;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.util.AppFileUtil;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIConfig {

    private static final Logger logger = LoggerFactory.getLogger(UIConfig.class);

    private static final double _VERSION = 1.0;

    @SerializedName("ticksubmode")
    @Since(_VERSION)
    private SubmodeConfig mTicksubmodeConfig = new SubmodeConfig();

    @SerializedName("intradayChartDrawer")
    @Since(_VERSION)
    private XIntradayChartDrawerConfig mIntradayChartDrawerConfig = new XIntradayChartDrawerConfig();

    @SerializedName("symbolTick")
    @Since(_VERSION)
    private FieldConfig mSymbolTickConfig = new FieldConfig();

    @SerializedName("simulatedSymbolTick")
    @Since(_VERSION)
    private FieldConfig mSimulatedSymbolTickConfig = new FieldConfig();

    @SerializedName("symbolSummary2")
    @Since(_VERSION)
    private ViewConfig mSymbolSummaryConfig = new ViewConfig();

    @SerializedName("symbolSummaryEmg")
    @Since(_VERSION)
    private ViewConfig mSymbolSummaryEmgConfig = new ViewConfig();

    /**
     * Null until setSymbolSAConfig runs, which must happen before any getSymbolSA call.
     */
    private UiModeConfig mSymbolSAConfig = null;

    /**
     * Null until setURLSAConfig runs, which must precede getURLSAItemGroups.
     */
    private ModeMappingConfig mURLSAConfig = null;

    /**
     * Defaults of 20 and 75 hold until the setters change them; the setters accept any int.
     */
    private int mMaxFreqQuoteGroup = 20;
    private int mMaxRecentSymbol = 75;

    @SerializedName("newsContent")
    @Since(_VERSION)
    private ShareConfig mNewsContentConfig = new ShareConfig();

    @SerializedName("Setting")
    @Since(_VERSION)
    private SystemSettingConfig mSettingConfig = new SystemSettingConfig();

    @SerializedName("QuotePopup")
    @Since(_VERSION)
    private ActionConfig mQuotePopupConfig = new ActionConfig();

    @SerializedName("BAQueue")
    @Since(_VERSION)
    private BidAskCountConfig mBAQueueConfig = new BidAskCountConfig();

    @SerializedName("symbolQuote3")
    @Since(_VERSION)
    private FieldMappingConfig mSymbolQuoteConfig2 = new FieldMappingConfig();

    @SerializedName("symbolQuoteOdd")
    @Since(_VERSION)
    private FieldMappingConfig mSymbolQuoteOddConfig = new FieldMappingConfig();

    @SerializedName("symbolQuoteEx2")
    @Since(_VERSION)
    private FieldMappingConfig msymbolQuoteExConfig2 = new FieldMappingConfig();

    @SerializedName("NotSupportEmergeOdd")
    @Since(_VERSION)
    private SymbolInfoConfig mSupportEmergeOddConfig = new SymbolInfoConfig();


    /**
     * load fills these from the uiItemsSA2, uiItemsTa2 and uiItemsTaParms streams respectively.
     */
    private UiConfig2 mXTAConfig = null;
    private UiConfig mXChartConfig = null;
    private UiConfigDuplicate mXChartOddConfig = null;

    @SerializedName("UserLogger")
    @Since(_VERSION)
    private UserLoggerConfig mUserLoggerConfig = new UserLoggerConfig();

    @SerializedName("FunctionOnOff")
    @Since(_VERSION)
    private QuoteSettingConfig mFunctionConfig = new QuoteSettingConfig();

    /**
     * Gson builds the object through this constructor, so the field initializers give every
     * serialized section an empty instance even when its key is absent; that section's lookup
     * state is still built only by applyDefaults.
     */
    public UIConfig() {
    }

    public void setSymbolSAConfig(UiModeConfig config) {
        mSymbolSAConfig = config;
    }

    public void setURLSAConfig(ModeMappingConfig config) {
        mURLSAConfig = config;
    }

    public void setMaxFreqQuoteGroup(int maxGroup) {
        mMaxFreqQuoteGroup = maxGroup;
    }

    public int getMaxFreqQuoteGroup() {
        return mMaxFreqQuoteGroup;
    }

    public void setMaxRecentSymbol(int maxRecentSymbol) {
        mMaxRecentSymbol = maxRecentSymbol;
    }

    public int getMaxRecentSymbol() {
        return mMaxRecentSymbol;
    }

    /**
     * Reads the first stream as UTF-8 text, parses it, then loads the three other configurations
     * in order. Any exception at any step is logged, including the failure that follows when Gson
     * returns null for empty text. A fresh UIConfig then replaces the result: its sections are
     * uninitialized and its TA and chart configurations are null. A configuration that failed
     * midway is therefore never returned.
     */
    public static UIConfig load(InputStream uiItemsV2, InputStream uiItemsSA2, InputStream uiItemsTa2,
                                InputStream uiItemsTaParms) {
        try {
            final String text = AppFileUtil.readText(uiItemsV2, Charsets.UTF_8);

            final UIConfig config = fromJson4(text);

            config.loadXTAConfig(uiItemsSA2);
            config.loadXChartConfig(uiItemsTa2);
            config.loadXChartOddConfig(uiItemsTaParms);

            return config;
        } catch (Exception ex) {
            logger.error("XUIConfig.load() exception={}", ex);
        }
        return new UIConfig();
    }

    public static UIConfig fromJson4(String json) {
        final GsonBuilder builder = new GsonBuilder();

        final UIConfig config = builder.setVersion(_VERSION).create().fromJson(json, UIConfig.class);

        config.applyDefaults();

        return config;
    }

    /**
     * Each call derives lookup state from its section's deserialized data, for example
     * BidAskCountConfig's key-to-rowNum map; the user logger, news content and function sections
     * get no call here.
     */
    private void applyDefaults() {
        mTicksubmodeConfig.rebuild();

        mIntradayChartDrawerConfig.rebuildMaps();

        mSymbolTickConfig.init();

        mSimulatedSymbolTickConfig.init();

        mSymbolSummaryConfig.init();

        mSymbolSummaryEmgConfig.init();

        mSettingConfig.init();

        mQuotePopupConfig.init();

        mBAQueueConfig.initialize();

        mSymbolQuoteConfig2.init();

        mSymbolQuoteOddConfig.init();

        msymbolQuoteExConfig2.init();

        mSupportEmergeOddConfig.init();
    }

    public void loadXTAConfig(InputStream dataContent) {
        mXTAConfig = UiConfig2.load(dataContent);
    }

    public void loadXChartConfig(InputStream dataContent) {
        // A null stream leaves the field at its previous value, null after construction, so
        // isChartAvailable and the chart getters with isAllowedDelay false then have no
        // configuration to read.
        if (dataContent == null) {
            return;
        }
        mXChartConfig = UiConfig.load(dataContent);
    }

    /**
     * This configuration backs every chart call made with isAllowedDelay true.
     */
    public void loadXChartOddConfig(InputStream dataContent) {
        if (dataContent == null) {
            return;
        }
        mXChartOddConfig = UiConfigDuplicate.load(dataContent);
    }

    public List<ViewType> getTickSubmodeViews(int exchange, int support, int mode) {
        return mTicksubmodeConfig.getSubmodes(exchange, support, mode);
    }

    /**
     * The intraday drawer getters read the section whose rebuildMaps runs in applyDefaults; a
     * fallback instance from load never had it run.
     */
    public ChartDrawer getIntradayChartDrawer() {
        return mIntradayChartDrawerConfig.getDefaultReplaceDrawer();
    }

    public int getIntradayChartIndex(int support) {
        return mIntradayChartDrawerConfig.getDrawerIndex(support);
    }

    public List<ChartDrawer> getIntradayChartList(int support) {
        return mIntradayChartDrawerConfig.getDrawers(support);
    }

    public boolean isIntradayChartEnabled(int support) {
        return mIntradayChartDrawerConfig.isVolumeSupported(support);
    }

    public int getIntradayChartCount() {
        return mIntradayChartDrawerConfig.getCurrentDrawingStyle();
    }

    /**
     * Tick field names here and field ids from getSymbolTickIndexes both come from the symbolTick
     * section; the simulated variants read the separate simulatedSymbolTick section.
     */
    public List<String> getSymbolTickList(int support, int category) {
        return mSymbolTickConfig.getFieldNames(support, category);
    }

    public List<String> getSimulatedSymbolTickList(int support, int category) {
        return mSimulatedSymbolTickConfig.getFieldNames(support, category);
    }

    public int[] getSymbolSummaryViews(int statusCode, int support1, int support2) {
        logger.debug("getSymbolSummaryViews {} {} {}", statusCode, support1, support2);
        return mSymbolSummaryConfig.getViewIds(statusCode, support1, support2);
    }

    public ViewConfig.ViewMappingItem getSymbolSummaryViewMapping(int statusCode, int support1, int support2) {
        logger.debug("getSymbolSummaryViewMapping {} {} {}", statusCode, support1, support2);
        return mSymbolSummaryConfig.getViewMapping(statusCode, support1, support2);
    }

    public HashMap<String, String> getSymbolSummaryMapping() {
        return mSymbolSummaryConfig.getSummaryViewMap();
    }

    /**
     * Unlike getSymbolSummaryViews, this passes exchange first, to the separate symbolSummaryEmg
     * section.
     */
    public int[] getSymbolSummaryEmgViews(int exchange, int statusCode, int support) {
        return mSymbolSummaryEmgConfig.getViewIds(exchange, statusCode, support);
    }

    public Integer[] getSymbolTickIndexes(int exchange, int category) {
        return mSymbolTickConfig.getFieldIds(exchange, category);
    }

    public Integer[] getSimulatedSymbolTickIndexes(int exchange, int category) {
        return mSimulatedSymbolTickConfig.getFieldIds(exchange, category);
    }

    public List<UiModeConfig.Mode> getSymbolSAList(String code, int category, int support) {
        return mSymbolSAConfig.getModeList(code, category, support);
    }

    public UiModeConfig.ModeMapping getSymbolSA(String code, int category, int support) {
        return mSymbolSAConfig.findModeMapping(code, category, support);
    }

    /**
     * Filters the symbol SA mode mappings by category and support, whereas getSymbolSAMapAll
     * returns the whole map.
     */
    public Map<String, UiModeConfig.ModeMapping> getSymbolSAMap(int category, int support) {
        return mSymbolSAConfig.filterModeMappings(category, support);
    }

    public Map<String, UiModeConfig.ModeMapping> getSymbolSAMapAll() {
        return mSymbolSAConfig.getModeMappingMap();
    }

    public UiModeConfig.ModeMapping getSymbolSAByKey(int category, int support, String key) {
        return mSymbolSAConfig.findModeMappingByModes(category, support, key);
    }

    public List<ModeMappingConfig.ItemGroup> getURLSAItemGroups(String listGroupID) {
        return mURLSAConfig.getItemGroupsByListGroup(listGroupID);
    }

    /**
     * Each TA parameter getter forwards to one getter of mXTAConfig.mTaParamsConfig, filled from
     * the uiItemsSA2 stream. The pairing is fixed here: for example getTaParamUnits returns the
     * sub-chart item map and getTaParamLimits the sub flags.
     */
    public SparseArray<String> getTaParamNames() {
        return mXTAConfig.mTaParamsConfig.getChartItems();
    }

    public SparseArray<String> getTaParamLabels() {
        return mXTAConfig.mTaParamsConfig.getMainChartItems();
    }

    public SparseArray<Integer> getTaParamCodes() {
        return mXTAConfig.mTaParamsConfig.getMainChartMids();
    }

    public SparseArray<Integer> getTaParamIds() {
        return mXTAConfig.mTaParamsConfig.getMainFlags();
    }

    public SparseArray<String[]> getTaParamValueArrays() {
        return mXTAConfig.mTaParamsConfig.getMainMappings();
    }

    public SparseArray<String> getTaParamUnits() {
        return mXTAConfig.mTaParamsConfig.getSubChartItems();
    }

    public SparseArray<Integer> getTaParamOrders() {
        return mXTAConfig.mTaParamsConfig.getSubChartMids();
    }

    public SparseArray<Integer> getTaParamLimits() {
        return mXTAConfig.mTaParamsConfig.getSubFlags();
    }

    public SparseArray<String[]> getTaParamOptions() {
        return mXTAConfig.mTaParamsConfig.getSubMappings();
    }

    public TaParamsConfig.TaParamDefault getTaParamSettings() {
        return mXTAConfig.mTaParamsConfig.getTaParamDefault();
    }

    public SparseArray<ArrayList<String[]>> getTaParamGroups() {
        return mXTAConfig.mTaParamsConfig.getTaParamRanges();
    }

    public ChartShowCountSetting getTaChartShowCountSetting() {
        return mXTAConfig.mTaChartShowCountSetting;
    }

    /**
     * Both news getters read the newsContent section, which gets no init call in applyDefaults.
     */
    public String[] getNewsContentArray() {
        return mNewsContentConfig.getValidProviders();
    }

    public String getNewsContentText() {
        return mNewsContentConfig.getShareNewsUrl();
    }

    /**
     * The six setting getters all read the "Setting" section prepared in applyDefaults, each
     * returning one of its item lists.
     */
    public List<SettingGroup> getSettingItems() {
        return mSettingConfig.getSystemItemList();
    }

    public List<AutoLogoutSetting> getSettingTypes() {
        return mSettingConfig.getLogoutTimeItemList();
    }

    public List<AutoHideSetting> getSettingGroups() {
        return mSettingConfig.getMsnAutoHideTimeItems();
    }

    public List<String> getSettingNames() {
        return mSettingConfig.getTradeBSDirectItemValues();
    }

    public List<String> getSettingCodes() {
        return mSettingConfig.getTradePTItemValues();
    }

    public List<String> getSettingValues() {
        return mSettingConfig.getResetActionItemValues();
    }

    public List<ActionConfig.ActionEntry> getQuotePopupList() {
        return mQuotePopupConfig.getItemList();
    }

    /**
     * Both TA checks read sub-configs of mXTAConfig and so need a successful load.
     */
    public boolean isTaAdjFreq(int taId, int freqPeriod) {
        return mXTAConfig.mTaAdjFreqConfig.isAdjFreq(taId, freqPeriod);
    }

    public boolean isTaAvailable(int taFreqId, int exchange, int manualSupport1, int manualSupport2) {
        return mXTAConfig.mTaAvailableConfig.isSupported(taFreqId, exchange, manualSupport1, manualSupport2);
    }

    /**
     * isAllowedDelay picks the source: true queries the odd configuration from uiItemsTaParms,
     * false the main chart configuration from uiItemsTa2.
     */
    public boolean isChartAvailable(int area, int freq, int id, boolean isAllowedDelay) {
        return (isAllowedDelay)
                ? mXChartOddConfig.mChartAvailableConfig.matchesIndicator(area, freq, id)
                : mXChartConfig.mChartAvailableConfig.matchesIndicator(area, freq, id);
    }

    /**
     * category is passed as st. Example: exchange 1, category 3 looks up "3,1", then "3,", then
     * ","; null means none is configured, so callers must handle a null Integer.
     */
    public Integer getBAQueueValue(int exchange, int category, int support) {
        return mBAQueueConfig.getRowNum(exchange, category, support);
    }

    /**
     * Three quote sections share this signature and differ only in source: symbolQuote3,
     * symbolQuoteOdd and symbolQuoteEx2, each initialized in applyDefaults.
     */
    public int[] getSymbolQuoteValues(int category, int shape, int state) {
        return mSymbolQuoteConfig2.findFieldIds(category, shape, state);
    }

    public int[] getSymbolQuoteOddValues(int category, int shape, int state) {
        return mSymbolQuoteOddConfig.findFieldIds(category, shape, state);
    }

    public int[] getSymbolQuoteExValues(int category, int shape, int state) {
        return msymbolQuoteExConfig2.findFieldIds(category, shape, state);
    }

    public boolean isSupportEmergeOdd(String code, String symbol) {
        return mSupportEmergeOddConfig.hasSymbolInfo(code, symbol);
    }

    public int getTaMaxFavoriteIndicatorCount() {
        return mXTAConfig.mTaParamsConfig.MAX_FAVORITE_INDICATOR_COUNT;
    }

    public int getTaMaxSupportSubChartCount() {
        return mXTAConfig.mTaParamsConfig.MAX_SUPPORT_SUB_CHART_COUNT;
    }

    public int getChartMaxFavoriteIndicatorCount(boolean isAllowedDelay) {
        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.MAX_FAVORITE_INDICATOR_COUNT
                : mXChartConfig.mChartParamsConfig.MAX_FAVORITE_INDICATOR_COUNT;
    }

    public int getChartMaxSupportSubChartCount(boolean isAllowedDelay) {
        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.MAX_SUPPORT_SUB_CHART_COUNT
                : mXChartConfig.mChartParamsConfig.MAX_SUPPORT_SUB_CHART_COUNT;
    }

    /**
     * Returns the section object itself, so changes a caller makes to it are seen by every later
     * caller.
     */
    public QuoteSettingConfig getFunctionConfig() {
        return mFunctionConfig;
    }

    /**
     * Every chart parameter getter from here on uses the same isAllowedDelay switch and reads the
     * chosen configuration's mChartParamsConfig.
     */
    public SparseArray<ArrayList<String[]>> getChartParamArrays(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getChartParamRange()
                : mXChartConfig.mChartParamsConfig.getChartParamRange();
    }

    public SparseArray<String> getChartParamNames(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getIdItemMap()
                : mXChartConfig.mChartParamsConfig.getIdItemMap();
    }

    public ChartSettingConfig.ChartDefaults getChartParamSettings(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getChartParamDefault()
                : mXChartConfig.mChartParamsConfig.getChartParamDefault();
    }

    public SparseArray<String> getChartParamCodes(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getMainIdItemMap()
                : mXChartConfig.mChartParamsConfig.getMainIdItemMap();
    }

    public SparseArray<Integer> getChartParamIds(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getMainMidItemMap()
                : mXChartConfig.mChartParamsConfig.getMainMidItemMap();
    }

    public SparseArray<Integer> getChartParamValues(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getMainIdSubFlagMap()
                : mXChartConfig.mChartParamsConfig.getMainIdSubFlagMap();
    }

    public SparseArray<ArrayList<ChartSettingConfig.MainParamEntry>> getChartParamLists(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getMainIdMapping()
                : mXChartConfig.mChartParamsConfig.getMainIdMapping();
    }

    public SparseArray<String> getChartParamLabels(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getSubIdItemMap()
                : mXChartConfig.mChartParamsConfig.getSubIdItemMap();
    }


    public SparseArray<Integer> getChartParamOrders(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getSubIdSubFlagMap()
                : mXChartConfig.mChartParamsConfig.getSubIdSubFlagMap();
    }

    public SparseArray<ArrayList<ChartSettingConfig.SubParamEntry>> getChartParamLimits(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getSubIdMapping()
                : mXChartConfig.mChartParamsConfig.getSubIdMapping();
    }

    public SparseArray<Integer> getChartParamUnits(boolean isAllowedDelay) {

        return (isAllowedDelay) ? mXChartOddConfig.mChartParamsConfig.getSubMidItemMap()
                : mXChartConfig.mChartParamsConfig.getSubMidItemMap();
    }
}
