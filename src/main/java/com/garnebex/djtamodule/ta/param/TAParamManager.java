/*
 * Builds the technical-analysis settings lists for the main chart and the sub chart by merging the
 * user's favorite indicators with a config-ordered list of supported indicators, and keeps the UI
 * info (name, sub-page flag, sub-page items, mid) for each resulting row. reloadIndicators, under
 * a lock, loads the mapping table from a string-array resource, optionally refreshes favorites,
 * hands them to the mapping, then builds both support lists and both merged lists. Each merge
 * rebuilds a current UI info list by matching rows against defaults that setMainChartConfig and
 * setSubChartConfig prepare. The position-keyed getters read those current lists. Favorite edits
 * rewrite the mapping's favorite set and save it through the favorites controller.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;

import com.base.app.res.IndicatorArrayRes;
import com.base.app.res.IndicatorStringRes;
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

/**
 * 技術分析指標參數處理器
 */
public class TAParamManager {

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(TAParamManager.class);

    /**
     * Eagerly created shared instance. The constructor reads UIConfig from AppObjectStore, so that
     * store must already hold a UIConfig when this class is first used. The public constructor
     * still allows separate instances, each with its own state.
     */
    private static TAParamManager mInstance = new TAParamManager();

    /**
     * 我的最愛指標
     */
    private FavIndicatorController mFavIndicatorAccessor = new FavIndicatorController(this);

    /**
     * Null until setContext. loadMappingTable reads a resource through it and
     * setExceedLimitListener builds its dialog with it, so setContext must come before
     * reloadIndicators or showing the limit dialog.
     */
    private Context mContext = null;

    /**
     * indicator_mapping_table 對應表
     */
    private IndicatorParamManager mTAIndicatorMapping = null;

    /**
     * 主圖 支援指標清單
     */
    private SparseArray<Integer> mMainChartItems = new SparseArray<>();

    /**
     * 副圖支援清單
     */
    private SparseArray<Integer> mSubChartItems = new SparseArray<>();

    /**
     * 依據 config 的順序
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> mMainSupportList = new ArrayList<>();

    /**
     * 依據 config 的順序
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> mSubSupportList = new ArrayList<>();

    /**
     * 主圖 預設的 UI info table
     */
    private ArrayList<IndicatorParamManager.IndicatorUiInfo> mDefaultMainChartIndicatorUIInfoList = new ArrayList<>();

    /**
     * 目前 顯示的 主圖 UI info table
     */
    private ArrayList<IndicatorParamManager.IndicatorUiInfo> mCurrMainChartIndicatorUIInfoList = new ArrayList<>();

    /**
     * 副圖 預設的 UI info table
     */
    private ArrayList<IndicatorParamManager.IndicatorUiInfo> mDefaultSubChartIndicatorUIInfoList = new ArrayList<>();

    /**
     * 目前 顯示的 副圖 UI info table
     */
    private ArrayList<IndicatorParamManager.IndicatorUiInfo> mCurrSubChartIndicatorUIInfoList = new ArrayList<>();

    /**
     * 主圖 指標清單 (我的最愛)
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> mMainChartIndicatorList = new ArrayList<>();

    /**
     * 副圖 指標清單 (我的最愛)
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> mSubChartIndicatorList = new ArrayList<>();

    /**
     * Set by setActiveSettingView. While it is null, setParamDs and showProgressBar do nothing.
     */
    private TAParamView mActiveSettingView = null;

    /**
     * Fallback limit that initMaxFavCount uses when the configured maximum is zero or negative.
     */
    private int DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT = 20;

    /**
     * Holds the dialog most recently built and shown by setExceedLimitListener.
     */
    private MessageBox mMsgBox = null;

    /**
     * One-shot listener: the dialog callback calls it once and then nulls it, so a later result
     * reaches only a listener that has been registered again.
     */
    private OnExceedLimitListener mExceedLimitMsgBoxListener = null;

    /**
     * Effective favorite limit, fixed once in the constructor. canAddFavorite and getMaxFavCount
     * read it.
     */
    private int mMaxLimitFavoriteIndicatorCount = 0;

    /**
     * reloadIndicators and the eight name, flag, sub-page and mid getters all synchronize on this
     * object. A getter therefore never reads the current UI info lists while a reload is
     * rebuilding them.
     */
    private Object mPrepareDataLock = new Object();

    /**
     * 主圖 指標項目 在 list 中的名字
     */
    protected SparseArray<String> mMainChartListItemMap;
    /**
     * 主圖 指標項目 在 list 中的 SUB PAGE FLAG
     */
    protected SparseArray<Integer> mMainChartSubPageFlag;
    /**
     * 主圖 指標項目 在 list 中的 SUB PAGE ITEM
     */
    protected SparseArray<String[]> mMainChartSubPageItem;
    /**
     * 主圖 指標項目 在 list 中的 mid
     */
    protected SparseArray<Integer> mMainChartListMidItemMap;

    /**
     * 副圖 指標項目 在 list 中的名字
     */
    protected SparseArray<String> mSubChartListItemMap;
    /**
     * 副圖 指標項目 在 list 中的 SUB PAGE FLAG
     */
    protected SparseArray<Integer> mSubChartSubPageFlag;
    /**
     * 副圖 指標項目 在 list 中的 SUB PAGE ITEM
     */
    protected SparseArray<String[]> mSubChartSubPageItem;
    /**
     * 副圖 指標項目 在 list 中的 mid
     */
    protected SparseArray<Integer> mSubChartListMidItemMap;


    /**
     * Constructor
     */
    public TAParamManager () {
        mContext = null;
        // The mapping starts empty. loadMappingTable fills it on the first reloadIndicators, so
        // lookups made before that find nothing.
        mTAIndicatorMapping = new IndicatorParamManager();
        mMainChartListItemMap = new SparseArray<>();
        mMainChartSubPageFlag = new SparseArray<>();
        mMainChartSubPageItem = new SparseArray<>();
        mMainChartListMidItemMap = new SparseArray<>();

        mSubChartListItemMap = new SparseArray<>();
        mSubChartSubPageFlag = new SparseArray<>();
        mSubChartSubPageItem = new SparseArray<>();
        mSubChartListMidItemMap = new SparseArray<>();

        // The limit is read from UIConfig only here, so a later change to the configured maximum
        // does not reach an existing instance.
        initMaxFavCount();
    }

    public static TAParamManager getInstance() {
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The data source goes straight to the favorites controller, which does the loading and saving
     * of favorites for this class.
     */
    public void setFavSource(DataManager symbolSvc) {
        mFavIndicatorAccessor.setSymbolSvc(symbolSvc);
    }

    /**
     * Returns the controller's data-ready state as it stands, without comparing against earlier
     * favorites.
     */
    public boolean hasFavChanged() {
        return mFavIndicatorAccessor.isDataReady();
    }

    /**
     * 重新載入 最愛指標
     */
    public boolean refreshFavorites() {
        // Always reports true, so no outcome of the controller's refresh is passed back to the
        // caller.
        mFavIndicatorAccessor.refresh();
        return true;
    }

    /**
     * 儲存 我的最愛指標
     * @param data : favorites
     * @return successful
     */
    public boolean applyFavorites(ArrayList<ScriptRef> data) {
        // A null list counts as nothing to save and is still reported as success. The stored
        // favorites are left as they were.
        if (data == null)
            return true;

        mFavIndicatorAccessor.saveIndicatorList(data);

        return true;
    }

    /**
     * 取得 主圖 指標
     */
    public ArrayList<IndicatorParamManager.ConvertedIndicator> getMainChartIndicators() {
        // The same list object is cleared and refilled on each call, so a reference returned
        // earlier now sees the new contents rather than a snapshot.
        mMainChartIndicatorList.clear();

        //取得我的最愛 的 主圖 指標
        ArrayList<IndicatorParamManager.ConvertedIndicator> favMainList = filterIndicators(true);
        // Favorites lead the main list, in the order the mapping holds them.
        mMainChartIndicatorList.addAll(favMainList);


        //依據 config 的順序 append 到 我的最愛 後面
        IndicatorParamManager.ConvertedIndicator item;
        int count = mMainSupportList.size();
        for (int i = 0; i < count; i++) {
            item = mMainSupportList.get(i);

            // Config placeholder rows (not-select and group markers) are copied only when their
            // mid equals the marker constant exactly. A row flagged as a placeholder that carries
            // any other mid is dropped.
            if (item.isUiNotSelect()) {
                if (IndicatorParamManager.ConvertedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                    IndicatorParamManager.ConvertedIndicator inst = new IndicatorParamManager.ConvertedIndicator();
                    inst.copyFrom(item);
                    mMainChartIndicatorList.add(inst);
                }
            } else if (item.isUiGroupItem()) {
                if (IndicatorParamManager.ConvertedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                    IndicatorParamManager.ConvertedIndicator inst = new IndicatorParamManager.ConvertedIndicator();
                    inst.copyFrom(item);
                    mMainChartIndicatorList.add(inst);
                }
            } else if (item.isSubChartMid()) {
                //主圖指標
                if (!containsMid(item, favMainList)) {
                    //我的最愛 沒有此 主圖指標，則append 至主圖
                    mMainChartIndicatorList.add(new IndicatorParamManager.ConvertedIndicator(item));
                }
            }
        }

        // Runs after the merge because skipping duplicate favorites can leave a group marker with
        // nothing after it, or two markers in a row.
        removeTrailingGroupItems(mMainChartIndicatorList);

        //set uiInfo to  mCurrMainChartIndicatorUIInfoList
        updateMainChartUIInfo();

        return mMainChartIndicatorList;
    }

    /**
     * 取得 副圖 指標
     */
    public ArrayList<IndicatorParamManager.ConvertedIndicator> getSubChartIndicators() {
        // Refilled in place like the main list, so references returned earlier see the new
        // contents.
        mSubChartIndicatorList.clear();

        //取得我的最愛 的 副圖 指標
        ArrayList<IndicatorParamManager.ConvertedIndicator> favSubList = filterIndicators(false);
        // Ensures favorites are inserted only once, after the first group marker. When the config
        // has no group row whose mid equals the marker constant, favorites do not appear in the
        // sub-chart list at all.
        boolean favInserted = false;

        //依據 config 的順序，並且 不在我的最愛的指標，append 到 副圖後面
        IndicatorParamManager.ConvertedIndicator item;
        int count = mSubSupportList.size();
        for (int i = 0; i < count; i++) {
            item = mSubSupportList.get(i);

            if (item.isUiNotSelect()) {
                if (IndicatorParamManager.ConvertedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == item.mMID) {
                    IndicatorParamManager.ConvertedIndicator inst = new IndicatorParamManager.ConvertedIndicator();
                    inst.copyFrom(item);
                    mSubChartIndicatorList.add(inst);
                }
            } else if (item.isUiGroupItem()) {
                if (IndicatorParamManager.ConvertedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                    IndicatorParamManager.ConvertedIndicator inst = new IndicatorParamManager.ConvertedIndicator();
                    inst.copyFrom(item);
                    mSubChartIndicatorList.add(inst);

                    // Favorites are inserted directly after the first group item of the config
                    // order.
                    if (!favInserted) {
                        //我的最愛
                        mSubChartIndicatorList.addAll(favSubList);
                        favInserted = true;
                    }
                }
            } else if (item.isSubChartIndicator()) {
                //副圖指標
                if (!containsMid(item, favSubList)) {
                    //我的最愛(副圖) 沒有此 指標，則append 至副圖
                    mSubChartIndicatorList.add(new IndicatorParamManager.ConvertedIndicator(item));
                }
            }
        }

        removeTrailingGroupItems(mSubChartIndicatorList);

        //set uiInfo to mCurrSubChartIndicatorUIInfoList
        updateSubChartUIInfo();

        return mSubChartIndicatorList;
    }

    /**
     * 去掉結尾以及連續多餘的群組設定
     *
     * @param data 指標清單
     * @return  成功
     */
    private boolean removeTrailingGroupItems(ArrayList<IndicatorParamManager.ConvertedIndicator> data) {
        // Walks from the end so removals do not shift entries still to be checked. Because count
        // shrinks, a run of trailing markers is removed one by one. Example: [G1, A, G2, G3, B,
        // G4, G5] drops G5 and G4 as trailing, then drops G2 because G3 follows it, giving [G1, A,
        // G3, B].
        int count = data.size();
        for (int i = (count - 1); i >= 0; i--) {
            IndicatorParamManager.ConvertedIndicator item = data.get(i);

            if (FavIndicatorController.IndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == item.mMID) {
                if (i == (count - 1)) {
                    data.remove(i);
                    count--;
                } else if (i < (count - 1)) {
                    IndicatorParamManager.ConvertedIndicator next = data.get(i + 1);
                    // Of two adjacent markers the earlier one is removed and the later one kept.
                    // The marker at index 0 is never removed this way, so [G0, G1, A] stays
                    // unchanged.
                    if (FavIndicatorController.IndicatorItem.INDICATOR_TYPE_UI_GROUP_ITEM == next.mMID &&
                            i > 0) {
                        //remove current group item
                        data.remove(i);
                        count--;
                    }
                }
            }
        }

        // Always true. The two callers ignore the result.
        return true;
    }

    /**
     * 利用 alg_sub_value, 從 mTAIndicatorMapping 找出指標
     */
    public IndicatorParamManager.ConvertedIndicator getIndicator(int algSubValue) {
        // Returns what the mapping holds for this mid. loadMainSupportList and loadSubSupportList
        // treat a null result as a mid missing from the table.
        return mTAIndicatorMapping.findItemByMid(algSubValue);
    }

    /**
     * 我的最愛中，是否有此值
     * @param algSubValue 指標 alg sub value
     * @return 是否有存在
     */
    public boolean hasIndicator(int algSubValue) {
        // Checks the favorite set held by the mapping. reloadIndicators fills that set, and
        // addSystemFavorite and removeFavorite change it.
        return mTAIndicatorMapping.containsFavMid(algSubValue);
    }

    public int getFavCount() {
        return mTAIndicatorMapping.getFavIndicatorCount();
    }


    /**
     * True when the indicator is already a favorite, which makes this a replacement, or when there
     * is room left. Example: with limit 20, a new mid at 19 favorites is allowed, but at 20
     * favorites it is refused.
     */
    public boolean canAddFavorite(int algSubValue) {

        //是否 已經存在
        boolean bHasIndicator = hasIndicator(algSubValue);

        int cntFav = getFavCount();
        int maxFavCount = getMaxFavCount();

        //尚有空間 或 此指標已存在
        if (bHasIndicator ||
                maxFavCount > cntFav) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 取得我的最愛指標的最大值
     * @return 最大值
     */
    public int getMaxFavCount() {
        return mMaxLimitFavoriteIndicatorCount;
    }

    /**
     * 增加 或取代 我的最愛
     * 將我的最愛 轉換後 呼叫 apply function
     */
    public boolean addSystemFavorite(int algSubValue) {
        // The limit is not checked here; canAddFavorite answers that beforehand. The object the
        // mapping returns for the mid is tagged with group "System" before it is added to the
        // favorites.
        IndicatorParamManager.ConvertedIndicator indicator = mTAIndicatorMapping.findItemByMid(algSubValue);
        indicator.mXSIndGroupID = "System";
        mTAIndicatorMapping.addConvertedItem(indicator);

        //convert to ScriptRef list
        ArrayList<ScriptRef> items = toFavItems(mTAIndicatorMapping.getConvertedFavIndicatorItems());

        // The whole favorite set, not only the change, is converted and handed to applyFavorites
        // as one list.
        applyFavorites(items);
        items.clear();

        return true;
    }

    /**
     * 移除 收藏的 指標
     * 將我的最愛 轉換後 呼叫 apply function
     */
    public boolean removeFavorite(int algSubValue) {
        // Removal uses the mapping's entry for the mid. The remaining favorites are then written
        // back as a full list, as in addSystemFavorite.
        IndicatorParamManager.ConvertedIndicator indicator = mTAIndicatorMapping.findItemByMid(algSubValue);
        mTAIndicatorMapping.removeConvertedItem(indicator);

        //convert to ScriptRef list
        ArrayList<ScriptRef> items = toFavItems(mTAIndicatorMapping.getConvertedFavIndicatorItems());

        applyFavorites(items);
        items.clear();

        return true;

    }

    /**
     * 利用 mid and mTAIndicatorMapping, 組成 ID, Group, GUID 的我的最愛清單
     *
     * @param indicatorList 圖表指標
     */
    public ArrayList<ScriptRef> toFavItems(ArrayList<IndicatorParamManager.ConvertedIndicator> indicatorList) {
        // Each entry's mid is resolved again through the mapping, and the mapping's mID (not the
        // favorite's mMID) becomes the ScriptRef ID string. A null group or GUID becomes an empty
        // string. Every mid must be present in the mapping, because the lookup result is used
        // directly.
        ArrayList<ScriptRef> favItems = new ArrayList<>();

        IndicatorParamManager.ConvertedIndicator indicator;

        int indCount = indicatorList.size();
        for (int i = 0; i < indCount; i++) {
            indicator = indicatorList.get(i);

            //我的最愛id 轉換為 ID, IndGroupID, ScriptGUID
            int mid = getIndicator(indicator.mMID).mID;
            String group = (indicator.mXSIndGroupID == null) ? "" : indicator.mXSIndGroupID;
            String guid = (indicator.mXSScriptGUID == null) ? "" : indicator.mXSScriptGUID;
            favItems.add(new ScriptRef(mid + "", group, guid));
        }

        return favItems;
    }

    public void reloadIndicators(boolean forceRefresh) {
        synchronized (mPrepareDataLock) {
            // The mapping table comes first because favorite conversion and both support lists
            // look up mids in it.
            loadMappingTable();

            if (forceRefresh) {
                refreshFavorites();
            }

            // Favorites are handed to the mapping before the chart lists are built, because
            // filterIndicators reads them back as converted items.
            ArrayList<FavIndicatorController.IndicatorItem> favItems = mFavIndicatorAccessor.getFavIndicatorList();

            mTAIndicatorMapping.setFavIndicatorItems(favItems);
            favItems.clear();

            // Each support list is loaded before its chart list because the get call iterates it.
            // Both loads are cached after their first non-empty result.
            loadMainSupportList();
            getMainChartIndicators();   //do filter here
            loadSubSupportList();
            getSubChartIndicators();    //do filter here
        }
    }

    /**
     * 將目前的 我的最愛 明細 重新處理
     * @param data 我的最愛
     */
    public void saveFavorites(ArrayList<ScriptRef> data) {
        // Passes data to the controller's buildIndicatorList. Unlike applyFavorites, this method
        // does not filter out null.
        mFavIndicatorAccessor.buildIndicatorList(data);
    }

    /**
     * Keys are positions 0..n-1 in mCurrMainChartIndicatorUIInfoList, matching the order of
     * getMainChartIndicators. A new array is built on each call, so callers may keep it. The flag,
     * sub-page and mid getters below use the same keys.
     */
    public SparseArray<String> getMainChartNames() {
        synchronized (mPrepareDataLock) {
            SparseArray<String> indicatorNames = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrMainChartIndicatorUIInfoList.size(); i++) {
                item = mCurrMainChartIndicatorUIInfoList.get(i);
                indicatorNames.put(i, item.mIndicatorName);
            }

            return indicatorNames;
        }
    }

    public SparseArray<Integer> getMainChartFlags() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> indicatorFlags = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrMainChartIndicatorUIInfoList.size(); i++) {
                item = mCurrMainChartIndicatorUIInfoList.get(i);
                indicatorFlags.put(i, item.mSubPageFlag);
            }

            return indicatorFlags;
        }
    }

    public SparseArray<String[]> getMainChartSubPageItems() {
        synchronized (mPrepareDataLock) {
            SparseArray<String[]> indicatorSubPages = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrMainChartIndicatorUIInfoList.size(); i++) {
                item = mCurrMainChartIndicatorUIInfoList.get(i);
                indicatorSubPages.put(i, item.mSubPageItem);
            }

            return indicatorSubPages;
        }
    }

    public SparseArray<Integer> getMainChartMids() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> indicatorMids = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrMainChartIndicatorUIInfoList.size(); i++) {
                item = mCurrMainChartIndicatorUIInfoList.get(i);
                indicatorMids.put(i, item.mMID);
            }

            return indicatorMids;
        }
    }

    /**
     * Same scheme over mCurrSubChartIndicatorUIInfoList, matching the order of
     * getSubChartIndicators. The three sub getters below use these keys too.
     */
    public SparseArray<String> getSubChartNames() {
        synchronized (mPrepareDataLock) {
            SparseArray<String> indicatorNames = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrSubChartIndicatorUIInfoList.size(); i++) {
                item = mCurrSubChartIndicatorUIInfoList.get(i);
                indicatorNames.put(i, item.mIndicatorName);
            }

            return indicatorNames;
        }
    }

    public SparseArray<Integer> getSubChartFlags() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> indicatorFlags = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrSubChartIndicatorUIInfoList.size(); i++) {
                item = mCurrSubChartIndicatorUIInfoList.get(i);
                indicatorFlags.put(i, item.mSubPageFlag);
            }

            return indicatorFlags;
        }
    }

    public SparseArray<String[]> getSubChartSubPageItems() {
        synchronized (mPrepareDataLock) {
            SparseArray<String[]> indicatorSubPages = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrSubChartIndicatorUIInfoList.size(); i++) {
                item = mCurrSubChartIndicatorUIInfoList.get(i);
                indicatorSubPages.put(i, item.mSubPageItem);
            }

            return indicatorSubPages;
        }
    }

    public SparseArray<Integer> getSubChartMids() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> indicatorMids = new SparseArray<>();

            IndicatorParamManager.IndicatorUiInfo item;
            for (int i = 0; i < mCurrSubChartIndicatorUIInfoList.size(); i++) {
                item = mCurrSubChartIndicatorUIInfoList.get(i);
                indicatorMids.put(i, item.mMID);
            }

            return indicatorMids;
        }
    }

    /**
     * 清除舊資料；設定主圖對應與名稱的文字清單
     *
     * @param indicatorNames 名字清單
     * @param indicatorFlags sub page flag 清單
     * @param indicatorSubPages 設定清單
     * @param indicatorMids mid清單
     */
    public void setMainChartConfig(
            SparseArray<String> indicatorNames,
            SparseArray<Integer> indicatorFlags,
            SparseArray<String[]> indicatorSubPages,
            SparseArray<Integer> indicatorMids) {

        // Old entries are cleared before copying, so keys missing from the new arrays do not
        // survive from an earlier call.
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();

        DjHelper.putAll(mMainChartListItemMap, indicatorNames);
        DjHelper.putAll(mMainChartSubPageFlag, indicatorFlags);
        DjHelper.putAll(mMainChartSubPageItem, indicatorSubPages);
        DjHelper.putAll(mMainChartListMidItemMap, indicatorMids);

        // Keys are config positions, matching the index i that loadDefaultMainChartUI and
        // loadMainSupportList use. The default UI list is built only by the first call that finds
        // it empty. A later call updates these maps but not defaults already built.
        loadDefaultMainChartUI();
    }

    /**
     * 清除舊資料：設定副圖對應與名稱的文字清單
     *
     * @param indicatorNames 名字清單
     * @param indicatorFlags sub page flag 清單
     * @param indicatorSubPages 設定清單
     * @param indicatorMids mid清單
     */
    public void setSubChartConfig(
            SparseArray<String> indicatorNames,
            SparseArray<Integer> indicatorFlags,
            SparseArray<String[]> indicatorSubPages,
            SparseArray<Integer> indicatorMids) {

        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();

        DjHelper.putAll(mSubChartListItemMap, indicatorNames);
        DjHelper.putAll(mSubChartSubPageFlag, indicatorFlags);
        DjHelper.putAll(mSubChartSubPageItem, indicatorSubPages);
        DjHelper.putAll(mSubChartListMidItemMap, indicatorMids);

        // Same build-once rule as the main chart: the sub defaults are not rebuilt once they
        // exist.
        loadDefaultSubChartUI();
    }

    /**
     * 設定 目前使用的 TAParamView
     * @param view 設定畫面
     */
    public void setActiveSettingView(TAParamView view) {
        mActiveSettingView = view;
    }

    public void setParamDs(TAParamDs paramDS) {
        if (mActiveSettingView != null) {
            // Forwarded only while a view is registered. Otherwise the data is dropped.
            mActiveSettingView.setTAParamDS(paramDS);
        }
    }

    /**
     * 顯示ProgressBar
     * @param isShow    show or hide
     */
    public void showProgressBar(boolean isShow) {
        if (mActiveSettingView != null) {
            mActiveSettingView.showProgressBar(isShow);
        }
    }

    /**
     * 取得被選的指標
     * @return 我的最愛指標的複本
     */
    public ArrayList<IndicatorParamManager.ConvertedIndicator> getSelectedIndicators() {

        // Returns new copies, so callers may change them without touching the mapping's favorites.
        ArrayList<IndicatorParamManager.ConvertedIndicator> allSelectedList = new ArrayList<>();

        //我的最愛
        ArrayList<IndicatorParamManager.ConvertedIndicator> fav_indicators = mTAIndicatorMapping.getConvertedFavIndicatorItems();

        int count = fav_indicators.size();
        IndicatorParamManager.ConvertedIndicator fav_item;
        IndicatorParamManager.ConvertedIndicator selected_item;
        for (int i = 0; i < count; i++) {
            fav_item = fav_indicators.get(i);
            if (fav_item == null)
                continue;

            // Non-script favorites are replaced by the mapping's full entry for their mid, and
            // that entry is tagged with group "System" before copying. Script favorites are copied
            // as stored.
            if (fav_item.mMID != FavIndicatorController.IndicatorItem.INDICATOR_TYPE_XSScript) {
                fav_item = mTAIndicatorMapping.findItemByMid(fav_item.mMID);
                fav_item.mXSIndGroupID = "System";
                selected_item = new IndicatorParamManager.ConvertedIndicator(fav_item);
            } else {
                selected_item = new IndicatorParamManager.ConvertedIndicator(fav_item);
            }

            allSelectedList.add(selected_item);
        }

        return allSelectedList;
    }

    /**
     * 設定當超過預設的最大我的最愛個數時的接聽器
     * @param listener  OnExceedLimitListener
     */
    public void setExceedLimitListener(OnExceedLimitListener listener) {
        // Registering the listener also builds and shows the limit dialog right away, using
        // mContext, with title and message text taken from ThemeManager.
        mExceedLimitMsgBoxListener = listener;

        if (mMsgBox != null) {
            mMsgBox = null;
        }

        String title = ThemeManager.getInstance().getUIText(IndicatorStringRes.app_name);
        String message = ThemeManager.getInstance().getUIText(IndicatorStringRes.exceed_max_fav_indicator_count);

        mMsgBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_OK)
                .setTitleWithSeparator(title, Gravity.CENTER, false)
                .setMessage(message, Gravity.CENTER)
                .setButtonText(MessageBox.ButtonType.OK, IndicatorStringRes.messageBoxConfirm)
                .buildAndShow();

        // The callback runs the listener once and then clears it, so later results go nowhere
        // until a listener is set again.
        mMsgBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult dialogResult, Object anything) {
                if (mExceedLimitMsgBoxListener != null) {
                    mExceedLimitMsgBoxListener.onResult(dialogResult, anything);
                    mExceedLimitMsgBoxListener = null;  //清除 tamanager已經存的listener
                }
            }
        });
    }

    //region border line private functions

    /**
     * 讀取主圖指標預設的 UI 資訊
     */
    private void loadDefaultMainChartUI() {
        // Built once. An existing non-empty default list is kept as it is.
        if (mDefaultMainChartIndicatorUIInfoList.size() > 0)
            return;

        IndicatorParamManager.IndicatorUiInfo info;

        SparseArray<Integer> paramCodes = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaParamCodes();
        for (int i = 0; i < paramCodes.size(); i++) {
            // Position i of taParamCodes is the key into the name, flag and sub-page maps.
            // Example: if the flag map holds 1 at key 2, entry 2 gets flag 1 and the sub-page
            // items stored at key 2. Any other flag, or a missing key (read as 0), gives flag 0
            // and no sub-page items.
            int algSubValue = paramCodes.valueAt(i);

            if (1 == mMainChartSubPageFlag.get(i, 0)) {
                info = new IndicatorParamManager.IndicatorUiInfo(algSubValue,
                        1,
                        mMainChartSubPageItem.get(i),
                        mMainChartListItemMap.get(i));
            } else {
                info = new IndicatorParamManager.IndicatorUiInfo(algSubValue, 0, null,
                        mMainChartListItemMap.get(i));
            }

            mDefaultMainChartIndicatorUIInfoList.add(info);
        }
    }

    /**
     * 讀取副圖指標預設的 UI 資訊
     */
    private void loadDefaultSubChartUI() {
        if (mDefaultSubChartIndicatorUIInfoList.size() > 0)
            return;

        IndicatorParamManager.IndicatorUiInfo info;

        // The sub chart uses the taParamOrders list, whose positions key the sub-chart maps.
        SparseArray<Integer> paramOrders = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaParamOrders();
        for (int i = 0; i < paramOrders.size(); i++) {
            int algSubValue = paramOrders.valueAt(i);

            if (1 == mSubChartSubPageFlag.get(i, 0)) {
                info = new IndicatorParamManager.IndicatorUiInfo(algSubValue, 1,
                        mSubChartSubPageItem.get(i),
                        mSubChartListItemMap.get(i));
            } else {
                info = new IndicatorParamManager.IndicatorUiInfo(algSubValue, 0, null,
                        mSubChartListItemMap.get(i));
            }

            mDefaultSubChartIndicatorUIInfoList.add(info);
        }
    }

    /**
     * 讀取 config 並設定主圖支援指標清單
     * @return  主圖支援指標
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> loadMainSupportList() {
        // Cached: once the list is non-empty it is returned as is, and the config is not read
        // again.
        if (mMainSupportList.size() > 0) {
            return mMainSupportList;
        }

        // The config list is fetched only while the local copy is empty.
        if (mMainChartItems.size() == 0)
            mMainChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaParamCodes();

        int mid;
        IndicatorParamManager.ConvertedIndicator indicator;
        for (int i = 0; i < mMainChartItems.size(); i++) {
            mid = mMainChartItems.valueAt(i);

            // Positive mids become copies of mapping entries; mids missing from the mapping are
            // logged and skipped. Zero and negative mids become placeholder rows named from
            // mMainChartListItemMap at the same config position. Example: a non-positive mid at
            // position 3 becomes a placeholder with that mid and the name at key 3, even when
            // earlier entries were skipped.
            if (mid > 0) {
                indicator = mTAIndicatorMapping.findItemByMid(mid);
                if (indicator == null) {
                    //can't find mid in MappingTable, skip it
                    logger.info("<TA>can't find mid in MappingTable, mid=({})", mid);
                    continue;
                }
                indicator = new IndicatorParamManager.ConvertedIndicator(indicator);
            } else {
                indicator = new IndicatorParamManager.ConvertedIndicator(mid, -1, null, null,
                        mMainChartListItemMap.get(i));
            }

            mMainSupportList.add(indicator);
        }

        return mMainSupportList;
    }

    /**
     * 讀取 config 並設定副圖支援指標清單
     * @return  副圖支援指標
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> loadSubSupportList() {
        if (mSubSupportList.size() > 0) {
            return mSubSupportList;
        }

        if (mSubChartItems.size() == 0)
            mSubChartItems = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaParamOrders();

        int mid;
        IndicatorParamManager.ConvertedIndicator indicator;
        for (int i = 0; i < mSubChartItems.size(); i++) {
            mid = mSubChartItems.valueAt(i);

            // Follows the same rules as the main list, taking names from mSubChartListItemMap.
            if (mid > 0) {
                indicator = mTAIndicatorMapping.findItemByMid(mid);
                if (indicator == null) {
                    //can't find mid in MappingTable, skip it
                    logger.info("<TA>can't find mid in MappingTable, mid=({})", mid);
                    continue;
                }
                indicator = new IndicatorParamManager.ConvertedIndicator(indicator);
            } else {
                indicator = new IndicatorParamManager.ConvertedIndicator(mid, -1, null, null,
                        mSubChartListItemMap.get(i));
            }

            mSubSupportList.add(indicator);
        }

        return mSubSupportList;
    }

    /**
     * 從我的最愛指標中，過濾出我的最愛內的 main or sub chart
     * 主圖為 true
     * 副圖為 false
     */
    private ArrayList<IndicatorParamManager.ConvertedIndicator> filterIndicators(boolean inMainChart) {
        // Builds new copies in favorite order and skips null entries. The main side keeps items
        // passing isSubChartMid and the sub side keeps items passing isSubChartIndicator; an item
        // passing neither test lands in neither list.
        ArrayList<IndicatorParamManager.ConvertedIndicator> filteredList = new ArrayList<>();

        //我的最愛
        ArrayList<IndicatorParamManager.ConvertedIndicator> fav_indicators = mTAIndicatorMapping.getConvertedFavIndicatorItems();

        int count = fav_indicators.size();
        IndicatorParamManager.ConvertedIndicator fav_item;
        IndicatorParamManager.ConvertedIndicator selected_item;
        for (int i = 0; i < count; i++) {
            fav_item = fav_indicators.get(i);
            if (fav_item == null)
                continue;

            selected_item = new IndicatorParamManager.ConvertedIndicator(fav_item);

            if (inMainChart) {
                //① 主圖指標 append here
                if (fav_item.isSubChartMid()) {
                    filteredList.add(selected_item);
                }
            } else {
                //② 副圖指標 append here
                if (fav_item.isSubChartIndicator()) {
                    filteredList.add(selected_item);
                }
            }
        }

        return filteredList;
    }

    /**
     * 列表中是否有指定的 indicator?
     * 利用 mid 來比對
     */
    private boolean containsMid(IndicatorParamManager.ConvertedIndicator indicator, ArrayList<IndicatorParamManager.ConvertedIndicator> list) {
        // A null indicator, or a null or empty list, gives false. Matching compares mMID only, so
        // two entries with the same mid but different names or groups count as the same.
        if (indicator == null ||
                list == null ||
                list.size() == 0)
            return false;

        boolean bContains = false;

        IndicatorParamManager.ConvertedIndicator item;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            item = list.get(i);
            if (indicator.mMID == item.mMID) {
                bContains = true;
                break;
            }
        }

        return bContains;
    }

    /**
     * 讀取 mapping table, 並設定到 mTAIndicatorMapping
     */
    private void loadMappingTable() {
        // Loaded once; later calls keep the existing table. mContext must be set before the first
        // call.
        if (mTAIndicatorMapping.getMappingTableSize() > 0)
            return;

        String[] indicatorList = mContext.getResources().getStringArray(IndicatorArrayRes.indicator_mapping_table);

        mTAIndicatorMapping.loadMappingTable(indicatorList);
    }

    /**
     * 依據主圖指標清單 更新目前的 UI info
     */
    private void updateMainChartUIInfo() {
        // Cleared and then refilled in the same order as mMainChartIndicatorList.
        mCurrMainChartIndicatorUIInfoList.clear();

        IndicatorParamManager.IndicatorUiInfo defaultUiInfo;

        for (int i = 0; i < mMainChartIndicatorList.size(); i++) {
            defaultUiInfo = findMainUIInfo(mMainChartIndicatorList.get(i).mMID, mMainChartIndicatorList.get(i).mIndicatorName);
            mCurrMainChartIndicatorUIInfoList.add(defaultUiInfo);

            // Each indicator gets its own copy, so edits made through an indicator's mUIInfo do
            // not change the entry the getters read.
            IndicatorParamManager.IndicatorUiInfo instUiInfo = new IndicatorParamManager.IndicatorUiInfo();
            instUiInfo.copyFrom(defaultUiInfo);

            mMainChartIndicatorList.get(i).mUIInfo = instUiInfo;
        }
    }

    /**
     * 依據副圖指標清單 更新目前的 UI info
     */
    private void updateSubChartUIInfo() {
        mCurrSubChartIndicatorUIInfoList.clear();

        IndicatorParamManager.IndicatorUiInfo defaultUiInfo;

        for (int i = 0; i < mSubChartIndicatorList.size(); i++) {
            defaultUiInfo = findSubUIInfo(mSubChartIndicatorList.get(i).mMID, mSubChartIndicatorList.get(i).mIndicatorName);
            mCurrSubChartIndicatorUIInfoList.add(defaultUiInfo);

            IndicatorParamManager.IndicatorUiInfo instUiInfo = new IndicatorParamManager.IndicatorUiInfo();
            instUiInfo.copyFrom(defaultUiInfo);

            mSubChartIndicatorList.get(i).mUIInfo = instUiInfo;
        }
    }

    /**
     * 依據 mid, 以及 name 取得 mDefaultMainChartIndicatorUIInfoList 中對應我的最愛的 UI info
     * @param curr_mid  指標的mid
     * @param currIndicatorName 指標名稱
     * @return  對應我的最愛的 UI info
     */
    private IndicatorParamManager.IndicatorUiInfo findMainUIInfo(int curr_mid, String currIndicatorName) {
        // Starts blank, so a mid with no default row gets an empty UI info instead of null.
        IndicatorParamManager.IndicatorUiInfo defaultUiInfo = new IndicatorParamManager.IndicatorUiInfo();

        int root_mid;
        int count = mDefaultMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            root_mid = mDefaultMainChartIndicatorUIInfoList.get(i).mMID;

            // Negative mids also need a name match, because several placeholder rows can share one
            // mid. Positive mids match on mid alone, and the first match wins. Example: a lookup
            // of mid 7 stops at the first default row whose mMID is 7, whatever its name.
            if (root_mid < 0) {
                String name = mDefaultMainChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (curr_mid == root_mid &&
                        name.compareTo(currIndicatorName) == 0) {
                    defaultUiInfo.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else {
                if (curr_mid == root_mid) {
                    defaultUiInfo.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                    break;
                }
            }
        }
        return defaultUiInfo;
    }

    /**
     * 依據 mid, 以及 name 取得 mDefaultSubChartIndicatorUIInfoList 中對應我的最愛的 UI info
     * @param curr_mid  指標的mid
     * @param currIndicatorName 指標名稱
     * @return  對應我的最愛的 UI info
     */
    private IndicatorParamManager.IndicatorUiInfo findSubUIInfo(int curr_mid, String currIndicatorName) {
        // Same matching as findMainUIInfo, over the sub-chart defaults. With no match it returns a
        // blank UI info.
        IndicatorParamManager.IndicatorUiInfo defaultUiInfo = new IndicatorParamManager.IndicatorUiInfo();

        int root_mid;
        int count = mDefaultSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            root_mid = mDefaultSubChartIndicatorUIInfoList.get(i).mMID;

            if (root_mid < 0) {
                String name = mDefaultSubChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (curr_mid == root_mid &&
                        name.compareTo(currIndicatorName) == 0) {
                    defaultUiInfo.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else {
                if (curr_mid == root_mid) {
                    defaultUiInfo.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                    break;
                }
            }
        }

        return defaultUiInfo;
    }


    /**
     * 作最大限制個數檢查
     */
    private void initMaxFavCount() {
        // Example: a configured value of 30 gives a limit of 30, while 0 or -5 gives the fallback
        // of 20.
        int maxLimitFavoriteIndicatorCount = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaMaxFavoriteIndicatorCount();
        if (maxLimitFavoriteIndicatorCount <= 0)
            mMaxLimitFavoriteIndicatorCount = DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT;
        else
            mMaxLimitFavoriteIndicatorCount = maxLimitFavoriteIndicatorCount;
    }


    /**
     * Receives the limit dialog's result once per registration through setExceedLimitListener.
     */
    public interface OnExceedLimitListener {
        void onResult(MessageBox.DialogResult dialogResult, Object anything);
    }
}
