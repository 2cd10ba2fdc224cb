package com.garnebex.djcore.data.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherData {
    private static final Logger logger = LoggerFactory.getLogger(LauncherData.class);

    public static final String FALSE = "0";
    public static final String TRUE = "1";

    private static final double _VERSION = 1;

    public static final String MY_FAVORITE_FILE_NAME = PreferenceKey.LAUNCHER_DATA_FAV_APP.getKey();

    @Since(_VERSION)
    @SerializedName("Logo")
    public String logo;

    @Since(_VERSION)
    @SerializedName("LoginWarning")
    public String loginWarning;

    @Since(_VERSION)
    @SerializedName("AdsSetting")
    public AdsSetting webPageAdsSetting;    //網頁廣告

    @Since(_VERSION)
    @SerializedName("AppShortcut")
    public LauncherMenu2 appShortcut;   //圖示捷徑

    @Since(_VERSION)
    @SerializedName("AppFunction")
    public ArrayList<LauncherMenu> appFunction;

    @Since(_VERSION)
    @SerializedName("AppStore")
    public LauncherMenu2 appStore;   //服務區

    @Since(_VERSION)
    @SerializedName("IsSupportSidebar")
    public String isSupportSidebar; //是否啟用側邊欄

    @Since(_VERSION)
    @SerializedName("AlertActionURL")
    public String alertActionURL; //後台推播點擊後開啟連結

    @Since(_VERSION)
    @SerializedName("IsSupportAppStore")
    public String isSupportAppStore;

    @Since(_VERSION)
    @SerializedName("AppShortcutGroups")
    public List<ShortcutGroup> appShortcutGroups;

    /**我的最愛 - 會從preference讀取還原上次狀態*/
    public transient MyFavoriteList myFavorite;


    //region [protected members]
    protected HashMap<String, LauncherMenu> appFunctionMap; //Auto rebuilt

    /**
     * Exchange list from the last applyExchFilter call; restoreFavorites reuses it so favorites
     * are filtered the same way as the other areas.
     */
    protected String[] mExchList;
    /**
     * While true, filterByExch keeps every non-null item and matchesExch is never consulted.
     */
    private boolean passExchCheck = true;
    //endregion


    //region [ctor]

    public LauncherData() {
        this.logo = "";
        this.loginWarning = "";
        this.webPageAdsSetting = null;
        this.appShortcut = new LauncherMenu2();
        this.appFunction = new ArrayList<>();
        this.appStore = new LauncherMenu2();
        this.isSupportSidebar = FALSE;
        this.alertActionURL = "";
        this.isSupportAppStore = TRUE;
        this.appShortcutGroups = new ArrayList<>();

        this.myFavorite = new MyFavoriteList();
        this.appFunctionMap = null;

        this.mExchList = null;
    }
    //endregion

    //region [] function
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Shallow copy: menus, lists and ad settings are shared with this instance, and only
     * myFavorite is duplicated. isSupportAppStore, appFunctionMap and mExchList are not copied and
     * keep their constructor defaults.
     */
    public LauncherData copy() {
        LauncherData retval = new LauncherData();

        retval.logo = this.logo;
        retval.loginWarning = this.loginWarning;
        retval.webPageAdsSetting = this.webPageAdsSetting;
        retval.appShortcut = this.appShortcut;
        retval.appFunction = this.appFunction;
        retval.appStore = this.appStore;
        retval.isSupportSidebar = this.isSupportSidebar;
        retval.alertActionURL = this.alertActionURL;
        if(myFavorite!=null) retval.myFavorite = this.myFavorite.duplicate();
        retval.appShortcutGroups = this.appShortcutGroups;
        return retval;
    }

    public boolean hasWebPageAds() {
        if (webPageAdsSetting == null) return false;
        if (webPageAdsSetting.webviewUrl != null && !webPageAdsSetting.webviewUrl.isEmpty()) return true;
        return (webPageAdsSetting.pageAdsList != null && webPageAdsSetting.pageAdsList.size() > 0);
    }

    public boolean hasAppStoreItems() {
        // Assumes appStore is non-null; the constructor sets it, but JSON that gives null for
        // "AppStore" would throw here.
        return (appStore.menuItems.size() > 0);
    }
    public boolean isAppStoreSupported() {
        // Exact match against "1"; a null value from JSON throws.
        return isSupportAppStore.equals(TRUE);
    }

    /**
     * refresh internal menu-item lookup Map.
     */
    public void refreshMenus() {
        appShortcut.rebuildItemMap();
        appStore.rebuildItemMap();
        appFunctionMap = new HashMap<>();
        for (LauncherMenu menu : appFunction) {
            menu.indexMenuItems();
            appFunctionMap.put(menu.id, menu);
        }

        if (appShortcutGroups != null && appShortcutGroups.size() > 0) { //check if groups exist
            String[] reorderedKeys;
            // A LinkedHashSet drops duplicate keys and keeps the order they were first listed in,
            // so the resulting shortcut order follows group order.
            HashSet<String> keys = new LinkedHashSet<>(appShortcut.menuItems.size());

            String[] entries;
            //set new appShortcut sequence by appShortcutGroup
            for (ShortcutGroup shortcutGroup : appShortcutGroups) {
                // Items is a comma-separated key list, e.g. "a, b,,c" gives keys a, b and c; blank
                // entries are skipped.
                entries = shortcutGroup.items.split(",");
                for (String key : entries) {
                    if (key == null || "".equals(key.trim())) continue;
                    keys.add(key.trim());
                } //for (key)
            } //for (groupItem)
            reorderedKeys = keys.toArray(new String[keys.size()]);
            // Shortcuts whose keys appear in no group are dropped if at least one key matched.
            reorderShortcuts(reorderedKeys);

        } //if (groupItem)

        //Note: the order of following invocation is important!
        reloadFavorites();  //index menu-items (as &my_favorites)
    }

    /**
     * search all possible LauncherMenu objects for matching MenuItem with given key.
     *
     * @param key Specifies the menuItem-key to search.
     * @return The matched MenuItem, or null.
     * <p>
     * cross-menu search priority:
     * 1. appShortcut
     * 2. appStore
     * 3. appFunction
     * </p>
     */
    public MenuItem2 findMenuItem(String key) {
        MenuItem2 retval;
        retval = appShortcut.findMenuItem(key);
        if (retval != null) return retval;
        retval = appStore.findMenuItem(key);
        if (retval != null) return retval;
        for (LauncherMenu menu : appFunction) {
            retval = menu.findMenuItem(key);
            if (retval == null) continue;
            return retval;
        }
        return null;
    }

    /**
     * Parses first, then applies the exchange filter stored by the last applyExchFilter; a null
     * list keeps every item.
     */
    public void restoreFavorites(String json) {
        parseFavorites(json);
        applyFavoritesExchFilter();
    }

    /**
     * Formats the time as "yyyyMMdd HH:mm:ss", e.g. 20240102 13:05:09, and always writes the
     * result to preferences.
     */
    public String serializeFavoritesAt(Date saveTime) {
        return serializeFavoritesAtSaving(saveTime, true);
    }
    public String serializeFavoritesAtSaving(Date saveTime, boolean saveDatabase) {
        String retval;
        retval = null;
        if (saveTime != null) {
            DateFormat dateFormat = DateUtils.getFormat("yyyyMMdd HH:mm:ss");
            retval = dateFormat.format(saveTime);
        } //endif
        retval = serializeFavorites(retval, saveDatabase);
        return retval;
    }
    public String serializeFavorites(String saveTime, boolean saveToDatabase) {
        String retval;
        Gson gson;
        GsonBuilder builder;

        // A null or empty saveTime leaves the previous lastUpdated value unchanged.
        if (!DjHelper.isNullOrEmpty(saveTime)) myFavorite.lastUpdated = saveTime;

        builder = new GsonBuilder();
        builder.setVersion(_VERSION);
        // The adapter serializes the myFavorite passed here, not the object handed to toJson, so
        // the two must be the same instance.
        builder.registerTypeAdapter(MyFavoriteList.class, new MyFavoriteList.FavoriteListAdapter(this, myFavorite));
        gson = builder.create();

        retval = gson.toJson(myFavorite);
        if (saveToDatabase) saveFavoritesPref(retval);
        return retval;
    }

    /**
     * Reset internal-caches and reload favorite from Preference.
     */
    public void reloadFavorites() {
        // Starts from an empty list, so a missing preference or a parse failure leaves no
        // favorites.
        myFavorite = new MyFavoriteList();
        String favoritesJson = loadFavoritesPref();
        if (favoritesJson != null) parseFavorites(favoritesJson);
    }

    /**
     * submit FavoritesJsonString to Preference Storage.
     * <p>
     * 儲存家我的最愛Json到preference, 正常只應該被呼叫一個地方:
     * LauncherData#serializeFavorites(String,boolean)
     * </p>
     *
     * @param favoritesJson the MyFavoriteList Json string.
     */
    protected void saveFavoritesPref(String favoritesJson) {
        String key;
        key = getFavoritesPrefValue();
        // Nothing is saved when no per-user key could be obtained.
        if (!"".equals(key)) AppContextHolder.getAppSetting().putString(key, favoritesJson, false);
    }

    /**
     * obtain the most-recent FavoritesJsonString.
     * <p>
     * obtain string from Preference Storage.<br>
     * 從preference取得家我的最愛Json, 正常只應該有一個地方會呼叫:
     * reloadFavorites()
     * </p>
     *
     * @return The latest MyFavoriteList Json string, or null.
     */
    protected String loadFavoritesPref() {
        String key;
        key = getFavoritesPrefValue();
        return "".equals(key) ? null : AppContextHolder.getAppSetting().getString(key, false);
    }

    /**
     * provide the preference-key for storing user favorites.
     *
     * @return The user-favorite key string, or "" if it could not be obtained.
     */
    private String getFavoritesPrefValue() {
        String retval;
        retval = "";

        AppPreferences appPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        retval = appPref.getUserKeyFor(MY_FAVORITE_FILE_NAME);
        // getUserKeyFor returning the bare name means no user-specific key was produced; ""
        // signals this to the callers.
        if (MY_FAVORITE_FILE_NAME.equals(retval)) retval = ""; //obtaining-key failed!
        return retval;
    }

    /**
     * [util] deserialize and regenerate MyFavoriteList-objects.
     * @param favoritesJson the MyFavoriteList-object as Json.
     */
    protected void parseFavorites(String favoritesJson) {
        Gson gson;
        GsonBuilder builder;
        try {
            builder = new GsonBuilder();
            builder.setVersion(_VERSION);
            // The adapter captures the current myFavorite, but deserialization builds a new list
            // and does not read it.
            builder.registerTypeAdapter(MyFavoriteList.class, new MyFavoriteList.FavoriteListAdapter(this, myFavorite));
            gson = builder.create();

            // fromJson returns null for empty input, which is handled below.
            myFavorite = gson.fromJson(favoritesJson, MyFavoriteList.class);
        } catch (Exception ex) {
            // Any parse error leaves myFavorite as it was before the call, or replaced by an empty
            // list if it was null.
            logger.error("{}", ex);
        } //Try~

        //ensure NOT null!
        if (myFavorite == null) myFavorite = new MyFavoriteList();

    } //parseFavorites(favoritesJson)


    /**
     * search MenuItem through all possible LauncherMenu objects with appropriate key.
     *
     * @param area The object-area to search.
     * @param key  Specifies the menuItem-key to search.
     * @return The matched MenuItem, or null.
     */
    public MenuItem2 findMenuItemIn(LauncherArea area, String key) {
        MenuItem2 retval = null;
        switch (area) {
            case APP_SHORTUCT:
                retval = appShortcut.findMenuItem(key);
                break;
            case APP_FUNCTION:
                // Stops at the first appFunction menu containing the key; later menus are not
                // searched.
                for (LauncherMenu menu : appFunction) {
                    retval = menu.findMenuItem(key);
                    if (retval != null) break;
                }
                break;
            case APP_STORE:
                retval = appStore.findMenuItem(key);
                break;
            case MY_FAVORITE:
                retval = myFavorite.findMenuItem(key);
                break;
            default:
                break;
        }
        return retval;
    }

    /**
     * obtain the menuItem list specified by area.
     *
     * @param area the specific launcher-area to retrieve.
     * @return The menuItem-list.
     */
    public LinkedList<MenuItem2> listMenuItems(LauncherArea area) {
        switch (area) {
            case APP_SHORTUCT:
                return appShortcut.getMenuItems();
            case APP_FUNCTION:
                // A fresh empty list, so edits made by callers never reach appFunction.
                return new LinkedList<>(); //modifying APP_FUNCTION is NOT allowed
            case APP_STORE:
                return appStore.getMenuItems();
            case MY_FAVORITE:
                return myFavorite.getMenuItems();
            default:
                // BOOKMARK, HOST_APP and None return null; callers must check for it.
                return null;
        } //switch (area)
    } //listMenuItems(area)

    /**
     * store given menuItem to designated area at given location.
     *
     * @param area     the destination area.
     * @param menuItem The item to store.
     * @param position where to store.
     */
    public void addMenuItem(LauncherArea area, MenuItem2 menuItem, int position) {
        switch (area) {
            case APP_SHORTUCT:
                // APP_FUNCTION and the other unlisted areas are ignored here.
                appShortcut.addMenuItem(menuItem, position);
                break;
            case APP_STORE:
                appStore.addMenuItem(menuItem, position);
                break;
            case MY_FAVORITE:
                myFavorite.addMenuItem(menuItem, position);
                break;
            default:
                break;
        }
    } //addMenuItem(area, menuItem)

    /**
     * remove given menuItem from the target area.
     *
     * @param area    Specifies the target area.
     * @param itemKey The key of target menuItem.
     * @return MenuItem object removed from launcherData. (might be null!)
     */
    public MenuItem2 removeMenuItem(LauncherArea area, String itemKey) {
        MenuItem2 retval = null;
        switch (area) {
            case APP_SHORTUCT:
                retval = appShortcut.removeMenuItem(itemKey);
                break;
            case APP_STORE:
                retval = appStore.removeMenuItem(itemKey);
                break;
            case MY_FAVORITE:
                retval = myFavorite.removeMenuItem(itemKey);
                break;
            default:
                break;
        }
        return retval;
    }

    /**
     * This is a simple linear-list reordering algorithm.
     *
     * @param sourceList Specifies the list which will be ordered.
     * @param fromIdx    the index to move-from.
     * @param toIdx      the target index to move-to.
     */
    public static void moveMenuItem(LinkedList<MenuItem2> sourceList, int fromIdx, int toIdx) {
        // Moves one element by shifting everything between the two indexes, e.g. [A,B,C,D] with
        // from 0 and to 2 gives [B,C,A,D]. Indexes out of range throw IndexOutOfBoundsException.
        if (sourceList == null) return;
        if (fromIdx == toIdx) return;
        MenuItem2 tempRef = sourceList.get(fromIdx);
        if (fromIdx < toIdx) {
            while (fromIdx < toIdx) {
                sourceList.set(fromIdx, sourceList.get(fromIdx + 1));
                fromIdx++;
            }
            sourceList.set(toIdx, tempRef);
        } else //if(fromIdx<toIdx)
        {
            while (fromIdx > toIdx) {
                sourceList.set(fromIdx, sourceList.get(fromIdx - 1));
                fromIdx--;
            }
            sourceList.set(toIdx, tempRef);
        } //endif (fromIdx<toIdx)
    } //moveMenuItem(sourceList, fromIdx, toIdx)
    //endregion

    //region [public]

    /**
     * sweep exchList from user-interested-exchanges.
     *
     * @param exchList the user-selected-exchanges.
     */
    public void applyExchFilter(String[] exchList) {
        mExchList = exchList;
        // Replaces the lists with filtered copies, so the maps must be rebuilt right after or
        // lookups would return removed items.
        appShortcut.menuItems = filterByExch(exchList, appShortcut.menuItems);
        appShortcut.rebuildItemMap();
        appStore.menuItems = filterByExch(exchList, appStore.menuItems);
        appStore.rebuildItemMap();

        applyFavoritesExchFilter();
    }

    private void applyFavoritesExchFilter() {

        if (myFavorite != null) {
            myFavorite.menuItems = filterByExch(mExchList, myFavorite.menuItems);
            myFavorite.rebuildItemMap();
        }

    }

    /**
     * 依交易所篩過目前有的選單
     *
     * @param exchList  設定的交易所
     * @param menuItems 要篩檢的選單
     * @return 篩檢過的結果
     */
    private LinkedList<MenuItem2> filterByExch(String[] exchList, LinkedList<MenuItem2> menuItems) {
        LinkedList<MenuItem2> retval = new LinkedList<>();

        // Null entries are always dropped, even while passExchCheck is true.
        for (MenuItem2 menuItem : menuItems) {
            if (menuItem == null) continue;
            // passExchCheck keeps every non-null item regardless of its exchanges
            if (passExchCheck || menuItem.matchesExch(exchList))
                retval.add(menuItem);
        }

        return retval;
    }

    /**
     * reorder shortcut-menuItems from itemKeys.
     *
     * @param itemKeys Specifies the keys to search.
     */
    private void reorderShortcuts(String... itemKeys) {
        // Keys that are not found are skipped; if none match, the current order stays as it is.
        if (itemKeys == null || itemKeys.length <= 0) return;
        LinkedList<MenuItem2> retval = new LinkedList<>();
        MenuItem2 tempItem;
        // 依照原有key value table, 提取menuItem
        for (String key : itemKeys) {
            tempItem = appShortcut.findMenuItem(key.trim());
            if (tempItem != null) retval.add(tempItem);
        }
        // 若取得keys重新排成的結果有大於0, 則覆蓋原先的Shortcut menu list
        if (retval.size() > 0) {
            appShortcut.menuItems = retval;
            appShortcut.rebuildItemMap();
        }
    } // reorderShortcuts

    //endregion

    //region [defined-types]

    public enum LauncherArea implements NamedItem {
        /**
         * Constant order differs from the value order: APP_STORE is "1" and APP_FUNCTION is "2".
         * The values are what gets persisted in MenuItem2.type.
         */
        None(""), APP_SHORTUCT("0"), APP_FUNCTION("2"), APP_STORE("1"), BOOKMARK("3"), HOST_APP("4"), MY_FAVORITE("99");
        static NamedMap<LauncherArea> BY_VALUE_MAP = new NamedMap<>(LauncherArea.values());
        private String mValue = "";

        LauncherArea(String value) {
            mValue = value;
        }

        @Override
        public String getName() {
            return mValue;
        }

        public static LauncherArea fromValue(String name) {
            LauncherArea retval = BY_VALUE_MAP.get(name);
            // Unknown or null values map to None instead of null.
            return retval == null ? None : retval;
        }
    }

    //endregion
}
