/*
 * Keeps one shared instance that builds the ordered indicator lists for the main chart and the sub
 * chart of a technical-analysis settings view, and keeps the user's favorite indicators in step
 * with storage. Favorites come from the FavIndicatorManager accessor and are pushed into the
 * FavIndicatorManager2 mapping, which also holds the ID mapping table loaded from app resources.
 * Adding or removing an indicator edits the mapping and then writes the whole favorite list back.
 * refreshIndicators drives a rebuild: it loads the mapping, pushes favorites in, builds the cached
 * support lists from UIConfig, then rebuilds both chart lists and the UI info lists that the
 * positional getters read. setContext must be called before the first refresh or message box, and
 * the chart config setters before the first refresh, because the support lists and default UI info
 * read those maps and are then cached.
 */
package com.garnebex.djchartmode.ta.param;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;

import com.garnebex.resources.AppResources;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.ScriptRef;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TAParamManager {

    private static final Logger logger = LoggerFactory.getLogger(TAParamManager.class);

    /**
     * Created eagerly when the class loads, so the constructor's UIConfig lookup in
     * loadMaxFavoriteLimit runs at that moment, and AppObjectStore must already return a UIConfig
     * then or the lookup dereferences null.
     */
    private static TAParamManager mInstance = new TAParamManager();
    private FavIndicatorManager mFavIndicatorAccessor = new FavIndicatorManager(this);
    private Context mContext = null;
    private FavIndicatorManager2 mTAIndicatorMapping = null;

    /**
     * Raw MID tables from UIConfig, fetched lazily by the support-list builders only while they
     * are still empty.
     */
    private SparseArray<Integer> mMainChartItems = new SparseArray<>();
    private SparseArray<Integer> mSubChartItems = new SparseArray<>();
    /**
     * These eight maps hold the chart configuration passed to setMainChartConfig and
     * setSubChartConfig. Each is keyed by position, the same index used for the UIConfig MID
     * tables.
     */
    protected SparseArray<String> mMainChartListItemMap;
    protected SparseArray<Integer> mMainChartSubPageFlag;
    protected SparseArray<String[]> mMainChartSubPageItem;
    protected SparseArray<Integer> mMainChartListMidItemMap;
    protected SparseArray<String> mSubChartListItemMap;
    protected SparseArray<Integer> mSubChartSubPageFlag;
    protected SparseArray<String[]> mSubChartSubPageItem;
    protected SparseArray<Integer> mSubChartListMidItemMap;

    /**
     * Support lists are built once from the UIConfig tables and then reused by every later
     * refresh.
     */
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> mMainSupportList = new ArrayList<>();
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> mSubSupportList = new ArrayList<>();
    /**
     * Default UI info lists are filled once from config. The current lists are rebuilt on every
     * chart-list build and run parallel to the chart indicator lists.
     */
    private ArrayList<FavIndicatorManager2.IndicatorUIInfo> mDefaultMainChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager2.IndicatorUIInfo> mCurrMainChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager2.IndicatorUIInfo> mDefaultSubChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager2.IndicatorUIInfo> mCurrSubChartIndicatorUIInfoList = new ArrayList<>();
    /**
     * These two lists are returned directly to callers of the chart-list getters and are cleared
     * and refilled on the next call, so a held reference changes contents.
     */
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> mMainChartIndicatorList = new ArrayList<>();
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> mSubChartIndicatorList = new ArrayList<>();
    private TAParamView mActiveSettingView = null;
    /**
     * Field initializers run before the constructor body, so this value is already set when
     * loadMaxFavoriteLimit reads it as the fallback.
     */
    private int DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT = 20;
    private MessageBox mMsgBox = null;
    private ExceedLimitListener mExceedLimitMsgBoxListener = null;
    /**
     * Set only by loadMaxFavoriteLimit; the field default of 0 is always replaced in the
     * constructor.
     */
    private int mMaxLimitFavoriteIndicatorCount = 0;

    public static TAParamManager getInstance() {
        return mInstance;
    }

    public TAParamManager() {
        mContext = null;
        mTAIndicatorMapping = new FavIndicatorManager2();
        mMainChartListItemMap = new SparseArray<>();
        mMainChartSubPageFlag = new SparseArray<>();
        mMainChartSubPageItem = new SparseArray<>();
        mMainChartListMidItemMap = new SparseArray<>();
        mSubChartListItemMap = new SparseArray<>();
        mSubChartSubPageFlag = new SparseArray<>();
        mSubChartSubPageItem = new SparseArray<>();
        mSubChartListMidItemMap = new SparseArray<>();
        // Reads the favorite limit from UIConfig right away, so the limit is fixed for the life of
        // the instance.
        loadMaxFavoriteLimit();

    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setFavoriteDataSource(DataManager svc) {
        mFavIndicatorAccessor.setSymbolService(svc);
    }

    public boolean isFavoriteLoaded() {
        // Forwards to the accessor's check of whether symbol data is present.
        return mFavIndicatorAccessor.hasSymbolData();
    }

    public boolean reloadFavorites() {
        mFavIndicatorAccessor.loadFavIndicators();
        // Always returns true; a failed load inside the accessor does not show up here.
        return true;
    }

    // Apply favorite list.
    public boolean applyFavoriteList(ArrayList<ScriptRef> items) {

        // A null list is treated as nothing to save and still reports success.
        if (items == null) {
            return true;
        }

        mFavIndicatorAccessor.saveFavIndicators(items);

        return true;
    }

    public ArrayList<FavIndicatorManager2.MappedIndicatorItem> getMainChartIndicators() {
        // The shared result list is emptied first so repeated calls never accumulate entries.
        mMainChartIndicatorList.clear();

        // Favorites that pass isSpecialRange go first, ahead of every entry taken from the support
        // list.
        ArrayList<FavIndicatorManager2.MappedIndicatorItem> mainUserDefinedList = getEnabledIndicators(true);

        mMainChartIndicatorList.addAll(mainUserDefinedList);
        int supListCount = mMainSupportList.size();
        for (int i = 0; i < supListCount; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = mMainSupportList.get(i);
            // Placeholder and group entries are copied only when their MID is exactly the matching
            // type constant. Other entries that report these kinds are dropped.
            if (item.isUiNotSelect()) {
                if (FavIndicatorManager2.MappedIndicatorItem.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                    FavIndicatorManager2.MappedIndicatorItem newItem = new FavIndicatorManager2.MappedIndicatorItem();
                    newItem.copyFrom(item);
                    mMainChartIndicatorList.add(newItem);
                }
            } else if (item.isUiGroupItem()) {
                if (FavIndicatorManager2.MappedIndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                    FavIndicatorManager2.MappedIndicatorItem newItem = new FavIndicatorManager2.MappedIndicatorItem();
                    newItem.copyFrom(item);
                    mMainChartIndicatorList.add(newItem);
                }
            } else if (item.isSpecialRange()) {
                // A support entry whose MID already appears among the favorites is skipped, so
                // each indicator is listed once, at its favorite position.
                boolean keepProcessing = !containsIndicator(item, mainUserDefinedList);
                if (keepProcessing) {
                    mMainChartIndicatorList.add(new FavIndicatorManager2.MappedIndicatorItem(item));
                }
            }

        }

        // Trailing and back-to-back group headers left by the filtering above are pruned before UI
        // info is attached.
        removeRedundantGroupItems(mMainChartIndicatorList);

        // Rebuilds the parallel UI info list that the getMainChart* getters read, index for index.
        updateMainUiInfo();

        return mMainChartIndicatorList;
    }


    public ArrayList<FavIndicatorManager2.MappedIndicatorItem> getSubChartIndicators() {
        mSubChartIndicatorList.clear();
        ArrayList<FavIndicatorManager2.MappedIndicatorItem> subUserDefinedList = getEnabledIndicators(false);
        // Tracks whether the favorites have been placed yet, so they are inserted after the first
        // qualifying group header only.
        boolean userItemsInserted = false;

        int supListCount = mSubSupportList.size();
        for (int i = 0; i < supListCount; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = mSubSupportList.get(i);
            if (item.isUiNotSelect()) {
                if (FavIndicatorManager2.MappedIndicatorItem.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                    FavIndicatorManager2.MappedIndicatorItem newItem = new FavIndicatorManager2.MappedIndicatorItem();
                    newItem.copyFrom(item);
                    mSubChartIndicatorList.add(newItem);
                }
            } else if (item.isUiGroupItem()) {
                if (FavIndicatorManager2.MappedIndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                    FavIndicatorManager2.MappedIndicatorItem newItem = new FavIndicatorManager2.MappedIndicatorItem();
                    newItem.copyFrom(item);
                    mSubChartIndicatorList.add(newItem);

                    // Insert user-defined items right after the first group item.
                    if (!userItemsInserted) {
                        // If no entry in the support list is a group item with the exact group
                        // MID, this line never runs and favorites are left out of the sub chart
                        // list.
                        mSubChartIndicatorList.addAll(subUserDefinedList);
                        userItemsInserted = true;
                    }
                }
            } else if (item.isCustomType()) {
                // Uses isCustomType here, not isSpecialRange as the main chart does, matching the
                // filter that getEnabledIndicators applies for the sub chart.
                boolean keepProcessing = !containsIndicator(item, subUserDefinedList);
                if (keepProcessing) {
                    mSubChartIndicatorList.add(new FavIndicatorManager2.MappedIndicatorItem(item));
                }
            }

        }

        removeRedundantGroupItems(mSubChartIndicatorList);

        updateSubUiInfo();

        return mSubChartIndicatorList;
    }


    /**
     * Prunes group headers in place, walking from the end so that removals do not shift indexes
     * not yet visited. Example: [G1, A, G2, G3] loses G3 as the last item, then G2 as the new last
     * item, and keeps G1 because A follows it, giving [G1, A]. [G1, G2, A] loses G1 because G2
     * follows it, giving [G2, A]. Always returns true.
     */
    private boolean removeRedundantGroupItems(ArrayList<FavIndicatorManager2.MappedIndicatorItem> itemList) {
        int itemListSize = itemList.size();
        int processIndex = itemListSize - 1;
        while (processIndex >= 0) {
            FavIndicatorManager2.MappedIndicatorItem item = itemList.get(processIndex);
            if (FavIndicatorManager.IndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                if (processIndex == itemListSize - 1) {
                    // Remove the last item if it is a group item.
                    itemList.remove(processIndex);
                    // Shrinking the tracked size lets the group item before this one be tested as
                    // the new last item.
                    itemListSize--;
                } else if (processIndex < itemListSize - 1) {
                    // This branch keeps the later header of each run of adjacent headers, so one
                    // header survives directly before the next non-group item.
                    FavIndicatorManager2.MappedIndicatorItem nextItem = itemList.get(processIndex + 1);
                    if (FavIndicatorManager.IndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == nextItem.mMID) {
                        // Remove current item if the next one is also a group item.
                        itemList.remove(processIndex);
                        itemListSize--;
                    }
                }
            }
            processIndex--;
        }

        return true;
    }

    public FavIndicatorManager2.MappedIndicatorItem getIndicator(int id) {
        return mTAIndicatorMapping.findMappingById(id);
    }

    public boolean isIndicatorSelected(int favId) {

        return mTAIndicatorMapping.containsFavMid(favId);
    }

    public int getFavoriteCount() {

        return mTAIndicatorMapping.getFavCount();
    }


    /**
     * Re-adding an indicator that is already selected is always allowed; a new one needs free
     * room. Example: limit 20 with 20 favorites gives true only if favId is already selected, and
     * with 19 favorites it gives true.
     */
    public boolean canAddIndicator(int favId) {

        boolean containsIndicator = isIndicatorSelected(favId);
        int favCount = getFavoriteCount();
        int maxCount = getMaxFavoriteCount();

        boolean canAdd = containsIndicator || (maxCount > favCount);

        return canAdd;
    }

    public int getMaxFavoriteCount() {

        return mMaxLimitFavoriteIndicatorCount;
    }

    public boolean addIndicator(int id) {
        // The mapping entry for the ID is added to the converted favorites. The full list, not
        // only the new item, is then converted and saved. Returns true in every case.
        mTAIndicatorMapping.addConvertedItem(mTAIndicatorMapping.findMappingById(id));

        // Store favorite list.
        ArrayList<ScriptRef> favIndicatorItems = toFavoriteItems(mTAIndicatorMapping.getConvertedFavItems());
        applyFavoriteList(favIndicatorItems);
        favIndicatorItems.clear();

        return true;
    }


    public boolean removeIndicator(int id) {
        // Mirrors addIndicator: the entry is removed from the mapping, then the remaining full
        // list is saved.
        mTAIndicatorMapping.removeConvertedItem(mTAIndicatorMapping.findMappingById(id));

        // Store favorite list.
        ArrayList<ScriptRef> favIndicatorItems = toFavoriteItems(mTAIndicatorMapping.getConvertedFavItems());
        applyFavoriteList(favIndicatorItems);
        favIndicatorItems.clear();

        return true;
    }

    /**
     * Each item's MID is mapped back through the mapping table to its mID, which is written as a
     * decimal string. Every MID must have a mapping entry, or the lookup returns no item to read.
     * A null group ID or script GUID is stored as an empty string.
     */
    public ArrayList<ScriptRef> toFavoriteItems(ArrayList<FavIndicatorManager2.MappedIndicatorItem> mappedItems) {
        ArrayList<ScriptRef> favItems = new ArrayList<>();
        int count = mappedItems.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = mappedItems.get(i);
            int convertedId = getIndicator(item.mMID).mID;
            String indicatorGroup = (item.mXSIndGroupID == null ? "" : item.mXSIndGroupID);
            String xsScriptGUID = (item.mXSScriptGUID == null ? "" : item.mXSScriptGUID);
            favItems.add(new ScriptRef("" + convertedId, indicatorGroup, xsScriptGUID));
        }

        return favItems;
    }

    /**
     * The steps below run in a fixed order: the mapping table must exist before favorites are
     * converted, and the support lists must exist before the chart lists are merged from them.
     */
    public void refreshIndicators(boolean reloadFavorite) {

        // Load indicator mapping.
        loadIndicatorMapping();


        // Reload favorites if reloadFavorite is true.
        if (reloadFavorite) {
            reloadFavorites();
        }

        // Favorites from the accessor are handed to the mapping, which converts them into the
        // items used by getEnabledIndicators and getSelectedIndicators.
        ArrayList<FavIndicatorManager.IndicatorItem> favIndicatorList = mFavIndicatorAccessor.getFavIndicatorList();
        mTAIndicatorMapping.setFavIndicators(favIndicatorList);
        favIndicatorList.clear();

        // Build main and sub chart list
        {
            // Build main support list.
            buildMainSupportList();
            // Get main chart indicators id list.
            getMainChartIndicators();
        }

        {
            // Build sub support list.
            buildSubSupportList();
            // Get sub chart indicators id list.
            getSubChartIndicators();
        }

    }

    /**
     * Hands the new list to the accessor's fillIndicatorList. Unlike applyFavoriteList, this does
     * not call saveFavIndicators.
     */
    public void saveFavoriteList(ArrayList<ScriptRef> newFavList) {

        mFavIndicatorAccessor.fillIndicatorList(newFavList);

        return;
    }

    /**
     * The eight getters from here on key their results by position in the current UI info list, so
     * they reflect the most recent chart-list build and are empty before the first one.
     */
    public SparseArray<String> getMainChartNames() {
        SparseArray<String> names = new SparseArray<>();
        int count = mCurrMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            names.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mIndicatorName);
        }

        return names;
    }

    public SparseArray<Integer> getMainChartSubPageFlags() {
        SparseArray<Integer> flags = new SparseArray<>();
        int count = mCurrMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            flags.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mSubPageFlag);
        }

        return flags;
    }

    public SparseArray<String[]> getMainChartSubPageItems() {
        SparseArray<String[]> subItems = new SparseArray<>();
        int count = mCurrMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            subItems.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mSubPageItem);
        }

        return subItems;
    }

    public SparseArray<Integer> getMainChartMids() {
        SparseArray<Integer> mids = new SparseArray<>();
        int count = mCurrMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            mids.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mMID);
        }

        return mids;
    }

    public SparseArray<String> getSubChartNames() {
        SparseArray<String> names = new SparseArray<>();
        int count = mCurrSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            names.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mIndicatorName);
        }

        return names;
    }

    public SparseArray<Integer> getSubChartSubPageFlags() {
        SparseArray<Integer> flags = new SparseArray<>();
        int count = mCurrSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            flags.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mSubPageFlag);
        }

        return flags;
    }

    public SparseArray<String[]> getSubChartSubPageItems() {
        SparseArray<String[]> subItems = new SparseArray<>();
        int count = mCurrSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            subItems.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mSubPageItem);
        }

        return subItems;
    }

    public SparseArray<Integer> getSubChartMids() {
        SparseArray<Integer> mids = new SparseArray<>();
        int count = mCurrSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            mids.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mMID);
        }

        return mids;
    }

    /**
     * Replaces all four main chart maps, then builds the default UI info. The defaults are built
     * only once, so a later call changes the maps but leaves the default list from the first call.
     */
    public void setMainChartConfig(SparseArray<String> listItemMap, SparseArray<Integer> subPageFlag, SparseArray<String[]> subPageItem, SparseArray<Integer> listMidItemMap) {
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();
        // The maps are cleared and refilled rather than reassigned, so the field objects
        // themselves stay the same.
        DjHelper.putAll(mMainChartListItemMap, listItemMap);
        DjHelper.putAll(mMainChartSubPageFlag, subPageFlag);
        DjHelper.putAll(mMainChartSubPageItem, subPageItem);
        DjHelper.putAll(mMainChartListMidItemMap, listMidItemMap);
        initMainChartDefaults();
    }

    /**
     * Same as setMainChartConfig, for the sub chart maps and defaults.
     */
    public void setSubChartConfig(SparseArray<String> listItemMap, SparseArray<Integer> subPageFlag, SparseArray<String[]> subPageItem, SparseArray<Integer> listMidItemMap) {
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();
        DjHelper.putAll(mSubChartListItemMap, listItemMap);
        DjHelper.putAll(mSubChartSubPageFlag, subPageFlag);
        DjHelper.putAll(mSubChartSubPageItem, subPageItem);
        DjHelper.putAll(mSubChartListMidItemMap, listMidItemMap);
        initSubChartDefaults();

    }

    public void setActiveSettingView(TAParamView settingView) {
        mActiveSettingView = settingView;
    }

    /**
     * A no-op when no settings view is registered.
     */
    public void updateParamView(TAParamDs ds) {
        if (null != mActiveSettingView) {
            mActiveSettingView.setTAParamDS(ds);
        }
    }

    public void setLoadingVisible(boolean isVisible) {
        if (null != mActiveSettingView) {
            mActiveSettingView.showProgressBar(isVisible);
        }
    }

    /**
     * Favorites that are not XSScript items are rebuilt from the mapping entry for their MID, so
     * they carry the mapping table's current data. XSScript items are copied as stored, since
     * their data lives on the item itself.
     */
    public ArrayList<FavIndicatorManager2.MappedIndicatorItem> getSelectedIndicators() {

        ArrayList<FavIndicatorManager2.MappedIndicatorItem> newList = new ArrayList<>();
        ArrayList<FavIndicatorManager2.MappedIndicatorItem> favList = mTAIndicatorMapping.getConvertedFavItems();

        int count = favList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = favList.get(i);
            FavIndicatorManager2.MappedIndicatorItem newItem;
            if (item.mMID != FavIndicatorManager.IndicatorItem.INDICATOR_TYPE_XSScript) {
                FavIndicatorManager2.MappedIndicatorItem copyItem = mTAIndicatorMapping.findMappingById(item.mMID);
                newItem = new FavIndicatorManager2.MappedIndicatorItem(copyItem);
            } else {
                newItem = new FavIndicatorManager2.MappedIndicatorItem(item);
            }

            newList.add(newItem);
        }

        return newList;
    }

    public interface ExceedLimitListener {
        void onResult(MessageBox.DialogResult result, Object tag);
    }

    /**
     * The listener is kept in a field and called at most once, from the dialog callback, and then
     * cleared. mContext must already be set, since the dialog is built from it.
     */
    public void showExceedLimitMessage(ExceedLimitListener listener) {

        mExceedLimitMsgBoxListener = listener;
        if (null != mMsgBox) {
            // Only the field reference is dropped here; nothing is dismissed.
            mMsgBox = null;
        }

        String messageTitle = "";
        messageTitle = ThemeManager.getInstance().getUIText(AppResources.StringRes.app_name);

        String messageBody = "";
        messageBody = ThemeManager.getInstance().getUIText(AppResources.StringRes.exceed_max_fav_indicator_count);

        // A single-button OK dialog titled with the app name and carrying the exceed-limit
        // message, shown as soon as it is built.
        mMsgBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_OK)
                .setTitleWithSeparator(messageTitle, Gravity.CENTER, false)
                .setMessage(messageBody, Gravity.CENTER)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.StringRes.messageBoxConfirm)
                .buildAndShow();

        mMsgBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult dialogResult, Object passtoTag) {
                if (null != mExceedLimitMsgBoxListener) {
                    mExceedLimitMsgBoxListener.onResult(dialogResult, passtoTag);
                    // Clearing the listener makes a second dialog result go unreported.
                    mExceedLimitMsgBoxListener = null;
                }
            }
        });
    }

    /**
     * A no-op when no message box is showing; otherwise it dismisses the dialog and drops the
     * reference.
     */
    public void dismissMessageBox() {
        if (null != mMsgBox) {
            mMsgBox.getDialog().dismiss();
            mMsgBox = null;
        }

        logger.debug("Enter onRotate()");
    }

    /**
     * Runs its body only while the default list is empty. Entry i takes its MID from the UIConfig
     * code table at position i, and its name, flag and sub-page items from the config maps at key
     * i. Example: position 2 with MID 15 and flag 1 at key 2 gives info(15, 1, sub-page items at
     * key 2, name at key 2). A missing flag counts as 0 and gives null sub-page items.
     */
    private void initMainChartDefaults() {
        int mainChartCount = mDefaultMainChartIndicatorUIInfoList.size();
        if (mainChartCount > 0) {
            return;
        }

        // Fill default main chart indicator list.
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // The main chart reads the TA code table, the same source as buildMainSupportList, so
        // positions line up with the support list.
        SparseArray<Integer> defaultMidList = uiConfig.getTaParamCodes();
        int defaultMidListCount = defaultMidList.size();
        for (int i = 0; i < defaultMidListCount; i++) {
            int mid = defaultMidList.valueAt(i);
            boolean itemHasSubPage = (1 == mMainChartSubPageFlag.get(i, 0));
            FavIndicatorManager2.IndicatorUIInfo info;
            if (itemHasSubPage) {
                info = new FavIndicatorManager2.IndicatorUIInfo(mid, 1, mMainChartSubPageItem.get(i), mMainChartListItemMap.get(i));
            } else {
                info = new FavIndicatorManager2.IndicatorUIInfo(mid, 0, null, mMainChartListItemMap.get(i));
            }
            mDefaultMainChartIndicatorUIInfoList.add(info);
        }

        return;
    }

    /**
     * Same logic as initMainChartDefaults, but built from the TA order table and the sub chart
     * maps.
     */
    private void initSubChartDefaults() {
        int subChartCount = mDefaultSubChartIndicatorUIInfoList.size();
        if (subChartCount > 0) {
            return;
        }

        // Fill default sub chart indicator list.
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        SparseArray<Integer> defaultMidList = uiConfig.getTaParamOrders();
        int defaultMidListCount = defaultMidList.size();
        for (int i = 0; i < defaultMidListCount; i++) {
            int mid = defaultMidList.valueAt(i);
            boolean itemHasSubPage = (1 == mSubChartSubPageFlag.get(i, 0));
            FavIndicatorManager2.IndicatorUIInfo info;
            if (itemHasSubPage) {
                info = new FavIndicatorManager2.IndicatorUIInfo(mid, 1, mSubChartSubPageItem.get(i), mSubChartListItemMap.get(i));
            } else {
                info = new FavIndicatorManager2.IndicatorUIInfo(mid, 0, null, mSubChartListItemMap.get(i));
            }
            mDefaultSubChartIndicatorUIInfoList.add(info);
        }

    }

    /**
     * Returns the cached list once it has any entries. Positive MIDs are copied from their mapping
     * entries and skipped when the mapping has none. Zero or negative MIDs become placeholder
     * items named from the list item map at the same position.
     */
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> buildMainSupportList() {
        int supList = mMainSupportList.size();
        if (supList > 0) {
            return mMainSupportList;
        }

        if (0 == mMainChartItems.size()) {
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mMainChartItems = uiConfig.getTaParamCodes();
        }

        int count = mMainChartItems.size();
        // The loop index is kept even when entries are skipped, so names still come from the
        // config position and not from the output position.
        for (int i = 0; i < count; i++) {

            int mid = mMainChartItems.valueAt(i);
            FavIndicatorManager2.MappedIndicatorItem newItem;
            if (mid > 0) {
                FavIndicatorManager2.MappedIndicatorItem item = mTAIndicatorMapping.findMappingById(mid);
                if (item == null) {
                    continue;
                }
                newItem = new FavIndicatorManager2.MappedIndicatorItem(item);
            } else {
                // A placeholder has an mID of -1 and no group or script; its name is what lets
                // findMainUiInfo tell placeholders with the same MID apart.
                newItem = new FavIndicatorManager2.MappedIndicatorItem(mid, -1, null, null, mMainChartListItemMap.get(i));
            }
            mMainSupportList.add(newItem);
        }

        return mMainSupportList;
    }


    /**
     * Same as buildMainSupportList, but for the sub chart, using the TA order table and the sub
     * chart item names.
     */
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> buildSubSupportList() {
        int supList = mSubSupportList.size();
        if (supList > 0) {
            return mSubSupportList;
        }

        if (0 == mSubChartItems.size()) {
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mSubChartItems = uiConfig.getTaParamOrders();
        }

        int count = mSubChartItems.size();
        for (int i = 0; i < count; i++) {

            int mid = mSubChartItems.valueAt(i);
            FavIndicatorManager2.MappedIndicatorItem newItem;
            if (mid > 0) {
                FavIndicatorManager2.MappedIndicatorItem item = mTAIndicatorMapping.findMappingById(mid);
                if (item == null) {
                    continue;
                }
                newItem = new FavIndicatorManager2.MappedIndicatorItem(item);
            } else {
                newItem = new FavIndicatorManager2.MappedIndicatorItem(mid, -1, null, null, mSubChartListItemMap.get(i));
            }
            mSubSupportList.add(newItem);
        }

        return mSubSupportList;
    }

    /**
     * Copies the converted favorites and keeps the isSpecialRange ones for the main chart or the
     * isCustomType ones for the sub chart. An item that meets neither test is in neither list.
     */
    private ArrayList<FavIndicatorManager2.MappedIndicatorItem> getEnabledIndicators(boolean isForMainChart) {
        ArrayList<FavIndicatorManager2.MappedIndicatorItem> newList = new ArrayList<>();

        ArrayList<FavIndicatorManager2.MappedIndicatorItem> favList = mTAIndicatorMapping.getConvertedFavItems();

        int count = favList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = favList.get(i);
            FavIndicatorManager2.MappedIndicatorItem newItem = new FavIndicatorManager2.MappedIndicatorItem(item);
            if (isForMainChart) {
                if (item.isSpecialRange()) {
                    newList.add(newItem);
                }
            } else {
                if (item.isCustomType()) {
                    newList.add(newItem);
                }
            }
        }

        return newList;
    }

    /**
     * Matches only on mMID, so two items with the same MID but different names or scripts count as
     * the same. Null arguments or an empty list give false.
     */
    private boolean containsIndicator(FavIndicatorManager2.MappedIndicatorItem obj, ArrayList<FavIndicatorManager2.MappedIndicatorItem> objList) {
        if (null == obj || null == objList || 0 == objList.size()) {
            return false;
        }

        int count = objList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.MappedIndicatorItem item = objList.get(i);
            if (obj.mMID == item.mMID) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loaded once, while the mapping is empty. Needs mContext, so setContext must run before the
     * first refreshIndicators.
     */
    private void loadIndicatorMapping() {
        if (mTAIndicatorMapping.getMappingCount() > 0) {
            return;
        }

        String[] indicatorMappingTable = mContext.getResources().getStringArray(AppResources.ArrayResources.indicator_mapping_table);

        mTAIndicatorMapping.loadMappingTable(indicatorMappingTable);

    }

    /**
     * Each chart item gets its UI info. The current list keeps one copy and the item keeps
     * another, so changing one object does not change the other.
     */
    private void updateMainUiInfo() {
        mCurrMainChartIndicatorUIInfoList.clear();
        int count = mMainChartIndicatorList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.IndicatorUIInfo uiInfo =
                    findMainUiInfo(mMainChartIndicatorList.get(i).mMID, mMainChartIndicatorList.get(i).mIndicatorName);
            mCurrMainChartIndicatorUIInfoList.add(uiInfo);
            // Attach a copy of the UI info to the indicator item.
            FavIndicatorManager2.IndicatorUIInfo newInfo = new FavIndicatorManager2.IndicatorUIInfo();
            newInfo.copyFrom(uiInfo);
            mMainChartIndicatorList.get(i).mUIInfo = newInfo;
        }
    }

    /**
     * Same as updateMainUiInfo, for the sub chart list.
     */
    private void updateSubUiInfo() {
        mCurrSubChartIndicatorUIInfoList.clear();
        int count = mSubChartIndicatorList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager2.IndicatorUIInfo uiInfo =
                    findSubUiInfo(mSubChartIndicatorList.get(i).mMID, mSubChartIndicatorList.get(i).mIndicatorName);
            mCurrSubChartIndicatorUIInfoList.add(uiInfo);
            // Attach a copy of the UI info to the indicator item.
            FavIndicatorManager2.IndicatorUIInfo newInfo = new FavIndicatorManager2.IndicatorUIInfo();
            newInfo.copyFrom(uiInfo);
            mSubChartIndicatorList.get(i).mUIInfo = newInfo;
        }

    }

    /**
     * Returns the first default entry that matches, copied into a new object. Negative default
     * MIDs need both the MID and the name to match; zero or positive ones match on MID alone. With
     * no match, an empty IndicatorUIInfo comes back, never null.
     */
    private FavIndicatorManager2.IndicatorUIInfo findMainUiInfo(int theMid, String theIndicatorName) {
        FavIndicatorManager2.IndicatorUIInfo returnInfo = new FavIndicatorManager2.IndicatorUIInfo();

        int count = mDefaultMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            int mid = mDefaultMainChartIndicatorUIInfoList.get(i).mMID;
            if (mid < 0) {
                String indicatorName = mDefaultMainChartIndicatorUIInfoList.get(i).mIndicatorName;
                // Find MID and indicator name.
                if (theMid == mid && 0 == indicatorName.compareTo(theIndicatorName)) {
                    returnInfo.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (theMid == mid) {
                returnInfo.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                break;
            }

        }

        return returnInfo;
    }

    /**
     * Same matching rules as findMainUiInfo, applied to the sub chart defaults.
     */
    private FavIndicatorManager2.IndicatorUIInfo findSubUiInfo(int theMid, String theIndicatorName) {
        FavIndicatorManager2.IndicatorUIInfo returnInfo = new FavIndicatorManager2.IndicatorUIInfo();

        int count = mDefaultSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            int mid = mDefaultSubChartIndicatorUIInfoList.get(i).mMID;
            if (mid < 0) {
                String indicatorName = mDefaultSubChartIndicatorUIInfoList.get(i).mIndicatorName;
                // Find MID and indicator name.
                if (theMid == mid && 0 == indicatorName.compareTo(theIndicatorName)) {
                    returnInfo.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (theMid == mid) {
                returnInfo.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                break;
            }

        }

        return returnInfo;
    }

    /**
     * A configured limit of zero or below falls back to 20; any positive value is used as given.
     * Example: 0 gives 20 and 30 gives 30.
     */
    private void loadMaxFavoriteLimit() {
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        int maxCount = uiConfig.getTaMaxFavoriteIndicatorCount();
        if (maxCount <= 0) {
            mMaxLimitFavoriteIndicatorCount = DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT;
        } else {
            mMaxLimitFavoriteIndicatorCount = maxCount;
        }

    }
}
