/*
 * Builds the app's configuration objects and data tables and stores them in AppObjectStore under
 * DataTableType keys. Two UI setup methods turn the symbol web data held by BaseApp into a
 * UiModeConfig and a ModeMappingConfig, both attached to the already stored UIConfig. The table
 * init methods return early when their table is already stored. Otherwise they ask the bundle
 * manager's saveCache for a file ID with a callback, and the matching private load method parses
 * the stream that arrives and puts the result in the store. Most loaders store a default object
 * when parsing throws, while the spread and report loaders store nothing, and the title table
 * loaders compare the fetched table's date with a copy kept in encrypted preferences to pick which
 * one to keep.
 */
package com.garnebex.djappbase.app;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djappbase.service.bundle.FileManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.model.QueryType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djdatasvc.WebService.DataModel.DJReportTable;
import com.garnebex.djdatasvc.WebService.DataModel.DJSpreadTable;
import com.garnebex.djdatasvc.WebService.DataModel.DJSymbolWebData;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebSymbolItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebSymbolItemGroup;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebSymbolListGroup;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread.ElemRule;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread.ElemSpread;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread.ElemSpreadTable;
import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djdatasvc.net.ServerManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as a direct EventCallback that dispatches on the shared mCurrentFileID field and as a
 * factory of per-file callbacks through callbackFor.
 */
public class AppDataLoader implements EventCallback {

    private static final Logger logger = LoggerFactory.getLogger(AppDataLoader.class);

    /**
     * Last file ID requested by an init method that uses the shared field; onResult and onError of
     * this object read it, so its value changes with every such call. The initial empty value
     * matches no branch in loadByFileID.
     */
    private String mCurrentFileID = "";

    public AppDataLoader() {
    }

    public void savePreference(AppPreferences pdata) {
        AppObjectStore.put(DataTableType.AppPreference, pdata);
    }

    /**
     * Builds the symbol page's UiModeConfig from three sources: top-level web items become modes,
     * top-level symbol items become mode mappings with empty group IDs, and TYPE_0 list groups add
     * grouped mappings. The config is attached to the stored UIConfig before it is filled, and
     * init() is called only after all modes and mappings are added.
     */
    public void initUiMenuConfig() {

        DJSymbolWebData symbolWebData = BaseApp.getInstance().getSymbolWebData();
        // With no list groups in the web data, the new HTML menu flag is switched off globally,
        // which also gives every mode built below the NONE type.
        if (symbolWebData.mSymbolListGroupsItem == null) {
            AppConfig.mEnableNewSymbolPageHTMLMenu = false;
        }

        // configure the mode and modemapping here
        UiModeConfig smd = new UiModeConfig();
        // Needs a UIConfig already in the store; if none is stored the cast yields null and the
        // next call throws a NullPointerException.
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        uiConfig.setSymbolSAConfig(smd);

        //--Page0()
        smd.setText(symbolWebData.mText);
        // Registers the page's base URL under the default list group type with empty list and item
        // group IDs.
        smd.putUrl(UiModeConfig.LISTGROUPTYPE_DEFAULT, "", "",
                symbolWebData.mUrl);

        // --WEB
        UiModeConfig.mServerName = ServerManager.getCurrentMarketServer().mWebServer;
        for (ElemWebItem elemItem : symbolWebData.mItems) {
            UiModeConfig.Mode smdmd = new UiModeConfig.Mode();
            smdmd.apiID = elemItem.mApiID;
            smdmd.id = elemItem.mID;
            smdmd.text = elemItem.mText;
            smdmd.mCustomUrl = elemItem.mAndroidUrl;
            // The mode type follows the global flag, which may have been cleared at the top of
            // this method.
            if (AppConfig.mEnableNewSymbolPageHTMLMenu) {
                smdmd.type = QueryType.TYPE_0.getName();
            } else {
                smdmd.type = QueryType.NONE.getName();
            }
            smd.addMode(smdmd);
        }
        //--List
        for (ElemWebSymbolItem elemItem : symbolWebData.mSymbolItems) {
            // Ungrouped mappings get empty group IDs and three columns, and are never marked as
            // the default item group.
            UiModeConfig.ModeMapping smdmp = new UiModeConfig.ModeMapping();
            smdmp.listGroupID = "";
            smdmp.itemGroupID = "";
            smdmp.itemGroupName = "";
            smdmp.itemGroupColumns = 3;
            smdmp.isDefaultItemGroup = false;
            smdmp.ST = elemItem.mST;
            smdmp.SST = elemItem.mSST;
            smdmp.modeListString = elemItem.mList;
            smd.addModeMapping(smdmp);
        }

        //--List_All
        if (symbolWebData.mSymbolListGroupsItem != null) {
            // Every item group receives a URL entry keyed by its list group's type and both IDs,
            // whatever that type is; only TYPE_0 groups also add mode mappings below.
            for (ElemWebSymbolListGroup elemSLG : symbolWebData.mSymbolListGroupsItem.mSymbolListGroupItems) {
                for (ElemWebSymbolItemGroup elemSIG : elemSLG.mSymbolGroupItemList) {
                    if (DjHelper.isNullOrEmpty(elemSIG.mUrl)) {
                        // WebData<itemGroup url=''> has higher priority over ListGroup(WebData<list url=''>).
                        smd.putUrl(QueryType.fromValue(elemSLG.mType), elemSLG.mID, elemSIG.mID, elemSLG.mUrl);
                    } else {
                        smd.putUrl(QueryType.fromValue(elemSLG.mType), elemSLG.mID, elemSIG.mID, elemSIG.mUrl);
                    }
                    // Only TYPE_0 list groups produce mappings here; TYPE_1 groups are turned into
                    // item groups by initUrlsaConfig.
                    if (elemSLG.mType.equals(QueryType.TYPE_0.getName())) {
                        for (ElemWebSymbolItem elemItem : elemSIG.mSymbolItems) {
                            UiModeConfig.ModeMapping smdmp = new UiModeConfig.ModeMapping();
                            smdmp.listGroupID = elemSLG.mID;
                            smdmp.itemGroupID = elemSIG.mID;
                            smdmp.itemGroupName = elemSIG.mName;
                            // mColumns must be a decimal integer string; a value such as "three"
                            // throws NumberFormatException, which ends the build before init()
                            // runs.
                            smdmp.itemGroupColumns = Integer.parseInt(elemSIG.mColumns);
                            // The default item group is the one whose ID equals the list group's
                            // mDefaultItemGroup ignoring case, so "Main" and "main" match.
                            smdmp.isDefaultItemGroup = elemSLG.mDefaultItemGroup.compareToIgnoreCase(elemSIG.mID) == 0;
                            smdmp.ST = elemItem.mST;
                            smdmp.SST = elemItem.mSST;
                            smdmp.modeListString = elemItem.mList;
                            smd.addModeMapping(smdmp);
                        }
                    }
                }
            }
        }
        // Runs once every mode and mapping has been added; the config was already linked to the
        // UIConfig at the start.
        smd.init();
    }

    /**
     * Builds the ModeMappingConfig from TYPE_1 list groups: each item group becomes an ItemGroup
     * whose entries carry the current market web server and a URL chosen per item. Like
     * initUiMenuConfig it needs the symbol web data and a stored UIConfig, and it clears the HTML
     * menu flag when there are no list groups.
     */
    public void initUrlsaConfig() {

        DJSymbolWebData symbolWebData = BaseApp.getInstance().getSymbolWebData();
        if (symbolWebData.mSymbolListGroupsItem == null) {
            AppConfig.mEnableNewSymbolPageHTMLMenu = false;
        }

        ModeMappingConfig mmd = new ModeMappingConfig();
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        uiConfig.setURLSAConfig(mmd);

        mmd.setText(symbolWebData.mText);

        if (symbolWebData.mSymbolListGroupsItem != null) {
            for (ElemWebSymbolListGroup elemSLG : symbolWebData.mSymbolListGroupsItem.mSymbolListGroupItems) {
                for (ElemWebSymbolItemGroup elemSIG : elemSLG.mSymbolGroupItemList) {
                    // TYPE_0 groups are skipped here since initUiMenuConfig handles them.
                    if (elemSLG.mType.equals(QueryType.TYPE_1.getName())) {
                        ModeMappingConfig.ItemGroup smdmds = new ModeMappingConfig.ItemGroup();
                        smdmds.listGroupID = elemSLG.mID;
                        smdmds.listGroupName = elemSLG.mName;
                        smdmds.itemGroupID = elemSIG.mID;
                        smdmds.itemGroupName = elemSIG.mName;
                        // Same integer parsing of mColumns as in initUiMenuConfig; a non-numeric
                        // value throws and stops the whole build.
                        smdmds.itemGroupColumns = Integer.parseInt(elemSIG.mColumns);
                        smdmds.isDefaultItemGroup = elemSLG.mDefaultItemGroup.compareToIgnoreCase(elemSIG.mID) == 0;
                        for (int i = 0; i < elemSIG.mSymbolItems.size(); i++) {
                            ElemWebSymbolItem elemItem = elemSIG.mSymbolItems.get(i);
                            // ItemGroup与Item相比，Item具有更高优先级的url
                            String firstUrl = !DjHelper.isNullOrEmpty(elemItem.mUrl) ? elemItem.mUrl : elemSIG.mUrl;
                            logger.debug("initURLSAConfig, item.mID={}, item.mText={}, item.mUrl={}, url={}", elemItem.mID, elemItem.mText, elemItem.mUrl, firstUrl);
                            // The item ID is passed as both of the first two ItemEntry arguments.
                            smdmds.addItem(new ModeMappingConfig.ItemEntry(elemItem.mID, elemItem.mID, elemItem.mText, ServerManager.getCurrentMarketServer().mWebServer, firstUrl));
                        }
                        // An item group is added even when it has no symbol items.
                        mmd.addModeMapping(smdmds);
                    }
                }
            }
        }
    }

    /**
     * Fetches only when no SpreadTable is stored; the stream then reaches loadSpreadTable through
     * loadByFileID.
     */
    public void initSpreadTable() {
        logger.info("initSpreadTable");
        // The key is spelled SpreabTable, and loadSpreadTable stores under the same key, which
        // this reuse check relies on.
        SpreadTable spreadTable = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
        if (spreadTable != null) {
            logger.info("initSpreadTable reused");
            return;
        }

        // The callback passed to fetch is bound to this file ID and uses it to decide which loader
        // runs.
        mCurrentFileID = "SPREAD";
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * Same flow as initSpreadTable for the report table, keyed "REPORT" and parsed by
     * loadReportTable.
     */
    public void initReportTable() {
        logger.info("initReportTable");
        DJReportTable reportTable = (DJReportTable) AppObjectStore.get(DataTableType.ReportTable);
        if (reportTable != null) {
            logger.info("initReportTable reused");
            return;
        }
        mCurrentFileID = "REPORT";
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * Parses the spread XML into one Spread per element, each holding price bands whose min, max
     * and step are scaled by that element's dp. Any exception is logged and nothing is stored, so
     * a later initSpreadTable call will fetch again.
     */
    private void loadSpreadTable(InputStream is) {
        logger.info("do initSpreadTable");
        try {
            DJSpreadTable djSpreadTable = DjHelper.readXml(DJSpreadTable.class, is);

            ElemSpreadTable elemSpreadTable = djSpreadTable.mSpreadTable;

            final SpreadTable spreadTable = new SpreadTable();

            for (ElemSpread elemSpread : elemSpreadTable.mSpreads) {
                List<Spread.Band> bands = new ArrayList<>();
                // Every rule bound is divided by 10 to the power dp. For example, dp=2 and a raw
                // step of 5 gives a step of 0.05.
                final double PV = Math.pow(10, elemSpread.dp);

                // Three cases: rules other than the single all-zero placeholder become one band
                // each; a lone all-zero rule or no rules fall back to one band from 0 upward using
                // the element's own step, but only when step is positive and base is zero or
                // below.
                if (elemSpread.mRules.size() > 0) {
                    if (isEmptyRuleList(elemSpread.mRules) == false) {
                        for (ElemRule elemRule : elemSpread.mRules) {
                            // A max of 0 or below is an open upper bound.
                            double max = (elemRule.max > 0) ? elemRule.max / PV : Double.MAX_VALUE;
                            // Example with dp=2: a rule with min=100, max=0 and step=5 becomes a
                            // band from 1.0 to Double.MAX_VALUE with step 0.05.
                            bands.add(new Spread.Band(elemRule.min / PV, max, elemRule.step / PV));
                        }
                    } else {
                        // It looks like a default rule to me.
                        if (elemSpread.step > 0 && elemSpread.base <= 0) {
                            // If step is not positive or base is positive, no band is added and
                            // the Spread is stored with an empty band list.
                            bands.add(new Spread.Band(0, Double.MAX_VALUE, elemSpread.step / PV));
                        }
                    }
                } else {
                    // Same fallback as for the all-zero placeholder rule.
                    if (elemSpread.step > 0 && elemSpread.base <= 0) {
                        bands.add(new Spread.Band(0, Double.MAX_VALUE, elemSpread.step / PV));
                    }
                }
                spreadTable.put(new Spread(elemSpread.type, elemSpread.dp, bands));
            }
            // Stored only after every element converts; one failing element discards the whole
            // table.
            AppObjectStore.put(DataTableType.SpreabTable, spreadTable);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}", e);
        }
    }

    /**
     * Parses the report XML and stores it as is; on failure it logs and stores nothing, so the
     * next initReportTable call fetches again.
     */
    private void loadReportTable(InputStream is) {
        try {
            DJReportTable reportTable = DjHelper.readXml(DJReportTable.class, is);

            AppObjectStore.put(DataTableType.ReportTable, reportTable);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}", e);
        }
    }

    /**
     * Returns true only for a list of exactly one rule whose min, max and step are all zero. For
     * example [0,0,0] gives true, [0,0,5] gives false, and two all-zero rules give false; an empty
     * list also gives false, though the caller checks size first.
     */
    private boolean isEmptyRuleList(List<ElemRule> elemRules) {
        boolean isEmpty = true;

        if (elemRules.size() == 1) {
            ElemRule elemRule = elemRules.get(0);
            if (elemRule.min != 0 || elemRule.max != 0 || elemRule.step != 0) {
                isEmpty = false;
            }
        } else {
            isEmpty = false;
        }

        return isEmpty;
    }

    /**
     * Fetches "titletable.json" unless a TitleTable is stored; loadTitleTable then reconciles it
     * with the copy saved in the quote title preferences.
     */
    public void initTitleTable() {
        logger.info("initTitleTable");
        TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
        if (titleTable != null) {
            logger.info("initTitleTable reused");
            return;
        }

        mCurrentFileID = "titletable.json";

        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * Picks between the fetched table and the copy saved under QUOTE_TITLE_TABLE. With no usable
     * saved copy, the fetched one is saved and used; if the fetched date is non-empty and differs
     * from the saved date, the preferences are rewritten with the fetched table; otherwise the
     * saved copy is used and the fetched one dropped.
     */
    private void loadTitleTable(InputStream is, FileManager asset) {
        logger.info("do initTitleTable");
        TitleTableManager titleTableManager;
        try {
            titleTableManager = TitleTableManager.fromStream(is);
            // Only a successfully parsed manager gets the bundle manager as callback; the default
            // object made in the catch block gets none.
            titleTableManager.setCallback(asset);
        } catch (Exception e) {
            logger.error("loadTitleTable error:{}. Create a default object instead.", e);
            titleTableManager = new TitleTableManager();
        }

        TitleTableManager local_titleTableManager = null;
        EncryptedPreference pref = AppContextHolder.getQuoteTitleSetting();
        String s = pref.getStringOrDefault(PreferenceKey.QUOTE_TITLE_TABLE, "", false);
        // The empty default means nothing is saved; a saved string that fails to parse is treated
        // the same way.
        if (!s.isEmpty()) {
            try {
                local_titleTableManager = TitleTableManager.fromString(s);
            } catch (Exception e) {
                logger.error("load local TitleTable from preference error:{}.", e);
            }
        }

        if (local_titleTableManager == null) {
            pref.putString(PreferenceKey.QUOTE_TITLE_TABLE, titleTableManager.getTitleTable().toJson2(), false);
        } else {
            String currentVer = local_titleTableManager.getTitleTable().getDate();
            String newVer = titleTableManager.getTitleTable().getDate();
            // Any difference counts, not only a later date: "B" replaces a saved "A" and "A"
            // replaces a saved "B" alike. A fetched table with an empty date always loses to the
            // saved copy.
            if (!DjHelper.isNullOrEmpty(newVer) && (newVer.compareTo(currentVer) != 0)) {
                // clearAll empties the whole quote title preference store, not only this key,
                // before the fetched table is written.
                pref.clearAll();
                pref.putString(PreferenceKey.QUOTE_TITLE_TABLE, titleTableManager.getTitleTable().toJson2(), false);
            } else {
                // The saved copy is used as parsed from the string, without the callback set on
                // the fetched manager.
                titleTableManager = local_titleTableManager;
            }
        }

        AppObjectStore.put(DataTableType.TitleTable, titleTableManager);
    }

    /**
     * Uses its own callback for "TRADE_TITLE_TABLE", so it leaves mCurrentFileID unchanged.
     */
    public void initTradeTitleTable() {
        logger.info("initTradeTitleTable");
        TitleTableManager titleTable = (TitleTableManager) AppObjectStore.get(DataTableType.TradeTitleTable);
        if (titleTable != null) {
            logger.info("initTradeTitleTable reused");
            return;
        }
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache("TRADE_TITLE_TABLE", new EventCallback() {
            @Override
            public void onResult(Object o) {
                InputStream is = (InputStream) o;
                // The bundle manager is taken from BaseApp again when the result arrives rather
                // than reusing the local asset.
                AppDataLoader.this.loadTradeTitleTable(is, BaseApp.getInstance().getBundleManager());
                logger.info("initTradeTitleTable done.");
            }

            @Override
            public void onError(ErrorInfo xErrorInfo) {
                logger.error("fetch {} error {}", "TRADE_TITLE_TABLE", xErrorInfo.mErrMsg);
            }
        });
    }

    /**
     * Same reconciliation as loadTitleTable but against the app settings preference under
     * TRADE_TITLE_TABLE, and on a date change only that key is overwritten, with nothing cleared.
     * The chosen table is both stored and set as the global table of TradeTitleTableManager.
     */
    private void loadTradeTitleTable(InputStream is, FileManager asset) {
        TitleTableManager titleTableManager;
        try {
            titleTableManager = TitleTableManager.fromStream(is);
            titleTableManager.setCallback(asset);
        } catch (Exception e) {
            logger.error("loadTitleTable error:{}. Create a default object instead.", e);
            titleTableManager = new TitleTableManager();
        }

        TitleTableManager local_titleTableManager = null;
        EncryptedPreference pref = AppContextHolder.getAppSetting();
        String s = pref.getStringOrDefault(PreferenceKey.TRADE_TITLE_TABLE, "", false);
        if (s != null && !s.isEmpty()) {
            try {
                local_titleTableManager = TitleTableManager.fromString(s);
            } catch (Exception e) {
                logger.error("load local TitleTable from preference error:{}.", e);
            }
        }

        if (local_titleTableManager == null) {
            pref.putString(PreferenceKey.TRADE_TITLE_TABLE, titleTableManager.getTitleTable().toJson2(), false);
        } else {
            String currentVer = local_titleTableManager.getTitleTable().getDate();
            String newVer = titleTableManager.getTitleTable().getDate();
            if (!DjHelper.isNullOrEmpty(newVer) && (newVer.compareTo(currentVer) != 0)) {
                pref.putString(PreferenceKey.TRADE_TITLE_TABLE, titleTableManager.getTitleTable().toJson2(), false);
            } else {
                titleTableManager = local_titleTableManager;
            }
        }

        AppObjectStore.put(DataTableType.TradeTitleTable, titleTableManager);
        TradeTitleTableManager.getInstance().setGlobalTable(titleTableManager);
    }

    /**
     * Fetches "fieldtable.json" unless a QuoteFieldSchema entry is stored.
     */
    public void initFieldTable() {
        logger.info("initFieldTable");
        FieldTableLoader fieldTable = (FieldTableLoader) AppObjectStore.get(DataTableType.QuoteFieldSchema);
        if (fieldTable != null) {
            logger.info("initFieldTable reused");
            return;
        }

        mCurrentFileID = "fieldtable.json";

        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * A parse failure stores a default FieldTableLoader, so later initFieldTable calls find an
     * entry and do not fetch again.
     */
    private void loadQuoteFieldSchema(InputStream is) {
        logger.info("do initFieldTable");
        FieldTableLoader fieldTable;
        try {
            fieldTable = FieldTableLoader.load(is);
        } catch (Exception e) {
            logger.error("loadQuoteFieldSchema error:{}. Create a default object instead.", e);
            fieldTable = new FieldTableLoader();
        }
        AppObjectStore.put(DataTableType.QuoteFieldSchema, fieldTable);
    }

    /**
     * Like initTradeTitleTable, passes its own callback for "TRADE_SCHEMA_TABLE" and leaves
     * mCurrentFileID unchanged.
     */
    public void initTradeFieldTable() {
        logger.info("initTradeFieldTable");
        TradeFieldSchema fieldTable = (TradeFieldSchema) AppObjectStore.get(DataTableType.TradeFieldSchema);
        if (fieldTable != null) {
            logger.info("initTradeFieldTable reused");
            return;
        }
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache("TRADE_SCHEMA_TABLE", new EventCallback() {
            @Override
            public void onResult(Object o) {
                AppDataLoader.this.loadTradeFieldSchema((InputStream) o);
                logger.info("initTradeFieldTable done.");
            }

            @Override
            public void onError(ErrorInfo xErrorInfo) {
                logger.error("fetch {} error {}", "TRADE_SCHEMA_TABLE", xErrorInfo.mErrMsg);
            }
        });
    }

    /**
     * The same schema object goes into the store and becomes the global schema of
     * TradeFieldSchemaManager; after a parse failure both hold the default schema.
     */
    private void loadTradeFieldSchema(InputStream is) {
        TradeFieldSchema fieldTable;
        try {
            fieldTable = TradeFieldSchema.load(is);
        } catch (Exception e) {
            logger.error("load XTradeFieldSchemaConfig error:{}. Create a default object instead.", e);
            fieldTable = new TradeFieldSchema();
        }
        AppObjectStore.put(DataTableType.TradeFieldSchema, fieldTable);
        TradeFieldSchemaManager.getInstance().setGlobalSchema(fieldTable);
    }

    @Override
    public void onResult(Object o) {
        // The result must be an InputStream; any other type throws ClassCastException here.
        InputStream is = (InputStream) o;
        // Dispatch depends on mCurrentFileID at the moment the result arrives, not at the moment
        // of the fetch. The init methods pass a callback bound to their own file ID instead.
        loadByFileID(mCurrentFileID, is);
    }

    /**
     * IDs not listed, including the initial empty value, match no branch and the stream is
     * ignored. The trade tables are absent because their own callbacks call their loaders
     * directly.
     */
    private void loadByFileID(String fileID, InputStream is) {
        if (fileID.equals("SPREAD")) {
            loadSpreadTable(is);
        } else if (fileID.equals("titletable.json")) {
            loadTitleTable(is, BaseApp.getInstance().getBundleManager());
        } else if (fileID.equals("fieldtable.json")) {
            loadQuoteFieldSchema(is);
        } else if (fileID.equals("REPORT")) {
            loadReportTable(is);
        } else if (fileID.equals("setting_config.json")) {
            loadSettingConfig(is);
        } else if (fileID.equals("TabInfo")) {
            loadTabInfo(is);
        }
    }

    /**
     * The final parameter is captured, so the callback keeps dispatching to this file's loader
     * even after a later init call changes mCurrentFileID.
     */
    private EventCallback callbackFor(final String fileID) {
        return new EventCallback() {
            @Override
            public void onResult(Object o) {
                AppDataLoader.this.loadByFileID(fileID, (InputStream) o);
            }

            @Override
            public void onError(ErrorInfo xErrorInfo) {
                logger.error("fetch {} error {}", fileID, xErrorInfo.mErrMsg);
            }
        };
    }

    @Override
    public void onError(ErrorInfo xErrorInfo) {
        // Logs the current value of mCurrentFileID, which names the most recent request made
        // through the shared field.
        logger.error("fetch {} error {}", mCurrentFileID, xErrorInfo.mErrMsg);
    }

    /**
     * Fetches a title table for every broker ID in the trade cache and registers each one under
     * that ID in TradeTitleTableManager. With multiBroker equal to 1 each broker has its own file;
     * otherwise every broker uses "TRADE_TITLE_TABLE", so that file is requested once per broker
     * and each result is stored under that broker's ID.
     */
    public void initMultiTradeTitleTable() {
        logger.info("initMultiTradeTitleTable");

        boolean isMultiBroker = 1 == TradeDataManager.getInstance().getTradeCache().brokers.multiBroker;

        List<String> tsIdList = Arrays.asList(TradeDataManager.getInstance().getTradeCache().getBrokerIds());
        for (final String tsID : tsIdList) {
            String fetchFile = "";
            if (isMultiBroker) {
                // For example broker ID "B1" gives "TRADE_TITLE_TABLE_B1".
                fetchFile = String.format("TRADE_TITLE_TABLE_%s", tsID);
            } else {
                fetchFile = "TRADE_TITLE_TABLE";
            }

            FileManager asset = BaseApp.getInstance().getBundleManager();
            // Files the bundle manager does not report as expired are skipped, so no table is
            // loaded for that broker by this call.
            if (!asset.isExpired(fetchFile)) {
                continue;
            }

            // A final copy is needed because fetchFile is reassigned and the anonymous class can
            // only capture effectively final locals.
            final String finalFetchFile = fetchFile;
            BaseApp.getInstance().getBundleManager().saveCache(fetchFile, new EventCallback() {
                @Override
                public void onResult(Object o) {
                    InputStream is = (InputStream) o;
                    AppDataLoader.this.loadMultiTradeTitleTable(is, tsID);
                    logger.info("initMultiTradeTitleTable tsid: {} done.", tsID);
                }

                @Override
                public void onError(ErrorInfo xErrorInfo) {
                    logger.error("fetch {} error {}", finalFetchFile, xErrorInfo.mErrMsg);
                }
            });
        }
    }

    /**
     * No preference copy or bundle callback is involved here; a parse failure registers a default
     * table for that broker.
     */
    private void loadMultiTradeTitleTable(InputStream is, String tsID) {
        TitleTableManager titleTableManager;
        try {
            titleTableManager = TitleTableManager.fromStream(is);
        } catch (Exception e) {
            logger.error("initMultiTradeTitleTable::load XTitleTableConfig error:{}. Create a default object instead.", e);
            titleTableManager = new TitleTableManager();
        }
        TradeTitleTableManager.getInstance().putTable(tsID, titleTableManager);
    }

    /**
     * Same per-broker flow as initMultiTradeTitleTable for schema patch files, named
     * "TRADE_SCHEMA_TABLE_PATCH_<id>" with multiBroker equal to 1 and "TRADE_SCHEMA_TABLE_PATCH"
     * otherwise, each registered as that broker's patch schema.
     */
    public void initPatchTradeFieldTable() {
        logger.info("initPatchTradeFieldTable");

        boolean isMultiBroker = 1 == TradeDataManager.getInstance().getTradeCache().brokers.multiBroker;

        List<String> tsIdList = Arrays.asList(TradeDataManager.getInstance().getTradeCache().getBrokerIds());
        for (final String tsID : tsIdList) {
            String fetchFile = "";
            if (isMultiBroker) {
                fetchFile = String.format("TRADE_SCHEMA_TABLE_PATCH_%s", tsID);
            } else {
                fetchFile = "TRADE_SCHEMA_TABLE_PATCH";
            }

            FileManager asset = BaseApp.getInstance().getBundleManager();
            // As above, files not reported as expired are skipped.
            if (!asset.isExpired(fetchFile)) {
                continue;
            }

            final String finalFetchFile = fetchFile;
            BaseApp.getInstance().getBundleManager().saveCache(fetchFile, new EventCallback() {
                @Override
                public void onResult(Object o) {
                    InputStream is = (InputStream) o;
                    AppDataLoader.this.loadPatchTradeFieldTable(is, tsID);
                    logger.info("initPatchTradeFieldTable tsid: {} done.", tsID);
                }

                @Override
                public void onError(ErrorInfo xErrorInfo) {
                    logger.error("fetch {} error {}", finalFetchFile, xErrorInfo.mErrMsg);
                }
            });
        }
    }

    /**
     * A parse failure registers a default TradeFieldSchema as that broker's patch.
     */
    private void loadPatchTradeFieldTable(InputStream is, String tsID) {
        TradeFieldSchema fieldTable;
        try {
            fieldTable = TradeFieldSchema.load(is);
        } catch (Exception e) {
            logger.error("initTradeFieldTablePatch::load XTradeFieldSchemaConfig error:{}. Create a default object instead.", e);
            fieldTable = new TradeFieldSchema();
        }
        TradeFieldSchemaManager.getInstance().putPatchSchema(tsID, fieldTable);
    }

    /**
     * Fetches "setting_config.json" unless a SettingConfig entry is stored.
     */
    public void initSettingConfig() {
        logger.info("initSettingConfig");
        SettingsConfig settingsConfig = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        if (settingsConfig != null) {
            logger.info("initSettingConfig reused");
            return;
        }

        mCurrentFileID = "setting_config.json";
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * Protected, so a subclass can change how the settings stream is read; an unreadable file
     * leaves a default SettingsConfig in the store.
     */
    protected void loadSettingConfig(InputStream is) {
        logger.info("do init SettingConfig");
        SettingsConfig settingsConfig;
        try {
            settingsConfig = SettingsConfig.fromStream(is);
        } catch (Exception e) {
            logger.error("load SettingConfig error:{}. Create a default object instead.", e);
            settingsConfig = new SettingsConfig();
        }
        AppObjectStore.put(DataTableType.SettingConfig, settingsConfig);
    }

    /**
     * Has no reuse check, so every call fetches "TabInfo" and stores the result again.
     */
    public void initTabInfo() {
        logger.info("initTabInfo");
        mCurrentFileID = "TabInfo";
        FileManager asset = BaseApp.getInstance().getBundleManager();
        asset.saveCache(mCurrentFileID, callbackFor(mCurrentFileID));
    }

    /**
     * Nothing is caught here, so an exception thrown by GsonUtil.fromStream propagates out of the
     * callback to its caller.
     */
    private void loadTabInfo(InputStream is) {
        TabInfo tabInfo = GsonUtil.fromStream(is, TabInfo.class);
        AppObjectStore.put(DataTableType.TabInfo, tabInfo);
    }

}
