/*
 * A single process-wide holder of the home page's mode helpers, keyed by mode id. createInstance
 * builds it once from a HomePage: it reads the configured page modes from the base-library
 * manager, maps each id to a HomeModeType, creates a helper for the supported types and wires each
 * one to the home page's host, refresh layout and launcher data. getInstance returns null before
 * createInstance and after release. release frees every helper and drops the instance, so the next
 * createInstance rebuilds everything from the current configuration.
 */
package com.garnebex.djcoreapp.controller.home.main;

import android.content.Context;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.widget.WidgetConfig;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;
import com.garnebex.djcoreapp.mode.home.advertisement.HomeAdMode;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutController;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetSettingMode;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomePageManager {
    static HomePageManager instance = null;

    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected HashMap<String, HomeMode> mHelpers = new HashMap<>(); // home mode helpers keyed by mode id
    protected Context mContext;

    private HomePageManager(Context context) {
        mContext = context;
    }

    public static HomePageManager createInstance(HomePage homePage) {
        if (instance == null) {
            // Later calls return the existing instance and ignore their HomePage argument until
            // release clears it.
            instance = new HomePageManager(homePage.getContext());
            instance.initHelpers(homePage);
        }
        return instance;
    }

    public static HomePageManager getInstance() {
        return instance;
    }

    private void initHelpers(HomePage homePage) {
        // Fully qualified because the base-library manager has the same simple name as this class.
        WidgetConfig.PageMode[] pageModes = com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageModes();

        if (pageModes.length > 0) {
            for (WidgetConfig.PageMode pageMode : pageModes) {
                // Ids with no matching type are skipped and logged only when debug logging is on.
                HomeModeType modeType = HomeModeType.fromValue(pageMode.id);
                if (modeType != null) {
                    HomeMode homeMode = createHelper(modeType);
                    // Only the first helper stored for an id is kept; for example, two page modes
                    // with id "2" give a single shortcut helper.
                    if (homeMode != null && !mHelpers.containsKey(modeType.getName())) {
                        // Host, refresh layout and launcher data are all set before the helper is
                        // stored, so any helper returned by getHelper is already wired.
                        homeMode.setModeHost(homePage);
                        homeMode.setSwipeRefreshLayout(homePage.mRefreshLayout);
                        homeMode.onData(homePage.mLauncherData);
                        mHelpers.put(modeType.getName(), homeMode);
                    } else
                        logger.info(" mode-id({}) without HomeModeHelper or already exist!", pageMode);
                } else if (AppDebug.isLogEnabled())
                    logger.debug("can not find id({}) for HomePageMode, maybe is new mode", pageMode);
            }
        } else {
            logger.warn("can not get available home list from HomePageInfo! {} ",
                    com.garnebex.djappbase.controller.homepage.HomePageManager.getInstance().getPageSetting().homeList.list);
        }
    }

    public HomeMode getHelper(HomeModeType modeType) {
        // The map key is the type's string value, so ShortcutMode is looked up under "2".
        return getHelperById(modeType.getName());
    }

    public HomeMode getHelperById(String id) {
        return mHelpers.get(id);
    }

    public void release() {
        if (instance != null) {
            releaseHelpers();
            instance = null;
        }
    }

    private void releaseHelpers() {
        // Helpers are released from a copied array before the map is cleared.
        HomeMode[] listObjs = mHelpers.values().toArray(new HomeMode[0]);
        if (listObjs != null) {
            for (HomeMode each : listObjs) {
                each.release();
            }
        }
        mHelpers.clear();
    }

    /**
     * Only three types have helpers; any other type, such as RealTimeNewsMode, gives null and is
     * logged in initHelpers as having no helper.
     */
    private HomeMode createHelper(HomeModeType id) {
        HomeMode helper;
        switch (id) {
            case HomeWidget:
                helper = new HomeWidgetSettingMode();
                break;
            case ShortcutMode:
                helper = new HomeShortcutController(mContext);
                break;
            case AdvertisementMode:
                helper = new HomeAdMode();
                break;
            default:
                helper = null;
                break;
        }
        return helper;
    }

}
