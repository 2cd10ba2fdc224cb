/*
 * Keeps the main-chart and sub-chart indicator pick lists for the chart settings UI, as one shared
 * instance. refreshIndicatorData loads the MID mapping table from resources, merges the user's
 * favorite indicators into it, and then rebuilds both lists. Each list is the favorites followed
 * by fixed entries (a "no indicator" item, group headers, built-in indicators) taken from the
 * UIConfig table. setMainChartData, setSubChartData and refreshUIConfig supply the per-position
 * names and sub-page parameters, which are attached to each entry as UI info. Favorite edits are
 * turned into ScriptLink lists and saved through the FavIndicatorManager2 accessor, which reports
 * loading progress back through onLoadingChanged.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.util.SparseArray;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.uiconfig.ChartSettingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodechart2.AppResources;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 圖表指標資料管理器
 * - 管理當前圖表指標列表
 * - 指標 MID 對應資料表
 * - 指標顯示名稱/子頁表資料/子頁表及子頁項目定義
 * - 主圖指標列表中"不選指標"及"分組指標"項目 (ItemID and Index)
 * - 副圖指標列表中"不選指標"及"分組指標"項目 (ItemID and Index)
 * - 指標設定對話框UI元件(View)
 */
public class ChartIndicatorManager implements FavIndicatorLoadListener {
    private static final Logger logger = LoggerFactory.getLogger(ChartIndicatorManager.class);

    /**
     * Receives the result of the "too many favorite indicators" message box; it is called at most
     * once for each setExceedLimitListener call, because the callback clears it after use.
     */
    public interface ExceedLimitListener {
        void onResult(MessageBox.DialogResult result, Object data);
    }

    /**
     * Created eagerly during class initialization, so the constructor's UIConfig read happens the
     * first time this class is touched, and AppObjectStore must already hold the UIConfig table by
     * then.
     */
    private static ChartIndicatorManager mInstance = new ChartIndicatorManager();
    public static ChartIndicatorManager getInstance(){return mInstance;}

    /**
     * Passing this as the listener lets loading-state changes reach onLoadingChanged, which
     * forwards them to the active settings view.
     */
    private FavIndicatorManager2 mFavIndicatorAccessor = new FavIndicatorManager2(this);

    private Context mContext = null;

    /**
     * Holds the MID mapping table loaded from resources together with the converted favorite
     * indicators; most lookups, counts and saves in this class go through it.
     */
    private FavIndicatorManager mChartIndicatorMapping = null;

    /**
     * MIDs from the UIConfig chart parameter ids, cached on first use by buildMainSupportList;
     * positive values are real indicators, the others are UI-only entries.
     */
    private SparseArray<Integer> mMainChartItems = new SparseArray<>();
    private SparseArray<Integer> mSubChartItems = new SparseArray<>();

    /**
     * Fixed entries built once from the config MIDs; later rebuilds of the indicator lists reuse
     * them, because the build methods return early when the list is not empty.
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> mMainSupportList = new ArrayList<>();
    private ArrayList<FavIndicatorManager.MappedIndicator> mSubSupportList = new ArrayList<>();
    /**
     * Default UI info per config position, rebuilt by setMainChartData or refreshUIConfig; the
     * current list below holds one entry per item of mMainChartIndicatorList, in the same order.
     */
    private ArrayList<FavIndicatorManager.IndicatorInfo> mDefaultMainChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager.IndicatorInfo> mCurrMainChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager.IndicatorInfo> mDefaultSubChartIndicatorUIInfoList = new ArrayList<>();
    private ArrayList<FavIndicatorManager.IndicatorInfo> mCurrSubChartIndicatorUIInfoList = new ArrayList<>();
    /**
     * Assembled pick lists returned to callers; they are cleared and refilled on each
     * getMainChartIndicators or getSubChartIndicators call, so callers share these live objects.
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> mMainChartIndicatorList = new ArrayList<>();
    private ArrayList<FavIndicatorManager.MappedIndicator> mSubChartIndicatorList = new ArrayList<>();
    /**
     * Guards the main list and its current UI info; mSubChartListLock plays the same role for the
     * sub-chart side.
     */
    private Object mMainChartListLock = new Object();
    private Object mSubChartListLock = new Object();

    // current chart parameter settings view
    private ChartParamView mActiveSettingView = null;

    /**
     * Fallback used when the configured maximum is zero or negative.
     */
    private int DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT = 20;
    private MessageBox mMsgBox = null;
    private ExceedLimitListener mExceedLimitMsgBoxListener = null;
    private int mMaxLimitFavoriteIndicatorCount = 0;

    /**
     * Serializes refreshIndicatorData so two rebuilds cannot interleave their mapping and list
     * updates.
     */
    private Object mPrepareDataLock = new Object();

    /**
     * These maps are read with the loop position as key (get(i)), so their keys must be 0..n-1,
     * matching the order of the config MID arrays.
     */
    protected SparseArray<String> mMainChartListItemMap;
    protected SparseArray<Integer> mMainChartSubPageFlag;
    protected SparseArray<ArrayList<ChartSettingConfig.MainParamEntry>> mMainChartSubPageItem;
    protected SparseArray<Integer> mMainChartListMidItemMap;
    protected SparseArray<String> mSubChartListItemMap;
    protected SparseArray<Integer> mSubChartSubPageFlag;
    protected SparseArray<ArrayList<ChartSettingConfig.SubParamEntry>> mSubChartSubPageItem;
    protected SparseArray<Integer> mSubChartListMidItemMap;

    /**
     * Only allocates empty maps and reads the favorite limit; the context and data must still be
     * supplied through setContext, setMainChartData and setSubChartData before
     * refreshIndicatorData is used.
     */
    public ChartIndicatorManager() {
        mContext = null;
        mChartIndicatorMapping = new FavIndicatorManager();
        mMainChartListItemMap = new SparseArray<>();
        mMainChartSubPageFlag = new SparseArray<>();
        mMainChartSubPageItem = new SparseArray<>();
        mMainChartListMidItemMap = new SparseArray<>();
        mSubChartListItemMap = new SparseArray<>();
        mSubChartSubPageFlag = new SparseArray<>();
        mSubChartSubPageItem = new SparseArray<>();
        mSubChartListMidItemMap = new SparseArray<>();

        loadMaxLimitFavoriteCount();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Gives the accessor the data source that isFavoriteLoaded and reloadFavorites depend on.
     */
    public void setFavoriteSource(DataManager dataSource) {
        mFavIndicatorAccessor.setSymbolService(dataSource);
    }

    public boolean isFavoriteLoaded() {
        return mFavIndicatorAccessor.hasSymbolData();
    }

    /**
     * Always reports true; the refresh result itself is not checked here.
     */
    public boolean reloadFavorites() {
        mFavIndicatorAccessor.refreshFavIndicators();
        return true;
    }

    /**
     * A null list is ignored but still reported as success.
     */
    public boolean setFavoriteList(ArrayList<ScriptLink> favList) {
        if (null==favList)
            return true;

        mFavIndicatorAccessor.saveFavIndicators(favList);
        return true;
    }

    /**
     * Main Chart
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getMainChartIndicators() {
        // The whole rebuild runs under the lock, so readers such as getMainChartNames never see a
        // half-built list.
        synchronized (mMainChartListLock) {
            mMainChartIndicatorList.clear();

            // 1. collect
            ArrayList<FavIndicatorManager.MappedIndicator> list = collectIndicators(true);
            // 2. add to list
            mMainChartIndicatorList.addAll(list);

            // 3. add ui items
            int i, nSize = mMainSupportList.size();
            // Fixed entries are appended after the favorites, in config order. For example,
            // favorites [MA, BOLL] and support entries [not-select, group, MA, SAR] give [MA,
            // BOLL, not-select, group, SAR], because MA is already present.
            for (i = 0; i < nSize; ++i) {
                FavIndicatorManager.MappedIndicator item = mMainSupportList.get(i);
                // Only entries whose MID equals the not-select constant exactly are copied; other
                // entries that pass isUiNotSelect are dropped.
                if (item.isUiNotSelect()) {
                    // 1. 不選指標
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                        FavIndicatorManager.MappedIndicator notSelectItem = new FavIndicatorManager.MappedIndicator();
                        notSelectItem.copyFrom(item);
                        mMainChartIndicatorList.add(notSelectItem);
                    }
                } else if (item.isUiGroupItem()) {
                    // 2. 分組指標
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                        FavIndicatorManager.MappedIndicator groupItem = new FavIndicatorManager.MappedIndicator();
                        groupItem.copyFrom(item);
                        mMainChartIndicatorList.add(groupItem);
                    }
                } else if (item.isUiGroupRange()) {
                    // 3. 範圍內建指標
                    if (!containsMid(item, list)) {
                        // Built-in range indicators are added only when the user has not already
                        // placed the same MID among the favorites, which keeps each MID to one
                        // entry.
                        mMainChartIndicatorList.add(new FavIndicatorManager.MappedIndicator(item));
                    }
                }
            }

            // Runs before the UI info update, so the UI info list stays aligned with the final
            // list.
            removeDuplicateGroupItems(mMainChartIndicatorList);

            // update UI info...
            updateMainChartUIInfo();

            return mMainChartIndicatorList;
        }
    }

    /**
     * Sub Chart
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getSubChartIndicators() {
        // Same lock discipline as the main list, using the sub-chart lock.
        synchronized (mSubChartListLock) {
            mSubChartIndicatorList.clear();

            // 1. collect
            ArrayList<FavIndicatorManager.MappedIndicator> list = collectIndicators(false);
            // Unlike the main chart, the sub-chart favorites are inserted right after the first
            // matching group item rather than at the front. This flag makes sure they are inserted
            // once, and if the support list has no such group item they are not added.
            boolean listAdded = false;

            // 3. add ui item
            int i, nSize = mSubSupportList.size();
            for (i = 0; i < nSize; ++i) {
                FavIndicatorManager.MappedIndicator item = mSubSupportList.get(i);
                if (item.isUiNotSelect()) {
                    // 1a. 不選指標
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                        FavIndicatorManager.MappedIndicator groupItem = new FavIndicatorManager.MappedIndicator();
                        groupItem.copyFrom(item);
                        mSubChartIndicatorList.add(groupItem);
                    }
                } else if (item.isUiGroupItem()) {
                    // 1b. 分組指標
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                        FavIndicatorManager.MappedIndicator groupItem = new FavIndicatorManager.MappedIndicator();
                        groupItem.copyFrom(item);
                        mSubChartIndicatorList.add(groupItem);

                        // 2. add to list
                        if (!listAdded) {
                            mSubChartIndicatorList.addAll(list);
                            listAdded = true;
                        }
                    }
                } else if (item.isCustomIndicator()) {
                    // 2. 自設指標
                    if (!containsMid(item, list)) {
                        // Custom indicators from config are skipped when their MID is already
                        // among the favorites.
                        mSubChartIndicatorList.add(new FavIndicatorManager.MappedIndicator(item));
                    }
                }
            }

            removeDuplicateGroupItems(mSubChartIndicatorList);

            // update UI info...
            updateSubChartUIInfo();

            return mSubChartIndicatorList;
        }
    }

    /**
     * 刪除重複分組指標
     * 1. 分組指標在最後
     * 2. 下一項也是分組指標
     * 需要刪除目前項
     */
    private boolean removeDuplicateGroupItems(ArrayList<FavIndicatorManager.MappedIndicator> list) {
        // Walks backwards so removals do not shift the items still to be visited. For example, [G,
        // A, G, G]: index 3 is last and is removed, then index 2 becomes last and is removed, and
        // index 0 stays because the next item is A, giving [G, A]. In [G, G, A], index 0 stays
        // because the i > 0 test keeps the first item. The return value is always true.
        int i, nSize = list.size();
        for (i = nSize - 1; i >= 0; --i) {
            FavIndicatorManager.MappedIndicator item = list.get(i);
            if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                if (i == nSize - 1) {
                    // 1. 分組指標在最後
                    list.remove(i);
                    --nSize;
                } else if (i < nSize - 1) {
                    FavIndicatorManager.MappedIndicator nextItem = list.get(i + 1);
                    // Keeps only the last of a run of adjacent group items, since the earlier ones
                    // head empty groups.
                    if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == nextItem.mMID
                            && i > 0) {
                        // 2. 下一項也是分組指標
                        list.remove(i);
                        --nSize;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 由MID取得指標項目
     * @param mid MID
     * @return 指標項目
     */
    public FavIndicatorManager.MappedIndicator getIndicator(int mid) {
        return mChartIndicatorMapping.findMappingByMid(mid);
    }

    public boolean hasIndicator(int mid) {
        return mChartIndicatorMapping.containsMid(mid);
    }

    public int getMappingCount() {
        return mChartIndicatorMapping.getConvertedItemCount();
    }

    /**
     * Allows a MID that is already mapped whatever the count; otherwise the count must be below
     * the limit. With a limit of 20, a new MID is allowed at 19 mapped items and refused at 20.
     */
    public boolean canAddIndicator(int mid) {
        boolean bRet = hasIndicator(mid);
        int count = getMappingCount();
        int maxCount = getMaxLimitFavoriteIndicatorCount();
        return bRet || (maxCount > count);
    }

    public int getMaxLimitFavoriteIndicatorCount() {
        return mMaxLimitFavoriteIndicatorCount;
    }

    /**
     * Tags the mapped entry as a system indicator, writes it back into the mapping, then saves the
     * whole converted favorite list, not only this item.
     */
    public boolean setSystemGroup(int mid) {
        // find by MID
        FavIndicatorManager.MappedIndicator mappedItem = mChartIndicatorMapping.findMappingByMid(mid);
        mappedItem.mXSIndGroupID = "System";

        // update to mapping array
        mChartIndicatorMapping.addConvertedItem(mappedItem);
        // save favorites
        ArrayList<ScriptLink> itemList = toFavoriteItems(mChartIndicatorMapping.getConvertedFavIndicatorItems());
        setFavoriteList(itemList);
        itemList.clear();
        return true;
    }

    /**
     * After removing the item from the mapping, the remaining favorites are converted and saved as
     * a whole.
     */
    public boolean removeIndicator(int mid) {
        // find by MID
        FavIndicatorManager.MappedIndicator mappedItem = mChartIndicatorMapping.findMappingByMid(mid);

        // remove from mapping array
        mChartIndicatorMapping.removeConvertedItem(mappedItem);

        // save favorites
        ArrayList<ScriptLink> itemList = toFavoriteItems(mChartIndicatorMapping.getConvertedFavIndicatorItems());
        setFavoriteList(itemList);
        itemList.clear();

        return true;
    }

    /**
     * 轉換為最愛項目
     *
     * @param fromList 最愛指標
     */
    public ArrayList<ScriptLink> toFavoriteItems(ArrayList<FavIndicatorManager.MappedIndicator> fromList) {
        // Each entry's MID is translated through the mapping table into its indicator ID (mID),
        // which is stored as a decimal string; null group or script IDs become empty strings so
        // ScriptLink always gets non-null values.
        ArrayList<ScriptLink> itemList = new ArrayList<>();

        int i, nSize = fromList.size();
        for (i = 0; i < nSize; ++i) {
            FavIndicatorManager.MappedIndicator item = fromList.get(i);
            int mid = getIndicator(item.mMID).mID;
            String indicatorID = ""+mid;
            String indicatorGroupID = (item.mXSIndGroupID == null) ? "" : item.mXSIndGroupID;
            String indicatorScriptID = (item.mXSScriptGUID == null) ? "" : item.mXSScriptGUID;
            itemList.add(new ScriptLink(indicatorID, indicatorGroupID, indicatorScriptID));
        }

        return itemList;
    }

    /**
     * reload favorite indicators and rebuild indicator list
     */
    public void refreshIndicatorData(boolean fetchRemote) {
        // Order matters: the mapping table must be loaded before favorites are merged into it, and
        // the support lists look up MIDs in that mapping before the pick lists are assembled from
        // them.
        synchronized (mPrepareDataLock) {
            // Reads resources through mContext, so setContext must have been called before the
            // first refresh.
            ensureMappingLoaded();

            if (fetchRemote)
                reloadFavorites();

            ArrayList<FavIndicatorManager2.FavIndicator> favItems = mFavIndicatorAccessor.getFavIndicatorList();

            // 設定至管理器
            mChartIndicatorMapping.setFavIndicatorItems(favItems);
            // The list returned by the accessor is emptied once handed to the mapping.
            favItems.clear();

            buildMainSupportList();
            getMainChartIndicators();

            buildSubSupportList();
            getSubChartIndicators();
        }
    }

    public void saveFavoriteList(ArrayList<ScriptLink> itemList) {
        mFavIndicatorAccessor.buildIndicatorList(itemList);
    }

    /* get main/sub chart list items */
    public SparseArray<String> getMainChartNames() {
        // Keys are positions 0..n-1 that match the current pick list; the sub-page flag, item and
        // MID getters below use the same keys, so one index reads one entry's data across all
        // four.
        synchronized (mMainChartListLock) {
            SparseArray<String> listItems = new SparseArray<String>();
            int i, nSize = mCurrMainChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                listItems.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mIndicatorName);
            return listItems;
        }
    }
    public SparseArray<Integer> getMainChartSubPageFlags() {
        synchronized (mMainChartListLock) {
            SparseArray<Integer> itemSubPageFlag = new SparseArray<Integer>();
            int i, nSize = mCurrMainChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageFlag.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mSubPageFlag);
            return itemSubPageFlag;
        }
    }
    public SparseArray<String[]> getMainChartSubPageItems() {
        synchronized (mMainChartListLock) {
            SparseArray<String[]> itemSubPageItem = new SparseArray<String[]>();
            int i, nSize = mCurrMainChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageItem.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mSubPageItem);
            return itemSubPageItem;
        }
    }
    public SparseArray<Integer> getMainChartMids() {
        synchronized (mMainChartListLock) {
            SparseArray<Integer> itemSubPageMid = new SparseArray<Integer>();
            int i, nSize = mCurrMainChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageMid.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mMID);
            return itemSubPageMid;
        }
    }
    public SparseArray<String> getSubChartNames() {
        synchronized (mSubChartListLock) {
            SparseArray<String> listItems = new SparseArray<String>();
            int i, nSize = mCurrSubChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                listItems.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mIndicatorName);
            return listItems;
        }
    }
    public SparseArray<Integer> getSubChartSubPageFlags() {
        synchronized (mSubChartListLock) {
            SparseArray<Integer> itemSubPageFlag = new SparseArray<Integer>();
            int i, nSize = mCurrSubChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageFlag.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mSubPageFlag);
            return itemSubPageFlag;
        }
    }
    public SparseArray<String[]> getSubChartSubPageItems() {
        synchronized (mSubChartListLock) {
            SparseArray<String[]> itemSubPageItem = new SparseArray<String[]>();
            int i, nSize = mCurrSubChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageItem.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mSubPageItem);
            return itemSubPageItem;
        }
    }
    public SparseArray<Integer> getSubChartMids() {
        synchronized (mSubChartListLock) {
            SparseArray<Integer> itemSubPageMid = new SparseArray<Integer>();
            int i, nSize = mCurrSubChartIndicatorUIInfoList.size();
            for (i = 0; i < nSize; ++i)
                itemSubPageMid.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mMID);
            return itemSubPageMid;
        }
    }

    public void setMainChartData(SparseArray<String> mainChartListItemMap,
                                       SparseArray<Integer> mainChartSubPageFlag,
                                       SparseArray<ArrayList<ChartSettingConfig.MainParamEntry>> mainChartSubPageItem,
                                       SparseArray<Integer> mainChartListMidItemMap) {
        // Clears then copies, so entries missing from the new maps do not linger from an earlier
        // call.
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();
        DjHelper.putAll(mMainChartListItemMap, mainChartListItemMap);
        DjHelper.putAll(mMainChartSubPageFlag, mainChartSubPageFlag);
        DjHelper.putAll(mMainChartSubPageItem, mainChartSubPageItem);
        DjHelper.putAll(mMainChartListMidItemMap, mainChartListMidItemMap);

        // update internal array
        buildMainChartDefaults(-1);
    }

    public void setSubChartData(SparseArray<String> subChartListItemMap,
                                      SparseArray<Integer> subChartSubPageFlag,
                                      SparseArray<ArrayList<ChartSettingConfig.SubParamEntry>> subChartSubPageItem,
                                      SparseArray<Integer> subChartListMidItemMap) {
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();
        DjHelper.putAll(mSubChartListItemMap, subChartListItemMap);
        DjHelper.putAll(mSubChartSubPageFlag, subChartSubPageFlag);
        DjHelper.putAll(mSubChartSubPageItem, subChartSubPageItem);
        DjHelper.putAll(mSubChartListMidItemMap, subChartListMidItemMap);

        // update internal array
        buildSubChartDefaults(-1);
    }

    /**
     * 設定目前圖表參數設定對話框
     * @param activeView 若為NULL將清除目前圖表參數設定
     */
    public void setActiveSettingView(ChartParamView activeView) {
        mActiveSettingView = activeView;
    }

    /**
     * Parameter data arriving while no settings view is active is dropped.
     */
    public void pushChartParamDs(ChartParamDs paramDs) {
        // push DS to UI view
        if (null != mActiveSettingView)
            mActiveSettingView.setChartParamDS(paramDs);
    }

    /**
     * Called by the favorite accessor; loading changes while no view is active are ignored.
     */
    @Override
    public void onLoadingChanged(boolean bShow) {
        if (null != mActiveSettingView)
            mActiveSettingView.showProgressBar(bShow);
    }

    /**
     * Builds copies for the caller. Non-script entries are replaced by the mapping-table entry for
     * the same MID after its group ID is set to "System", so they carry the table's full
     * definition; script entries are copied as they are. Null entries are skipped.
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getFavoriteIndicators() {
        ArrayList<FavIndicatorManager.MappedIndicator> itemList = new ArrayList<>();

        // 1. 最愛指標
        ArrayList<FavIndicatorManager.MappedIndicator> list = mChartIndicatorMapping.getConvertedFavIndicatorItems();

        int i, nSize = list.size();
        for (i = 0; i < nSize; ++i) {
            FavIndicatorManager.MappedIndicator indicator = list.get(i);
            FavIndicatorManager.MappedIndicator newItem = null;

            if (null==indicator)
                continue;

            if (indicator.mMID != FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript) {
                FavIndicatorManager.MappedIndicator mappedIndicator = mChartIndicatorMapping.findMappingByMid(indicator.mMID);
                mappedIndicator.mXSIndGroupID = "System";
                newItem = new FavIndicatorManager.MappedIndicator(mappedIndicator);
            } else
                newItem = new FavIndicatorManager.MappedIndicator(indicator);

            itemList.add(newItem);
        }

        return itemList;
    }

    /**
     * Replaces any earlier listener and box, then builds and shows a single-button message box at
     * once; it uses mContext, so setContext must come first.
     */
    public void setExceedLimitListener(ExceedLimitListener listener) {
        mExceedLimitMsgBoxListener = listener;

        if (null != mMsgBox)
            mMsgBox = null;

        // Setup Message Box
        String szTitle = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.app_name);
        String szMsg = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.exceed_max_fav_indicator_count);
        mMsgBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_OK)
                .setTitleWithSeparator(szTitle, 17, false)
                .setMessage(szMsg, 17)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.ChartStrings.messageBoxConfirm)
                .buildAndShow();
        // The listener is cleared after its first result, so later results from the same box are
        // not forwarded.
        mMsgBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object data) {
                if (null != mExceedLimitMsgBoxListener) {
                    mExceedLimitMsgBoxListener.onResult(result, data);
                    mExceedLimitMsgBoxListener = null;
                }
            }
        });
    }

    /* UI Config */

    /**
     * rebuild default main/sub chart UI info for the given st
     */
    public void refreshUIConfig(int st) {
        buildMainChartDefaults(st);
        buildSubChartDefaults(st);
    }

    /**
     * For each config position i, the MID comes from the config array and the name, flag and
     * sub-page entries come from the position-keyed maps. A missing flag counts as 0, meaning no
     * sub-page.
     */
    private void buildMainChartDefaults(int st) {
        mDefaultMainChartIndicatorUIInfoList.clear();

        SparseArray<Integer> mainChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartParamIds(false);

        int i, nSize = mainChartItems.size();
        for (i = 0; i < nSize; ++i) {
            int nMID = mainChartItems.valueAt(i);
            FavIndicatorManager.IndicatorInfo temp = null;
            if (1 == mMainChartSubPageFlag.get(i, 0)) {
                String[] subPageItem = getMainChartSubPageItemByST(mMainChartSubPageItem.get(i), st);
                temp = new FavIndicatorManager.IndicatorInfo(nMID, 1, subPageItem, mMainChartListItemMap.get(i));
            } else {
                temp = new FavIndicatorManager.IndicatorInfo(nMID, 0, null, mMainChartListItemMap.get(i));
            }
            mDefaultMainChartIndicatorUIInfoList.add(temp);
        }
    }

    /**
     * Returns the first entry whose st equals the request; otherwise the last entry with st -1;
     * otherwise null, after logging. For example, with entries (-1, A) and (3, B), st 3 gives B
     * and st 5 gives A. When st is -1, the first -1 entry is returned at once.
     */
    String[] getMainChartSubPageItemByST(ArrayList<ChartSettingConfig.MainParamEntry> settingArray, int st) {
        String[] stDefaultValue = null;
        for (ChartSettingConfig.MainParamEntry item : settingArray) {
            if (-1 == item.st)
                stDefaultValue = item.param;
            if (st==item.st)
                return item.param;
        }

        if (null==stDefaultValue)
            logger.info("<CHART>getMainChartSubPageItemByST-no found st and no default st.");
        return stDefaultValue;
    }

    /**
     * Mirrors buildMainChartDefaults but uses the config's chart parameter units and the sub-chart
     * maps.
     */
    private void buildSubChartDefaults(int st) {
        mDefaultSubChartIndicatorUIInfoList.clear();

        SparseArray<Integer> subChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartParamUnits(false);

        int i, nSize = subChartItems.size();
        for (i = 0; i < nSize; ++i) {
            int nMID = subChartItems.valueAt(i);
            FavIndicatorManager.IndicatorInfo temp = null;
            if (1 == mSubChartSubPageFlag.get(i, 0)) {
                String[] subPageItem = getSubChartSubPageItemByST(mSubChartSubPageItem.get(i), st);
                temp = new FavIndicatorManager.IndicatorInfo(nMID, 1, subPageItem, mSubChartListItemMap.get(i));
            } else {
                temp = new FavIndicatorManager.IndicatorInfo(nMID, 0, null, mSubChartListItemMap.get(i));
            }
            mDefaultSubChartIndicatorUIInfoList.add(temp);
        }
    }

    /**
     * Same st lookup as getMainChartSubPageItemByST, over sub-chart entries.
     */
    String[] getSubChartSubPageItemByST(ArrayList<ChartSettingConfig.SubParamEntry> settingArray, int st) {
        String[] stDefaultValue = null;
        for (ChartSettingConfig.SubParamEntry item : settingArray) {
            if (-1 == item.st)
                stDefaultValue = item.param;
            if (st==item.st)
                return item.param;
        }

        if (null==stDefaultValue)
            logger.info("<CHART>getSubChartSubPageItemByST-no found st and no default st.");
        return stDefaultValue;
    }

    /**
     * build main chart support list
     * @return support MID indicator list
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> buildMainSupportList() {
        // Built once; later calls reuse the cached list even if the mapping has changed since.
        if (mMainSupportList.size() > 0)
            return mMainSupportList;

        if (mMainChartItems.size() == 0)
            mMainChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartParamIds(false);

        int i, nSize = mMainChartItems.size();
        for (i = 0; i < nSize; ++i) {
            int nMID = mMainChartItems.valueAt(i);

            FavIndicatorManager.MappedIndicator indicatorInfo = null;
            if (nMID > 0) {
                FavIndicatorManager.MappedIndicator tempIndicatorInfo = mChartIndicatorMapping.findMappingByMid(nMID);
                if (tempIndicatorInfo == null)
                    continue;
                indicatorInfo = new FavIndicatorManager.MappedIndicator(tempIndicatorInfo);
            } else {
                indicatorInfo = new FavIndicatorManager.MappedIndicator(nMID, -1, null, null, mMainChartListItemMap.get(i));
            }
            mMainSupportList.add(indicatorInfo);
        }

        return mMainSupportList;
    }

    /**
     * build sub chart support list
     * @return support MID indicator list
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> buildSubSupportList() {
        if (mSubSupportList.size() > 0)
            return mSubSupportList;

        if (mSubChartItems.size() == 0)
            mSubChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartParamUnits(false);

        int i, nSize = mSubChartItems.size();
        for (i = 0; i < nSize; ++i) {
            int nMID = mSubChartItems.valueAt(i);
            FavIndicatorManager.MappedIndicator indicatorInfo = null;
            if (nMID > 0) {
                FavIndicatorManager.MappedIndicator tempIndicatorInfo = mChartIndicatorMapping.findMappingByMid(nMID);
                if (tempIndicatorInfo == null)
                    continue;
                indicatorInfo = new FavIndicatorManager.MappedIndicator(tempIndicatorInfo);
            } else {
                indicatorInfo = new FavIndicatorManager.MappedIndicator(nMID, -1, null, null, mSubChartListItemMap.get(i));
            }
            mSubSupportList.add(indicatorInfo);
        }

        return mSubSupportList;
    }

    /**
     * Copies non-null mapped favorites. The main chart keeps only those inside the built-in group
     * range; the sub chart keeps only custom indicators.
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> collectIndicators(boolean bMain) {
        ArrayList<FavIndicatorManager.MappedIndicator> itemList = new ArrayList<>();

        // 1. 最愛指標
        ArrayList<FavIndicatorManager.MappedIndicator> list = mChartIndicatorMapping.getConvertedFavIndicatorItems();

        int i, nSize = list.size();
        for (i = 0; i < nSize; ++i) {
            FavIndicatorManager.MappedIndicator indicator = list.get(i);
            // 過濾最愛項目 (MappedIndicator)
            if (null==indicator)
                continue;

            FavIndicatorManager.MappedIndicator item = new FavIndicatorManager.MappedIndicator(indicator);

            if (bMain) {
                // 1. 主圖: 過濾 indicatorId in MID
                if (indicator.isUiGroupRange())
                    itemList.add(item);
            } else {
                // 1. 副圖: 過濾自設指標項目 (customIndicators)
                if (indicator.isCustomIndicator())
                    itemList.add(item);
            }
        }

        return itemList;
    }

    /**
     * verify if item IN list
     */
    private boolean containsMid(FavIndicatorManager.MappedIndicator item,
                                ArrayList<FavIndicatorManager.MappedIndicator> list) {
        if ((null==item) || (null==list))
            return false;

        if (list.size()==0)
            return false;

        int i, nSize = list.size();
        for (i = 0; i < nSize; ++i) {
            FavIndicatorManager.MappedIndicator listItem = list.get(i);
            if (listItem.mMID == item.mMID)
                return true;
        }

        return false;
    }

    /**
     * Verify mappings loaded
     */
    private void ensureMappingLoaded() {
        // The table is loaded once; a non-empty mapping means it is already in place.
        if (mChartIndicatorMapping.getMappingTableCount() > 0)
            return;

        String[] chartIndicatorItems = mContext.getResources().getStringArray(AppResources.ChartResources.chart_indicator_mapping_table);
        mChartIndicatorMapping.loadMappingTable(chartIndicatorItems);
    }

    private void updateMainChartUIInfo() {
        // Nested inside the same lock when called from getMainChartIndicators; Java monitors are
        // reentrant, so this does not block.
        synchronized (mMainChartListLock) {
            mCurrMainChartIndicatorUIInfoList.clear();
            int i, nSize = mMainChartIndicatorList.size();
            for (i = 0; i < nSize; ++i) {
                // The current list keeps the found object itself, while the indicator gets its own
                // copy, so later edits to an entry's mUIInfo do not change the list that the name
                // and flag getters read.
                FavIndicatorManager.IndicatorInfo foundItem = findMainDefaultUIInfo(mMainChartIndicatorList.get(i).mMID, mMainChartIndicatorList.get(i).mIndicatorName);
                mCurrMainChartIndicatorUIInfoList.add(foundItem);

                FavIndicatorManager.IndicatorInfo newItem = new FavIndicatorManager.IndicatorInfo();
                newItem.copyFrom(foundItem);
                mMainChartIndicatorList.get(i).mUIInfo = newItem;
            }
        }
    }

    private void updateSubChartUIInfo() {
        synchronized (mSubChartListLock) {
            mCurrSubChartIndicatorUIInfoList.clear();
            int i, nSize = mSubChartIndicatorList.size();
            for (i = 0; i < nSize; ++i) {
                FavIndicatorManager.IndicatorInfo foundItem = findSubDefaultUIInfo(mSubChartIndicatorList.get(i).mMID, mSubChartIndicatorList.get(i).mIndicatorName);
                mCurrSubChartIndicatorUIInfoList.add(foundItem);

                FavIndicatorManager.IndicatorInfo newItem = new FavIndicatorManager.IndicatorInfo();
                newItem.copyFrom(foundItem);
                mSubChartIndicatorList.get(i).mUIInfo = newItem;
            }
        }
    }
    /**
     * Non-negative MIDs match on MID alone. Negative MIDs, used by UI-only entries that can share
     * a value, must also match by name. The first match wins. With no match, a default-constructed
     * IndicatorInfo is returned instead of null.
     */
    private FavIndicatorManager.IndicatorInfo findMainDefaultUIInfo(int nMID, String szIndicatorName) {
        FavIndicatorManager.IndicatorInfo foundItem = new FavIndicatorManager.IndicatorInfo();
        int i, nSize = mDefaultMainChartIndicatorUIInfoList.size();
        for (i = 0; i < nSize; ++i) {
            int mid = mDefaultMainChartIndicatorUIInfoList.get(i).mMID;
            if (mid < 0) {
                String indicatorName = mDefaultMainChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (nMID==mid && (indicatorName.compareTo(szIndicatorName)==0)) {
                    foundItem.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (nMID==mid) {
                foundItem.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                break;
            }
        }

        return foundItem;
    }
    /**
     * Same matching rules as findMainDefaultUIInfo, over the sub-chart defaults.
     */
    private FavIndicatorManager.IndicatorInfo findSubDefaultUIInfo(int nMID, String szIndicatorName) {
        FavIndicatorManager.IndicatorInfo foundItem = new FavIndicatorManager.IndicatorInfo();
        int i, nSize = mDefaultSubChartIndicatorUIInfoList.size();
        for (i = 0; i < nSize; ++i) {
            int mid = mDefaultSubChartIndicatorUIInfoList.get(i).mMID;
            if (mid < 0) {
                String indicatorName = mDefaultSubChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (nMID==mid && (indicatorName.compareTo(szIndicatorName)==0)) {
                    foundItem.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (nMID==mid) {
                foundItem.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                break;
            }
        }

        return foundItem;
    }

    /**
     * A configured value of zero or less falls back to 20, so the limit is always positive.
     */
    private void loadMaxLimitFavoriteCount() {
        int nValue = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartMaxFavoriteIndicatorCount(false);
        if (nValue <= 0)
            mMaxLimitFavoriteIndicatorCount = DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT;
        else
            mMaxLimitFavoriteIndicatorCount = nValue;
    }

}
