/*
 * Checks the data files shipped as app assets by reading each one through the app's own readers
 * under Robolectric, so a file that fails to parse, or an asset that cannot be opened, fails a
 * test. Paths are resolved against the application's asset manager by the three helpers.
 * filemap.xml is read first into an ID-to-path map, and that map is then used to locate each page
 * and the app config by ID. Some tests set static holders (AssetLoader, AppContextHolder) before
 * any reader runs.
 */
package com.garnebex.djcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.fieldtable.FieldTableLoader;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiConfig;
import com.garnebex.djcore.data.uiconfig.UiConfig2;
import com.garnebex.djcore.data.uiconfig.UiConfigDuplicate;
import com.garnebex.djcore.data.widget.WidgetConfig;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.DataElem.ETab;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djdatasvc.WebService.DataModel.DJAppConfig;
import com.garnebex.djdatasvc.WebService.DataModel.DJReportTable;
import com.garnebex.djdatasvc.WebService.DataModel.DJSpreadTable;
import com.garnebex.djdatasvc.WebService.DataModel.DJSymbolWebData;
import com.garnebex.djdatasvc.WebService.DataModel.DJWebURLConfig;
import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data files the app ships under src/main/assets (survey/startup.md §4), read through the
 * app's own readers, so that a broken file fails the build.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAssetsTest {

    /**
     * Every helper below resolves through the Robolectric application, so the assets come from the
     * test build's merged asset folder.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The asset manager throws if the path is absent, so an unreadable file fails the test at this
     * call. The caller receives the open stream.
     */
    private static InputStream open(String path) throws Exception {
        return context().getAssets().open(path);
    }

    /**
     * Reads the whole asset as UTF-8 text, for parsers below that take a String rather than a
     * stream.
     */
    private static String text(String path) throws Exception {
        return AppFileUtil.readText(open(path), Charsets.UTF_8);
    }

    /** The name server of every server type the app may pick is on loopback. */
    @Test
    public void serverConfigPointsTheNameServerAtLoopback() {
        // init returns false on failure, which fails here before findServerGroup is reached.
        assertTrue(ServerConfigManager.init(context()));
        // Only these two server types are checked.
        for (ServerType type : new ServerType[]{ServerType.DEV, ServerType.RTM}) {
            for (String server : ServerConfigManager.findServerGroup(type).getServers()) {
                assertTrue(server, server.startsWith("http://127.0.0.1:"));
            }
            // The chooser stores the type as its enum name, so after switching, its mServerType
            // string must equal type.name().
            ServerConfigManager.setServerType(type);
            assertEquals(type.name(), ServerConfigManager.getCurrentAppServerChooser().mServerType);
        }
    }

    @Test
    public void buildInfoFillsTheParameters() {
        // The activity is built but never created. It only serves as a Context for the loader and
        // the config.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The loader gets the same activity that initialize receives below.
        AssetLoader.setContext(activity);
        new AppConfig().initialize(activity);
        // The fallback given here is false, so the assertion passes only if the shipped data
        // really sets the parameter to true.
        assertTrue(AppConfig.getBooleanParameter("ALERT_UI_V2", false));
        // The fallback is null, so the empty string must come from the data itself.
        assertEquals("", AppConfig.getStringParameter("LOGIN_SHELTER_ID_RULE", null));
    }

    /**
     * Every file filemap.xml maps is there; each page names the modes its tabs show, and the app
     * config's toolbar opens the main tabs.
     */
    @Test
    public void pagesNameTheModesTheirTabsShow() throws Exception {
        // Uses the JDK DOM parser. getElementsByTagName collects every File element at any depth.
        NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(open("appfiles/filemap.xml")).getElementsByTagName("File");
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            // If an ID appears twice, the later entry wins the path.
            map.put(file.getAttribute("ID"), file.getAttribute("Path"));
            // Each mapped file is opened and closed at once, only to prove it exists.
            open("appfiles/" + file.getAttribute("Path")).close();
        }
        // If filemap lacked an entry for a page, map.get would give null, and the open would fail
        // on "appfiles/null".
        for (String page : new String[]{"A05", "A99", "N01", "X01", "TRADE02", "S01"}) {
            ModeConfig config = DjHelper.readXml(ModeConfig.class, open("appfiles/" + map.get(page)));
            Set<String> modes = new HashSet<>();
            for (EMode mode : config.Modes) {
                // Every mode must name a class.
                assertFalse(page, mode.Class.isEmpty());
                modes.add(mode.ID);
            }
            // Modes are collected first, so that each tab's ModeID can be checked against the mode
            // IDs of the same page.
            for (EPane pane : config.Panes) {
                for (ETab tab : pane.Tabs.Tabs) {
                    assertTrue(page + " " + tab.ModeID, modes.contains(tab.ModeID));
                }
            }
            assertNotNull(page, config.Layouts);
        }

        // The app config is found by its filemap ID, which here is itself a file name.
        DJAppConfig app = DjHelper.readXml(DJAppConfig.class, open("appfiles/" + map.get("XQM_CFG_TW.xml")));
        assertEquals("syspage://A05", app.mTopMenu.mMenuCaption.findMenuCaptionItem("A05").mUrl);
        // The settings menu ID from the menu info must resolve to an existing top menu.
        assertNotNull(app.mTopMenu.findTopMenu(app.mTopMenu.mMenuInfo.mSettingMenuID));
        assertNotNull(app.mCustomGroup.mSidebar);
        // The first default URL of the symbol page must open page S01 with a query.
        assertTrue(app.mUIConfig.mDefaultUrl.mSymbolPage.mItems.get(0).mUrl.startsWith("syspage://S01?"));
        assertNotNull(app.mUIConfig.mDefaultSymbol.getDefaultSymbolItem());

        // The first spread must carry at least one rule.
        assertFalse(DjHelper.readXml(DJSpreadTable.class, open("appfiles/SPREAD")).mSpreadTable.mSpreads.get(0).mRules.isEmpty());
        assertNotNull(DjHelper.readXml(DJWebURLConfig.class, open("appfiles/WebURL")).mWebUrls);
        assertNotNull(DjHelper.readXml(DJSymbolWebData.class, open("appfiles/SymbolWebData_2020")).mItems);
        assertNotNull(DjHelper.readXml(DJReportTable.class, open("appfiles/REPORT")));
        // TabInfo is JSON read by Gson, unlike the XML files above.
        assertNotNull(GsonUtil.fromStream(open("appfiles/TabInfo"), TabInfo.class).mStockStrategy.Items.get(0).Types);
    }

    /** The theme, the field and title tables, the settings, UI/TA/chart configs and the home page. */
    @Test
    public void tablesAndConfigsParse() throws Exception {
        // The holder is initialized before any of the readers below runs.
        AppContextHolder.initialize(context());
        assertNotNull(GsonUtil.fromJson(text("appfiles/theme.json"), ThemeManager.class));
        FieldTableLoader.load(open("appfiles/fieldtable.json"));
        TitleTableManager.fromStream(open("appfiles/titletable.json"));
        // The first logout-time choice has a period of 0.
        assertEquals(0, SettingsConfig.fromStream(open("appfiles/setting_config.json")).getLogoutTimeItems().get(0).timePeriod);
        // This line and the three below assert nothing: they fail only if parsing throws.
        UIConfig.fromJson4(text("appfiles/XQM.uiconfig.json"));
        UiConfig2.parse(text("appfiles/ta_v2.json"));
        UiConfig.parse(text("appfiles/chart_v2.json"));
        UiConfigDuplicate.parse(text("appfiles/chart_odd.json"));

        // The home page file sits at the asset root, not under appfiles.
        WidgetConfig home = GsonUtil.fromStream(open("HomePageInfo.json"), WidgetConfig.class);
        assertNotNull(home.pageSetting.widgetList.list);
        assertNotNull(home.pageSetting.homeList.display);
        assertTrue(home.pageModes.length > 0);
    }
}
