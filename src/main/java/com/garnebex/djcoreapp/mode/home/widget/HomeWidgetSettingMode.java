/*
 * Keeps the home page widget configuration in static state and turns it into widget modes.
 * loadConfig builds Config once from the HomePageManager page setting, records always-on ids as
 * permanent, and merges and normalizes it; if a fetch is under way, it merges and compares the
 * fetched setting again when that fetch succeeds. createWidgetModes walks Config.display to build
 * up to widgetDisplayCount modes, and createWidgetMode maps each HomeModeType to a concrete mode.
 * On attach it opens the setting view as a full-screen popup, and the view reports back through
 * onResult or onEmpty. A changed result is applied, and the host, held in a static weak reference,
 * is asked to reload the widgets.
 */
package com.garnebex.djcoreapp.mode.home.widget;

import android.content.Context;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.widget.WidgetSettings;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djappbase.controller.homepage.HomePageManager;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djcoreapp.controller.home.main.HomeModeAction;
import com.garnebex.djcoreapp.controller.home.main.HomePage;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;
import com.garnebex.djcoreapp.mode.home.HomeModeCallback;
import com.garnebex.djcoreapp.mode.home.marketindex.HomeSubscriptionWidgetMode;
import com.garnebex.djcoreapp.mode.home.marketindex.MarketIndexMode;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeWidgetSettingMode extends HomeMode implements HomeModeCallback<WidgetSettings> {

    private static Logger logger = LoggerFactory.getLogger(HomeWidgetSettingMode.class);
    
    private static final boolean PreferenceEncrypted = false;
    private static final String HOME_WIDGET_SETTING_KEY = PreferenceKey.HOME_PAGE_INFO.getKey();

    /**
     * Stays true in the code shown, so mergeConfig drops non-widget ids from the display and
     * createWidgetModes skips the extra feature cards.
     */
    private static boolean DisableNewFeatureCard = true;

    static final String ID_SPLITTER = ",";

    /**
     * Filled from the page setting's alwaysOnDisplay by loadConfig and never cleared here;
     * mergeConfig forces each of these ids into the display.
     */
    static final HashSet<String> PermanentWidgets = new HashSet<>();
    
    public static class WidgetOrderConfig extends WidgetSettings {
        
        /**
         * Transform to WidgetOrderConfig from WidgetSettings.
         */
        public static WidgetOrderConfig fromConfig(WidgetSettings val) {
            WidgetOrderConfig ret = new WidgetOrderConfig();
            val.copyFrom(ret);
            return ret;
        }
        
        
        /**
         * Uses display[0], or the index given as the first extra argument; returns null when
         * display is empty or that index is past its end.
         */
        public HomeModeType getActiveWidget(int ... mustOnIf) {
            if (display == null || display.length == 0) {
                return null;
            }
            
            int index = 0;
            if (mustOnIf != null && mustOnIf.length > 0) {
                if (mustOnIf[0] >= display.length) {
                    return null;
                }
                index = mustOnIf[0];
            }
            return HomeModeType.fromValue(display[index]);
        }
        
        /**
         * Rebuilds both widgetList.display and the display array from the given types; no types
         * clears both to empty.
         */
        public void setActiveWidgets(HomeModeType ... activates) {
            if (activates == null || activates.length <= 0) {
                display = new String[] { };
                widgetList.display = "";
                return;
            }
            
            // Sorting puts the types in activeWidgetIDs order, so with that order a,b,c the call
            // setActiveWidgets(c, a) stores "a,c" and display becomes ["a","c"].
            if (activates.length > 1) {
                sortByActiveOrder(activates);
            }
            
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < activates.length; ++ i) {
                if (builder.length() > 0) {
                    builder.append(ID_SPLITTER);
                }
                if (activates[i] != null) {
                    builder.append(activates[i].getName());
                }
            }
            widgetList.display = builder.toString();
            if (widgetList.display.isEmpty()) {
                display = new String[] { };
            } else {
                display = widgetList.display.split(ID_SPLITTER);
            }
        }
        
        Comparator<HomeModeType> comparator = new Comparator<HomeModeType>() {
            @Override
            public int compare(HomeModeType m1, HomeModeType m2) {
                return compareModes(m1, m2);
            }

            // Finds both names in one pass over activeWidgetIDs and returns the difference of
            // their positions. A null or absent type counts as -1 and so sorts before all listed
            // ones; with order a,b,c, comparing c with a gives 2 - 0 = 2, placing c after a.
            public int compareModes(HomeModeType w1, HomeModeType w2) {
                // difference of the indexes of both ids in activeWidgetIDs, -1 for an id not found
                int index1 = -1, index2 = -1;
                for (int i = 0; i < activeWidgetIDs.length; ++ i) { 
                    // search both ids at same time:
                    if (w1 != null && activeWidgetIDs[i].equals(w1.getName())) {
                        index1 = i;
                    }
                    if (w2 != null && activeWidgetIDs[i].equals(w2.getName())) {
                        index2 = i;
                    }
                    if (index1 > -1 && index2 > -1) {
                        break;
                    }
                }
                return index1 - index2;
            }
        };
        
        private void sortByActiveOrder(HomeModeType[] activeWidgets) {
            if (activeWidgets != null && activeWidgets.length > 1) {
                Arrays.sort(activeWidgets, comparator);
            }
        }
    } // End of WidgetOrderConfig

    private static String _LastUpdatedJson = null;

    /**
     * Settings shared by all static methods; null until loadConfig or applyConfigOptions sets it,
     * and null again after release.
     */
    private static WidgetSettings Config;
    /**
     * Filled by setModeHost so the static reloadHomeWidgets can reach the host; a weak reference
     * does not keep the host reachable.
     */
    private static WeakReference<ModeHost> ModeHost;

    public HomeWidgetSettingMode() {
        super(HomeModeType.HomeWidget.getName());
    }

    @Override
    public DalnoRoBase[] createModes(Context context, ModeHost modeHost) {
        return createWidgetModes(context, modeHost);
    }

    @Override
    public boolean accepts(DalnoRoBase mode) {
        return (mode instanceof HomeWidgetMode);
    }

    @Override
    public void setModeHost(ModeHost host) {
        super.setModeHost(host);
        // Set before loadConfig, so a reload started from the fetch callback inside loadConfig can
        // find the host.
        ModeHost = super.mModeHost;
        loadConfig();
    }

    @Override
    public void onAttach(Context context, ModeHost host, Object object) {
        // The tag "3" is sent only when the mode is opened from a HomePage; otherwise the tag is
        // empty.
        UserLogDispatcher.logEventWithTag(object, UserLogConstants.PageId.PAGE_HOME_WIDGET_SETTING.getValue(),
                object instanceof HomePage ? "3" : "");

        ArrayList<Object> extras = new ArrayList<>();
        extras.add(PageTransition.in_right_out_right.getVersionCode());
        
        // The transition's version code is the only extra. This mode is the view's callback, so
        // the user's choice comes back to onResult or onEmpty.
        host.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, extras, createSettingView(context, host, this));
    }

    @Override
    public void release() {
        // Clearing Config makes the next loadConfig rebuild it from the page setting;
        // PermanentWidgets keeps its ids.
        ModeHost = null;
        Config = null;
    }


    @Override
    public void onData(Object obj) {
    }

    @Override
    public void onEmpty() {
        closeSettingPopup();
    }

    @Override
    public void onResult(WidgetSettings newConfig) {
        // Only a config that differs from the cached one is applied. applyConfig uploads without
        // reloading, so the reload is requested below.
        boolean configChanged = isConfigChanged(newConfig);
        if (configChanged) {
            applyConfig(newConfig);
        }
        
        ModeHost modeHost = mModeHost.get();
        if (modeHost != null) {
            if (configChanged) {
                HomeModeAction action = new HomeModeAction(super.mModeID, "RELOAD_MODE");
                modeHost.onModeWindowNotify(this, ModeAction.AppDefined, null, action);
            }
        } else {
            logger.warn("can not find IModeHost for mode {} at ok of setting ", HomeModeType.HomeWidget);
        }
    }

    private void closeSettingPopup() {
        ModeHost modeHost = mModeHost.get();
        if (modeHost != null) {
            modeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        } else {
            logger.warn("can not find IModeHost for mode {} at cancel of setting ", HomeModeType.HomeWidget);
        }
    }

    public static HomeWidget createWidgetById(Context context, String widgetId, ModeHost host) {
        if (DjHelper.isNullOrEmpty(widgetId)) return null;
        // The id is upper-cased before lookup, so its case does not matter; unknown or unsupported
        // ids give null.
        HomeModeType activeType = HomeModeType.fromValue(widgetId.toUpperCase());
        if (activeType != null) {
            return createWidget(context, activeType, host);
        }
        return null;
    }

    public static HomeWidget createWidget(Context context, HomeModeType type, ModeHost host) {
        // Only RealTimeNewsMode has a widget here, and its layout is set up with the host before
        // it is returned.
        if (isSupportedWidget(type)) {

            switch (type) {
                case RealTimeNewsMode:
                    HomeInstantNewsWidget InstantNewsorm = new HomeInstantNewsWidget(context);
                    InstantNewsorm.initLayout(host);
                    return InstantNewsorm;
            }
        }
        return null;
    }

    private static boolean isSupportedWidget(HomeModeType type) {
        if (type == null) return false;
        switch (type) {
            case RealTimeNewsMode:
                return true;
        }

        return false;
    }

    public static HomeWidgetMode createWidgetMode(Context context, HomeModeType type, ModeHost host, boolean initFlag) {
        if (type == null) return null;

        HomeWidgetMode widget = null;
        // The three market index types share MarketIndexMode and differ only by the "1", "2" or
        // "3" argument. Any other type gets a plain HomeWidgetMode tagged with its name, but only
        // if isSupportedWidget accepts it; otherwise the result is null.
        switch (type) {
            case MarketIndexTwMode:
                widget = new MarketIndexMode(context, host, "1");
                break;
            case MarketIndexGlobalMode:
                widget = new MarketIndexMode(context, host, "2");
                break;
            case ForeignExchangeMode:
                widget = new MarketIndexMode(context, host, "3");
                break;
            case SubscriptionMode:
                widget = new HomeSubscriptionWidgetMode(context, host);
                break;
            case ShortcutMode:
                widget = new HomeShortcutPagerMode(context);
                break;
            default:
                if (!isSupportedWidget(type)) {
                    break;
                }
                widget = new HomeWidgetMode(context);
                widget.mWidgetID = type.getName();
        }
        if (widget != null) {
            widget.setIModeHost(host);
            // With initFlag false the mode is only linked to the host and is returned without
            // Initialize or start.
            if (initFlag) {
                widget.Initialize();
                widget.start();
            }
        }
        return widget;
    }

    public static void applyConfig(WidgetSettings config) {
        applyConfigAndNotify(config, true);
    }

    public static void applyConfigAndNotify(WidgetSettings config, boolean uploadToPageMgr) {
        applyConfigOptions(config, uploadToPageMgr, false);
    }

    public static void applyConfigOptions(WidgetSettings config, boolean uploadToPageMgr, boolean forceRecreate) {
        Config = config.copy();
        // With uploadToPageMgr the config goes to uploadWidgetConfig; otherwise the manager saves
        // it with saveHomePageInfo and applies it at once.
        if (uploadToPageMgr) {
            HomePageManager.getInstance().uploadWidgetConfig(Config, null);
        } else {
            HomePageManager.getInstance().saveHomePageInfo(Config);
            HomePageManager.getInstance().applyConfig(Config);
        }

        // A reload runs for local saves or when forced. applyConfig uploads without forcing, so it
        // leaves the reload to its caller.
        if (forceRecreate || !uploadToPageMgr) {
            reloadHomeWidgets();
        }
    }

    public static void reloadHomeWidgets() {
        // Does nothing before setModeHost, after release, or once the host has been collected. The
        // host is passed as the source because this method is static.
        if (ModeHost != null) {
            ModeHost iHost = ModeHost.get();
            if (iHost != null) {
                HomeModeAction action = new HomeModeAction(HomeModeType.HomeWidget.getName(), "RELOAD_MODE");
                iHost.onModeWindowNotify(iHost, ModeAction.AppDefined, null, action);
            }
        }
    }

    public static WidgetSettings loadConfig() {
        // Built only once; later calls return the cached object until release clears it.
        if (Config == null) {
            final WidgetSettings setting = WidgetSettings.copyOf(HomePageManager.getInstance().getPageSetting());
            if (!DjHelper.isNullOrEmpty(setting.widgetList.alwaysOnDisplay)) {
                // Each comma-separated always-on id joins the set, so repeats across calls add
                // nothing.
                for (String altOnStr : setting.widgetList.alwaysOnDisplay.split(ID_SPLITTER)) {
                    if (!PermanentWidgets.contains(altOnStr)) {
                        PermanentWidgets.add(altOnStr);
                    }
                }
            }

            Config = setting;

            // While the manager is fetching, a callback merges the fetched page setting when the
            // fetch succeeds; the cached Config is returned in the meantime.
            if (HomePageManager.getInstance().isFetching()) {
                logger.debug("HomePageInfoHandler: getHomeWidgetConfig - waiting for fetching...");
                HomePageManager.getInstance().fetchHomePageInfo(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                       
                        final Map<String, String> rspHeader = response.getHeaders();
                        // Map.get gives null when the header is absent; with no headers at all the
                        // version is empty.
                        final String userdataVer = rspHeader != null ? rspHeader.get("X-Xqmsvc-Userdata-Rev") : "";
                        WidgetSettings newtwork = WidgetSettings.copyOf(HomePageManager.getInstance().getPageSetting());
                        boolean introducedNew = mergeConfig(newtwork);
                        newtwork.normalizeDisplay();
                        newtwork.dataVer = userdataVer;

                        // A release during the fetch leaves Config null, and the fetched result is
                        // then dropped.
                        if (Config == null) {
                            return;
                        }
                        // A change in display, list or availability, or any adjustment made by
                        // mergeConfig, replaces Config and reloads the widgets; otherwise the
                        // fetched copy is discarded.
                        boolean doReload = isConfigChanged(newtwork);
                        if (doReload || introducedNew) {
                            Config = newtwork;
                            reloadHomeWidgets();
                        }
                        logger.debug("HomePageInfoHandler: getHomeWidgetConfig - fetching... done");
                    }
                    // On error the cached Config stays as it was loaded.
                    @Override
                    public void onError(ServiceException e) {

                    }
                });
            }
            // The cached copy gets the same merge and normalization as a fetched one, so
            // isConfigChanged compares them in the same form.
            mergeConfig(Config);
            Config.normalizeDisplay();
        }

        return Config;
    }

    public static boolean isWidgetId(String widgetId) {
        return HomeModeType.fromValue(widgetId) != null;
    }
    
    /**
     * Keeps, in order, the ids for which isWidgetId equals specifiedWidgetid. With a and b widget
     * ids and x not, "a,x,b" gives "a,b" for true and "x" for false; null or empty input is
     * returned unchanged.
     */
    static String filterWidgetIds(String ids, boolean specifiedWidgetid) {
        if (DjHelper.isNullOrEmpty(ids)) return ids;

        StringBuilder builder = new StringBuilder(ids.length());
        for (String id : ids.split(ID_SPLITTER)) {
            if (isWidgetId(id) == specifiedWidgetid) {
                if (builder.length() > 0) {
                    builder.append(ID_SPLITTER);
                }
                builder.append(id);
            }
        }
        return builder.toString();
    }

    /**
     * Merges the stored page setting into source; returns true when the display of source was
     * adjusted or its message counts had to be taken from the stored page setting.
     */
    static boolean mergeConfig(WidgetSettings source) {
        boolean introducedNew = false;

        final WidgetSettings local = HomePageManager.getInstance().getPageSetting();
        local.normalizeDisplay();

        final String[] ids = DjHelper.isNullOrEmpty(source.widgetList.list) ? new String[] { } : source.widgetList.list.split(ID_SPLITTER)
        , localIds = DjHelper.isNullOrEmpty(local.widgetList.list) ? new String[] { } : local.widgetList.list.split(ID_SPLITTER);
        if (DjHelper.isNullOrEmpty(source.widgetList.list)) {
            // With no source list, the valid widget ids come first and the other ids are appended
            // after them. If there are no valid widget ids, the result holds only the other ids.
            String tailored = filterWidgetIds(local.widgetList.list, true);
            String newFeatures = filterWidgetIds(local.widgetList.list, false);
            if (!DjHelper.isNullOrEmpty(newFeatures)) {
                tailored = DjHelper.isNullOrEmpty(tailored) ? newFeatures : tailored.concat(ID_SPLITTER).concat(newFeatures);
            }
            source.widgetList.list = tailored;
        } else {
            // - add widget ids which appear in local but don't appear in newtwork side
            int validId, i, j;
            StringBuilder builder = new StringBuilder(30);

            // Collects stored ids that the manager has a page mode for, unless the source list
            // holds them as valid widget ids. Each one is written with a leading comma so it can
            // follow the merged part.
            for (i = 0; i < localIds.length; ++ i) {
                validId = 0;
                String sid = localIds[i];
                for (j = 0; j < ids.length; ++ j) {
                    if (sid.equals(ids[j]) && isWidgetId(sid)) {
                        validId = 1;
                        break;
                    }
                }
                if (validId == 0 && HomePageManager.getInstance().getPageMode(sid) != null) {
                    builder.append(ID_SPLITTER);
                    builder.append(sid);
                }
            }

            // - remove widget ids which are non-SDK widgets and delisted on networkWidgets side
            StringBuilder merged = new StringBuilder(30);
            // Keeps source ids, in source order, only if the stored list also has them, they are
            // valid widget ids and the manager has a page mode for them. For source "a,b" and
            // stored "b,c", all valid with page modes, this keeps "b", the loop above gives ",c",
            // and the list becomes "b,c".
            for (i = 0; i < ids.length; ++i) {
                String sid = ids[i];
                validId = 0;
                for (j = 0; j < localIds.length; ++ j) {
                    if (sid.equals(localIds[j]) && isWidgetId(sid)) {
                        validId = 1;
                        break;
                    }
                }
                if (validId != 0 && HomePageManager.getInstance().getPageMode(sid) != null) {
                    if (merged.length() > 0)
                        merged.append(ID_SPLITTER);
                    merged.append(sid);
                }
            }
            merged.append(builder.toString());

            source.widgetList.list = merged.toString();
        }

        // always show permanent features
        if (!PermanentWidgets.isEmpty()) {
            // lackCount ends as the number of permanent ids missing from the display, so
            // displayShortage is the number it already shows.
            String[] remoteDisplays = source.widgetList.display.split(ID_SPLITTER);
            String[] permanents = PermanentWidgets.toArray(new String[0]);
            int lackCount = permanents.length;
            for (String ps : permanents) {
                for (String vs : remoteDisplays) {
                    if (ps.equals(vs)) {
                        lackCount --;
                        break;
                    }
                }
            }

            int displayShortage = permanents.length - lackCount;
            int permanentShortage = permanents.length;
            // The display is rebuilt in list order. Every permanent id in the list is taken, plus
            // each display id found in the list, and display ids absent from the list are lost.
            // With display "a,b", permanent p and list "p,a,b", the result is "p,a,b".
            if (lackCount > 0) {
                List<String> displayIds = new ArrayList<String>();
                String[] orderedIds = source.widgetList.list.split(ID_SPLITTER);
                int remainingDisplays = remoteDisplays.length;

                for (String sid : orderedIds) {
                    if (PermanentWidgets.contains(sid)) {
                        displayIds.add(sid);
                        -- permanentShortage;
                    } else if (remainingDisplays > displayShortage) {
                        for (String vs : remoteDisplays) {
                            if (sid.equals(vs)) {
                                displayIds.add(sid);
                                -- remainingDisplays;
                                break;
                            }
                        }
                    }
                    // Stops once every permanent id is taken and the counter allows no more
                    // non-permanent display ids.
                    if (permanentShortage == 0 && remainingDisplays == displayShortage) break;
                }
                // Only the ids kept are joined, so a skipped id leaves no extra comma.
                source.widgetList.display = DjHelper.joinWith(displayIds, ID_SPLITTER);
                introducedNew = true;
            }
        }

        // Drops display ids that are not valid widget ids; any drop counts as a change.
        if (DisableNewFeatureCard && !DjHelper.isNullOrEmpty(source.widgetList.display)) {
            String filtered = filterWidgetIds(source.widgetList.display, true);
            if (!filtered.equals(source.widgetList.display)) {
                source.widgetList.display = filtered;
                introducedNew = true;
            }
        }


        // copy message counts from the stored page setting when missing
        if(source.msgCounts==null || source.msgCounts.length == 0){
            // Message counts come from a copy of the stored setting when the source has none, and
            // this counts as a change.
            WidgetSettings localSetting = WidgetSettings.copyOf(HomePageManager.getInstance().getPageSetting());
            source.msgCounts = WidgetSettings.copyMsgCounts(localSetting.msgCounts);
            introducedNew = true;
        }
        
        return introducedNew;
    }

    public static HomeWidgetMode[] createWidgetModes(Context context, ModeHost host) {
        WidgetSettings settings = loadConfig();
        // The display count is read from the manager's page setting, not from Config; a count of
        // zero or less gives no modes.
        if (settings.isAvailable() == false) return null;
        int displayCount = HomePageManager.getInstance().getPageSetting().widgetDisplayCount;
        if (displayCount <= 0) {
            return null;
        }
        final HomeWidgetMode[] modes;
        // merging enabled and disabled widgets for new features
        {
            ArrayList<HomeWidgetMode> modeList = new ArrayList<>(displayCount);
            // Display ids with an unknown or unsupported type give no mode and use no slot;
            // building stops at displayCount.
            for (String widgetId : Config.display) {
                if (modeList.size() >= displayCount) {
                    break;
                }
                // initFlag false, so the modes are returned linked to the host but not initialized
                // or started.
                HomeWidgetMode mode = createWidgetMode(context, HomeModeType.fromValue(widgetId), host, false);
                if (mode != null) {
                    modeList.add(mode);
                    if (AppDebug.isLogEnabled()) {
                        logger.debug("createHomeWidgetMode - widget mode of {} {}", widgetId, mode);
                    }
                }
            }
            // adding disabled pages temporarily for new feature UI
            if (!DisableNewFeatureCard) for (String id : Config.widgetList.list.split(ID_SPLITTER)) {
                // Runs only while DisableNewFeatureCard is false. It adds one plain HomeWidgetMode
                // for each non-widget list id, even beyond displayCount.
                if (!isWidgetId(id)) {
                    HomeWidgetMode featureWidget = new HomeWidgetMode(context);
                    featureWidget.setWidget(HomePageManager.getInstance().getPageMode(id));
                    modeList.add(featureWidget);
                }
            }
            modes = modeList.toArray(new HomeWidgetMode[0]);
        }
        return modes;
    }

    public static boolean isConfigChanged(WidgetSettings config) {
        // True for a null config or when display, availability or list differs. Config must be
        // loaded and its list non-null.
        return config == null
            || Config.widgetList.display != null && !Config.widgetList.display.equals(config.widgetList.display)
            || Config.widgetList.display == null && config.widgetList.display != null
            || Config.isAvailable() != config.isAvailable()
	            || !Config.widgetList.list.equals(config.widgetList.list);
    }

    public static HomeWidgetSettingView createSettingView(Context context, ModeHost host, HomeModeCallback<WidgetSettings> callback) {
        WidgetSettings localSetting = loadConfig();
    	// The view starts from the merged Config and is limited by the default page setting's
    	// display count, not the current one; its result goes to callback.
    	HomeWidgetSettingView setting = new HomeWidgetSettingView2(context, host, localSetting,
                HomePageManager.getInstance().getDefaultPageSetting().widgetDisplayCount);
        setting.setHomeWidgetSettingCallback(callback);
        return setting.start();
    }
}
