/*
 * Builds the lists of indicators offered for the main chart and the sub chart. It merges the
 * user's favorite indicators with a support list drawn from UIConfig, then binds per-item display
 * info built from server-supplied defaults. A shared instance from getInstance holds all of this
 * state. refreshChartData must run after setContext: it loads the indicator mapping table, reads
 * favorites from FavIndicatorManager2, builds each support list once, then rebuilds both indicator
 * lists. setMainChartConfig and setSubChartConfig supply the server defaults that the UI getters
 * later expose by list position.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.ScriptLink;
import com.garnebex.djcore.data.uiconfig.ChartSettingConfig;
import com.garnebex.djcore.data.uiconfig.ChartSettingConfig.MainParamEntry;
import com.garnebex.djcore.data.uiconfig.ChartSettingConfig.SubParamEntry;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.param.FavIndicatorManager.IndicatorInfo;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FavIndicatorLoadListener so it can be handed to FavIndicatorManager2;
 * onLoadingChanged forwards the loading state to the active setting view.
 */
public class IndicatorManager implements FavIndicatorLoadListener {

    private static final Logger logger = LoggerFactory.getLogger(IndicatorManager.class);

    /**
     * Receives the result of the exceed-limit dialog; setExceedLimitListener delivers one result
     * and then drops the listener.
     */
    public interface ExceedLimitListener {
        void onExceedLimitResult(MessageBox.DialogResult result, Object data);
    }

    /**
     * Created eagerly when the class initialises, so the constructor and the UIConfig read in
     * loadMaxLimit run at that point; the limit is not read again later.
     */
    private static IndicatorManager mInstance = new IndicatorManager();


    /**
     * Receives this instance, which implements FavIndicatorLoadListener; every favorite read,
     * refresh and save in this class goes through this accessor.
     */
    private FavIndicatorManager2 mFavIndicatorAccessor = new FavIndicatorManager2(this);

    /**
     * Used for resources in loadIndicatorMapping and as the dialog context in
     * setExceedLimitListener, so setContext has to be called before either runs.
     */
    private Context mContext = null;
    //MappedIndicator
    private FavIndicatorManager mChartIndicatorMapping = null;
    //default data from server report page
    private SparseArray<Integer> mMainChartItems = new SparseArray<Integer>();
    /**
     * Like mMainChartItems, this is filled from UIConfig only while it is empty, so the
     * position-ordered ids are read once per instance.
     */
    private SparseArray<Integer> mSubChartItems = new SparseArray<Integer>();
    //default from ui config
    private ArrayList<FavIndicatorManager.MappedIndicator> mMainSupportList = new ArrayList<FavIndicatorManager.MappedIndicator>();
    /**
     * Each support list is built once by its ensure method and then reused; its order decides the
     * order of the merged list.
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> mSubSupportList = new ArrayList<FavIndicatorManager.MappedIndicator>();

    //default ui info list
    private ArrayList<FavIndicatorManager.IndicatorInfo> mDefaultMainChartIndicatorUIInfoList = new ArrayList<FavIndicatorManager.IndicatorInfo>();
    //bind in MappedIndicator
    private ArrayList<FavIndicatorManager.IndicatorInfo> mCurrMainChartIndicatorUIInfoList = new ArrayList<FavIndicatorManager.IndicatorInfo>();
    //default ui info list
    private ArrayList<FavIndicatorManager.IndicatorInfo> mDefaultSubChartIndicatorUIInfoList = new ArrayList<FavIndicatorManager.IndicatorInfo>();
    //bind in MappedIndicator
    private ArrayList<FavIndicatorManager.IndicatorInfo> mCurrSubChartIndicatorUIInfoList = new ArrayList<FavIndicatorManager.IndicatorInfo>();

    //user selected list
    private ArrayList<FavIndicatorManager.MappedIndicator> mMainChartIndicatorList = new ArrayList<FavIndicatorManager.MappedIndicator>();
    //user selected list
    private ArrayList<FavIndicatorManager.MappedIndicator> mSubChartIndicatorList = new ArrayList<FavIndicatorManager.MappedIndicator>();
    //control list data access concurrence
    private Object mMainChartListLock = new Object(); // lock common adapter data
    //control list data access concurrence
    private Object mSubChartListLock = new Object(); // lock common adapter data

    /**
     * View that receives chart parameters and loading state; while it is null, dispatchChartParam
     * and onLoadingChanged do nothing.
     */
    private TaSettingView mActiveSettingView = null;

    /**
     * Fallback used by loadMaxLimit when the config value is zero or negative.
     */
    private int DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT = 20;

    //exceed limit message box
    private MessageBox mMsgBox = null;
    /**
     * Cleared after its first result, so one dialog answer reaches the listener only once.
     */
    private ExceedLimitListener mExceedLimitMsgBoxListener = null;

    /**
     * Set only in the constructor by loadMaxLimit; canAddFavorite compares the converted favorite
     * count against it.
     */
    private int mMaxLimitFavoriteIndicatorCount = 0;

    /**
     * Outer lock held by refreshChartData, both list builders and all UI getters, so the getters
     * cannot run while the lists are rebuilt. The list locks are only taken inside it, and Java
     * monitors are reentrant, so refreshChartData can call the builders while holding it.
     */
    private Object mPrepareDataLock = new Object();

    /**
     * Field initialisers above have already run; this creates only the mapping holder and the
     * server-default maps, while the mapping table itself is loaded later by refreshChartData.
     */
    public IndicatorManager() {
        mContext = null;
        mChartIndicatorMapping = new FavIndicatorManager();
        //default item from server
        mMainChartListItemMap = new SparseArray<String>();
        mMainChartSubPageFlag = new SparseArray<Integer>();
        mMainChartSubPageItem = new SparseArray<ArrayList<ChartSettingConfig.MainParamEntry>>();
        mMainChartListMidItemMap = new SparseArray<Integer>();
        //default item from server
        mSubChartListItemMap = new SparseArray<String>();
        mSubChartSubPageFlag = new SparseArray<Integer>();
        mSubChartSubPageItem = new SparseArray<ArrayList<ChartSettingConfig.SubParamEntry>>();
        mSubChartListMidItemMap = new SparseArray<Integer>();
        // Reads the favorite limit from UIConfig now, so the config must be available whenever an
        // instance is created.
        loadMaxLimit();
    }

    public static IndicatorManager getInstance() {
        return mInstance;
    }

    public void setContext(Context xctx) {
        mContext = xctx;
    }

    /**
     * Passes the data source to the accessor; isFavoriteEnabled later reports whether the accessor
     * has symbol data.
     */
    public void setDataSource(DataManager dsm) {
        mFavIndicatorAccessor.setSymbolService(dsm);
    }

    public boolean isFavoriteEnabled() {
        return mFavIndicatorAccessor.hasSymbolData();
    }

    /**
     * Asks the accessor to refresh its favorites and always returns true; refreshChartData calls
     * it before reading the list when resetDefault is set.
     */
    public boolean resetFavorites() {
        mFavIndicatorAccessor.refreshFavIndicators();
        return true;
    }

    /**
     * A null list is ignored without saving; both paths return true, so the result never signals a
     * failure.
     */
    public boolean updateFavorites(ArrayList<ScriptLink> favList) {
        if (favList == null) {
            return true;
        }
        mFavIndicatorAccessor.saveFavIndicators(favList);
        return true;
    }

    /**
     * Rebuilds the main list in place. Favorites that are group ranges come first, then the
     * support list is walked in order. Not-select and group items are copied only when their mMID
     * also equals the matching type constant. A group range is added only when no favorite has the
     * same mMID. Example: favorites [range 5] and support [not-select, group, range 5, range 7]
     * give [range 5, not-select, group, range 7]. The returned list is the field itself, so the
     * next call clears what callers hold.
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getMainChartIndicators() {
        //protect favorite indicator and the UI info readers
        synchronized (mPrepareDataLock) {
        synchronized (mMainChartListLock) {
            mMainChartIndicatorList.clear();
            //fill favorite indicators
            ArrayList<FavIndicatorManager.MappedIndicator> mainChartIndicators
                    = buildIndicatorList(true);

            //Main chart : add all group range first
            mMainChartIndicatorList.addAll(mainChartIndicators);
            //merge with support list
            int supportCount = mMainSupportList.size();
            for (int i = 0; i < supportCount; i++) {
                FavIndicatorManager.MappedIndicator assistIndicator = mMainSupportList.get(i);
                if (assistIndicator.isUiNotSelect()) {
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == assistIndicator.mMID) {
                        FavIndicatorManager.MappedIndicator item = new FavIndicatorManager.MappedIndicator();
                        item.copyFrom(assistIndicator);
                        mMainChartIndicatorList.add(item);
                    }
                } else if (assistIndicator.isUiGroupItem()) {
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == assistIndicator.mMID) {
                        FavIndicatorManager.MappedIndicator item = new FavIndicatorManager.MappedIndicator();
                        item.copyFrom(assistIndicator);
                        mMainChartIndicatorList.add(item);
                    }
                } else if (assistIndicator.isUiGroupRange()) {
                    // Skips ranges already placed from favorites, so a favorited range appears
                    // once, at the top.
                    if (!containsMID(assistIndicator, mainChartIndicators)) {
                        mMainChartIndicatorList.add(new FavIndicatorManager.MappedIndicator(assistIndicator));
                    }
                }
            }
            // Trimming before binding keeps mCurrMainChartIndicatorUIInfoList the same length and
            // order as the returned list.
            removeTrailingGroupItems(mMainChartIndicatorList);

            //bind UI-Info
            updateMainUIInfo();

            return mMainChartIndicatorList;
        }// end of synchronized
        }
    }

    /**
     * Rebuilds the sub list by walking the support list. Favorites that are custom indicators go
     * in as one block right after the first group item that passes the type check, but only when
     * ENABLE_SHOW_FAVORITE_GROUP is set; if no such group item exists, no favorites are placed.
     * Example with the flag set: support [group, custom 3, custom 8] and favorites [custom 8] give
     * [group, custom 8, custom 3].
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getSubChartIndicators() {
        //protect favorite indicator and the UI info readers
        synchronized (mPrepareDataLock) {
        synchronized (mSubChartListLock) {
            mSubChartIndicatorList.clear();
            //fill favorite indicators
            ArrayList<FavIndicatorManager.MappedIndicator> sub_chart_indicators
                    = buildIndicatorList(false);
            // Guards the one-time insertion of the favorites block after the first group item.
            boolean favoritesAdded = false;

            //merge with support list
            int supportCount = mSubSupportList.size();
            for (int i = 0; i < supportCount; i++) {
                FavIndicatorManager.MappedIndicator assistIndicator = mSubSupportList.get(i);
                if (assistIndicator.isUiNotSelect()) {
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_NOT_SELECT == assistIndicator.mMID) {
                        FavIndicatorManager.MappedIndicator item = new FavIndicatorManager.MappedIndicator();
                        item.copyFrom(assistIndicator);
                        mSubChartIndicatorList.add(item);
                    }
                } else if (assistIndicator.isUiGroupItem()) {
                    if (FavIndicatorManager.MappedIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == assistIndicator.mMID) {
                        FavIndicatorManager.MappedIndicator item = new FavIndicatorManager.MappedIndicator();
                        item.copyFrom(assistIndicator);
                        mSubChartIndicatorList.add(item);
                        if (ChartSettingParamAdapter.ENABLE_SHOW_FAVORITE_GROUP
                                && !favoritesAdded) {//first GroupItem add selected item on top
                            mSubChartIndicatorList.addAll(sub_chart_indicators);
                            favoritesAdded = true;
                        }
                    }
                } else if (ChartSettingParamAdapter.ENABLE_SHOW_FAVORITE_GROUP) {
                    //prevent duplicated add custom indicator which exist on merge-list
                    if (assistIndicator.isCustomIndicator()) {
                        // Sub chart : insert customs at end
                        if (!containsMID(assistIndicator, sub_chart_indicators)) {
                            mSubChartIndicatorList.add(new FavIndicatorManager.MappedIndicator(assistIndicator));
                        }
                    }
                } else {
                    // With the flag off, favorites are never merged, so every custom support item
                    // is added whether or not it is a favorite.
                    if (assistIndicator.isCustomIndicator()) {
                        // Sub chart : insert customs at end
                        mSubChartIndicatorList.add(new FavIndicatorManager.MappedIndicator(assistIndicator));
                    }
                }

            }//end of for(merge list)
            // Runs before updateSubUIInfo so removed group items get no UI info and the bound list
            // matches the final list.
            removeTrailingGroupItems(mSubChartIndicatorList);
            //bind UI-Info
            updateSubUIInfo();
            return mSubChartIndicatorList;
        }// end of synchronized
        }
    }

    /**
     * remove UI-GroupItem at last, and a UI-GroupItem directly followed by another one
     */
    private boolean removeTrailingGroupItems(
            ArrayList<FavIndicatorManager.MappedIndicator> indList) {
        // Walks backwards so removals do not shift indexes still to be visited. size drops after
        // each removal, so a run of group items at the end is removed one by one. Example: [G, A,
        // G, G] becomes [G, A]. [A, G, G, B] becomes [A, G, B]. In [G, G, A] both G stay: index 0
        // is never removed for a following group item, and the second G is followed by A. Always
        // returns true.
        int size = indList.size();
        for (int i = size - 1; i >= 0; i--) {
            FavIndicatorManager.MappedIndicator indItem = indList.get(i);
            if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == indItem.mMID) {
                if (i == size - 1) {
                    indList.remove(i);
                    size--;
                } else if (i < size - 1) {
                    FavIndicatorManager.MappedIndicator indItem2 = indList.get(i + 1);
                    if (FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_UI_GROUP_ITEM == indItem2.mMID) {
                        if (i > 0) {
                            indList.remove(i);
                            size--;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns whatever the mapping table holds for mid; ensureMainSupportList treats a null result
     * as an unmapped id and skips it.
     */
    public FavIndicatorManager.MappedIndicator getIndicator(int mid) {
        return mChartIndicatorMapping.findMappingByMid(mid);
    }

    public boolean isIndicatorEnabled(int mid) {
        return mChartIndicatorMapping.containsMid(mid);
    }

    public int getIndicatorCount() {
        return mChartIndicatorMapping.getConvertedItemCount();
    }

    /**
     * An id that containsMid already reports is always allowed; otherwise a free slot is needed.
     * Example with a limit of 20: 19 converted items allow a new id, 20 do not.
     */
    public boolean canAddFavorite(int mid) {
        boolean isEnabled = isIndicatorEnabled(mid);
        int favCount = getIndicatorCount();
        int maxCount = getMaxLimitFavoriteIndicatorCount();
        return (isEnabled || ((!isEnabled) && (maxCount > favCount)));
    }

    public int getMaxLimitFavoriteIndicatorCount() {
        return mMaxLimitFavoriteIndicatorCount;
    }

    /**
     * Sets the group of the mapping entry found for mid to System and adds it to the converted
     * list. It then hands the whole converted list, as ScriptLinks, to updateFavorites. Always
     * returns true.
     */
    public boolean addFavorite(int mid) {
        FavIndicatorManager.MappedIndicator indicator = mChartIndicatorMapping.findMappingByMid(mid);
        indicator.mXSIndGroupID = "System";
        mChartIndicatorMapping.addConvertedItem(indicator);
        //save list
        ArrayList<ScriptLink> favIndicator = toFavoriteList(
                mChartIndicatorMapping.getConvertedFavIndicatorItems());
        updateFavorites(favIndicator);
        //release the resource
        favIndicator.clear();
        return true;
    }

    /**
     * Removes the mapping entry for mid from the converted list and saves the remaining list the
     * same way addFavorite does.
     */
    public boolean removeFavorite(int mid) {
        mChartIndicatorMapping.removeConvertedItem(mChartIndicatorMapping.findMappingByMid(mid));
        //save list
        ArrayList<ScriptLink> favIndicator = toFavoriteList(
                mChartIndicatorMapping.getConvertedFavIndicatorItems());
        updateFavorites(favIndicator);
        //release the resource
        favIndicator.clear();
        return true;
    }

    /**
     * Each ScriptLink takes the mID of the mapping entry found by the item's mMID, not the item's
     * own mID, written as a decimal string. Group and script ids come from the item, with null
     * turned into empty strings. Example: an item with mMID 7, whose mapping entry has mID 12, and
     * group System yields a link with id 12 and group System.
     */
    public ArrayList<ScriptLink> toFavoriteList(
            ArrayList<FavIndicatorManager.MappedIndicator> converted) {
        ArrayList<ScriptLink> favoriteList = new ArrayList<ScriptLink>();
        int size = converted.size();

        for (int i = 0; i < size; i++) {
            FavIndicatorManager.MappedIndicator item = converted.get(i);
            FavIndicatorManager.MappedIndicator container = getIndicator(item.mMID);
            int xstemFavID = container.mID;
            String xstemCategory = (item.mXSIndGroupID == null) ? "" : item.mXSIndGroupID;
            String xstemScrpID = (item.mXSScriptGUID == null) ? "" : item.mXSScriptGUID;
            favoriteList.add(new ScriptLink(xstemFavID + "", xstemCategory, xstemScrpID));
        }
        return favoriteList;
    }

    /*********************************************
     * public methods used by chart-param
     *********************************************/

    public void refreshChartData(boolean resetDefault) {
        // Order matters here. The mapping table must exist before the support lists look ids up
        // with findMappingByMid. Each support list must exist before its merge reads it. The lists
        // are built for their side effect of binding UI info; their return values are discarded.
        synchronized (mPrepareDataLock) {
            //IMPORTANT : load mapping first
            loadIndicatorMapping();
            //get user selected favorite indicator from data-server
            if (resetDefault) {
                resetFavorites();
            }
            ArrayList<FavIndicatorManager2.FavIndicator> favIndicator =
                    mFavIndicatorAccessor.getFavIndicatorList();
            mChartIndicatorMapping.setFavIndicatorItems(favIndicator);
            //release the resource
            favIndicator.clear();
			/*******************************************
             * prepare main chart data
			 *******************************************/
            //prepare support list first
            ensureMainSupportList();
            //prepare user selected favorite andicator
            getMainChartIndicators();//will bind ui-info

			/*******************************************
             * prepare sub chart data
			 *******************************************/
            ensureSubSupportList();
            //prepare user selected favorite andicator
            getSubChartIndicators();//will bind ui-info
        }
    }

    /**
     * Passes the ScriptLinks straight to the accessor; nothing in this class is rebuilt until
     * refreshChartData runs.
     */
    public void setFavoriteList(ArrayList<ScriptLink> favIndicator) {
        mFavIndicatorAccessor.buildIndicatorList(favIndicator);
    }

    //public get items for UI drawing
    public SparseArray<String> getMainChartNames() {
        //dont need to protect by mMainChartListLock
        synchronized (mPrepareDataLock) {
            // Keys are positions 0 to n-1 of the bound list, so key i here lines up with key i of
            // getMainChartIds and the other main getters read after the same refresh.
            SparseArray<String> names = new SparseArray<String>();
            int count = mCurrMainChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                names.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mIndicatorName);
            }
            return names;
        }
    }

    /**
     * Flag 1 marks an entry that has a sub page, as set by loadMainChartDefaults from the server
     * flags.
     */
    public SparseArray<Integer> getMainChartSubPageFlags() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> subPageFlag = new SparseArray<Integer>();
            int count = mCurrMainChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                subPageFlag.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mSubPageFlag);
            }
            return subPageFlag;
        }
    }

    /**
     * Each array is put as stored in the bound info; entries built with flag 0 hold null.
     */
    public SparseArray<String[]> getMainChartSubPageItems() {
        synchronized (mPrepareDataLock) {
            SparseArray<String[]> subPageItems = new SparseArray<String[]>();
            int count = mCurrMainChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                subPageItems.put(i,
                        mCurrMainChartIndicatorUIInfoList.get(i).mSubPageItem);
            }
            return subPageItems;
        }
    }

    /**
     * Ids are the mMID values of the bound info, matching the indicator at the same position of
     * the main list.
     */
    public SparseArray<Integer> getMainChartIds() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> ids = new SparseArray<Integer>();
            int count = mCurrMainChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                ids.put(i, mCurrMainChartIndicatorUIInfoList.get(i).mMID);
            }
            return ids;
        }
    }
    //public get items for UI drawing
    public SparseArray<String> getSubChartNames() {
        //dont need to protect by mSubChartListLock
        synchronized (mPrepareDataLock) {
            // Same position keys as the main getters, read from the sub chart's bound UI info.
            SparseArray<String> names = new SparseArray<String>();
            int count = mCurrSubChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                names.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mIndicatorName);
            }
            return names;
        }
    }

    /**
     * Flag 1 marks a sub chart entry with a sub page, as set by loadSubChartDefaults.
     */
    public SparseArray<Integer> getSubChartSubPageFlags() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> subPageFlag = new SparseArray<Integer>();
            int count = mCurrSubChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                subPageFlag.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mSubPageFlag);
            }
            return subPageFlag;
        }
    }

    /**
     * Arrays are put as stored; entries built with flag 0 hold null.
     */
    public SparseArray<String[]> getSubChartSubPageItems() {
        synchronized (mPrepareDataLock) {
            SparseArray<String[]> subPageItems = new SparseArray<String[]>();
            int count = mCurrSubChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                subPageItems.put(i,
                        mCurrSubChartIndicatorUIInfoList.get(i).mSubPageItem);
            }
            return subPageItems;
        }
    }

    /**
     * mMID values of the sub chart's bound info, keyed by position in the sub list.
     */
    public SparseArray<Integer> getSubChartIds() {
        synchronized (mPrepareDataLock) {
            SparseArray<Integer> ids = new SparseArray<Integer>();
            int count = mCurrSubChartIndicatorUIInfoList.size();
            for (int i = 0; i < count; i++) {
                ids.put(i, mCurrSubChartIndicatorUIInfoList.get(i).mMID);
            }
            return ids;
        }
    }

    /** default data from server **/
    protected SparseArray<String> mMainChartListItemMap;
    /**
     * The name, flag and sub-page maps are read by position in the UIConfig order, matching index
     * i in loadMainChartDefaults and ensureMainSupportList.
     */
    protected SparseArray<Integer> mMainChartSubPageFlag;
    protected SparseArray<ArrayList<MainParamEntry>> mMainChartSubPageItem;
    protected SparseArray<Integer> mMainChartListMidItemMap;

    /**
     * Sub chart counterparts of the main maps, read by position in the getChartParamUnits order.
     */
    protected SparseArray<String> mSubChartListItemMap;
    protected SparseArray<Integer> mSubChartSubPageFlag;
    protected SparseArray<ArrayList<SubParamEntry>> mSubChartSubPageItem;
    protected SparseArray<Integer> mSubChartListMidItemMap;

    /**  default data from server **/
    public void setMainChartConfig(final SparseArray<String> listItemMap, final SparseArray<Integer> subPageFlag,
                                   final SparseArray<ArrayList<MainParamEntry>> subPageItem, final SparseArray<Integer> listMidItemMap) {
        // Clears before copying so keys missing from the new config do not survive from an earlier
        // one. The defaults are then rebuilt with st -1, which returns the first sub-page entry
        // marked -1.
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();

        DjHelper.putAll(mMainChartListItemMap, listItemMap);
        DjHelper.putAll(mMainChartSubPageFlag, subPageFlag);
        DjHelper.putAll(mMainChartSubPageItem, subPageItem);
        DjHelper.putAll(mMainChartListMidItemMap, listMidItemMap);
        //prepare default UI data boject
        loadMainChartDefaults(-1);
    }

    /**  default data from server **/
    public void setSubChartConfig(final SparseArray<String> listItemMap, final SparseArray<Integer> subPageFlag,
                                  final SparseArray<ArrayList<SubParamEntry>> subPageItem, final SparseArray<Integer> listMidItemMap) {
        // Same replacement as the main config, then the sub defaults are rebuilt with st -1.
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();

        DjHelper.putAll(mSubChartListItemMap, listItemMap);
        DjHelper.putAll(mSubChartSubPageFlag, subPageFlag);
        DjHelper.putAll(mSubChartSubPageItem, subPageItem);
        DjHelper.putAll(mSubChartListMidItemMap, listMidItemMap);
        //prepare default UI data boject
        loadSubChartDefaults(-1);
    }

    public void setActiveSettingView(TaSettingView view) {
        mActiveSettingView = view;
    }

    /**
     * Does nothing until a setting view is registered with setActiveSettingView.
     */
    public void dispatchChartParam(ChartParamStore dataStore) {
        if (mActiveSettingView != null) {
            mActiveSettingView.setChartParamDS(dataStore);
        }
    }

    /**
     * Shows or hides the progress indicator of the active view; ignored when none is set.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (mActiveSettingView != null) {
            mActiveSettingView.setProgressVisible(isLoading);
        }
    }

    /**
     * Returns new MappedIndicator objects built from the converted favorites, and skips null
     * entries. For non-script favorites, the mapping entry's group is set to System and that entry
     * is copied. XSScript entries are built from the favorite itself.
     */
    public ArrayList<FavIndicatorManager.MappedIndicator> getSelectedIndicators() {
        ArrayList<FavIndicatorManager.MappedIndicator> indList = new ArrayList<FavIndicatorManager.MappedIndicator>();
        ArrayList<FavIndicatorManager.MappedIndicator> favList = mChartIndicatorMapping.getConvertedFavIndicatorItems();
        int count = favList.size();
        for (int i = 0; i < count; i++) {
            FavIndicatorManager.MappedIndicator fav = favList.get(i);
            if (fav != null) {
                FavIndicatorManager.MappedIndicator indItem;
                if (fav.mMID != FavIndicatorManager2.FavIndicator.INDICATOR_TYPE_XSScript) {
                    //update script-group with system
                    FavIndicatorManager.MappedIndicator ind = mChartIndicatorMapping.findMappingByMid(fav.mMID);
                    ind.mXSIndGroupID = "System";
                    indItem = new FavIndicatorManager.MappedIndicator(ind);
                } else {
                    indItem = new FavIndicatorManager.MappedIndicator(fav);
                }
                indList.add(indItem);
            }
        }
        return indList;
    }

    /**
     * Stores the listener, then builds and shows a new OK-only dialog titled with the app name,
     * using the context from setContext. The callback forwards the first result and clears the
     * listener, so a listener set for one dialog is not called twice.
     */
    public void setExceedLimitListener(ExceedLimitListener listener) {
        mExceedLimitMsgBoxListener = listener;
        if (mMsgBox != null) {
            mMsgBox = null;
        }

        String appName = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.app_name);
        String message = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.exceed_max_fav_indicator_count);
        mMsgBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_OK)//
                .setTitleWithSeparator(appName, Gravity.CENTER, false)//
                .setMessage(message, Gravity.CENTER)//
                .setButtonText(MessageBox.ButtonType.OK, AppResources.ChartStrings.messageBoxConfirm)//
                .buildAndShow();
        mMsgBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object anchor) {
                if (mExceedLimitMsgBoxListener != null) {
                    mExceedLimitMsgBoxListener.onExceedLimitResult(result, anchor);
                    mExceedLimitMsgBoxListener = null;
                }
            }
        });
    }

    /**
     * Rebuilds both default UI info lists for sub-page key st; indicators keep their bound info
     * until the next getMainChartIndicators or getSubChartIndicators call.
     */
    public void reloadDefaults(int st) {
        loadMainChartDefaults(st);
        loadSubChartDefaults(st);
    }

    /**
     * Entry i pairs the i-th id in the UIConfig order with the server maps at key i. A missing
     * flag counts as 0, which gives an entry with no sub page. Example: with flag 1 at key 2,
     * entry 2 gets the parameters chosen for st.
     */
    private void loadMainChartDefaults(int st) {
        mDefaultMainChartIndicatorUIInfoList.clear();
        UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        SparseArray<Integer> order = config.getChartParamIds(true);
        //----------------------------------------------------------
        int count = order.size();
        for (int i = 0; i < count; i++) {
            int mid = order.valueAt(i);
            IndicatorInfo indItem = null;
            //----------------------------------------------------------------
            if (1 == mMainChartSubPageFlag.get(i, 0)) {
                String[] subPage = findMainSubPageItem(mMainChartSubPageItem.get(i), st);
                indItem = new IndicatorInfo(mid, 1, subPage, mMainChartListItemMap.get(i));
            } else {
                indItem = new IndicatorInfo(mid, 0, null, mMainChartListItemMap.get(i));
            }
            mDefaultMainChartIndicatorUIInfoList.add(indItem);
        }
    }

    /**
     * An exact st match returns at once; otherwise the last entry with st -1 wins. When neither
     * exists, the miss is logged and null is returned. Example: entries with st -1, 3 and 5 give
     * the st 5 list for st 5 and the st -1 list for st 7.
     */
    String[] findMainSubPageItem(ArrayList<MainParamEntry> array, int st) {
        //find default st
        String[] defaultArray = null;
        for (MainParamEntry item : array) {
            if (-1 == item.st) {
                defaultArray = item.param;
            }
            if (st == item.st) {
                //found!
                return item.param;
            }
        }
        //let the odd happen
        if (defaultArray == null) {
            logger.info("<CHART><ODD>getMainChartSubPageItemByST-no found st and no default st.");
        }

        return defaultArray;
    }

    /**
     * Same pairing as the main defaults, using the getChartParamUnits order and the sub chart
     * server maps.
     */
    private void loadSubChartDefaults(int st) {
        mDefaultSubChartIndicatorUIInfoList.clear();
        UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        SparseArray<Integer> pTaOrders = config.getChartParamUnits(true);
        //----------------------------------------------------------
        int count = pTaOrders.size();
        for (int i = 0; i < count; i++) {
            int mid = pTaOrders.valueAt(i);
            IndicatorInfo indItem = null;
            //-----------------------------------------------
            if (1 == mSubChartSubPageFlag.get(i, 0)) {
                String[] subPageItem = findSubSubPageItem(mSubChartSubPageItem.get(i), st);
                indItem = new IndicatorInfo(mid, 1, subPageItem, mSubChartListItemMap.get(i));
            } else {
                indItem = new IndicatorInfo(mid, 0, null, mSubChartListItemMap.get(i));
            }

            mDefaultSubChartIndicatorUIInfoList.add(indItem);
        }
        //----------------------------------------------------------
    }

    /**
     * Same lookup rule as findMainSubPageItem: exact st first, otherwise the last st -1 entry,
     * otherwise null with a log line.
     */
    String[] findSubSubPageItem(ArrayList<SubParamEntry> array, int st) {
        //find default st
        String[] defaultArray = null;
        for (SubParamEntry item : array) {
            if (-1 == item.st) {
                defaultArray = item.param;
            }
            if (st == item.st) {
                //found!
                return item.param;
            }
        }
        //let the odd happen
        if (defaultArray == null) {
            logger.info("<CHART><ODD>getSubChartSubPageItemByST-no found st and no default st.");
        }

        return defaultArray;
    }

    /**
     * Built only once: a non-empty list is returned as is, so later mapping or config changes are
     * not picked up. Positive ids missing from the mapping are skipped. Zero and negative ids
     * become placeholders named from mMainChartListItemMap at the same position. Example: ids [-1,
     * 4, 9] with 9 unmapped give [placeholder -1, copy of 4].
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> ensureMainSupportList() {
        if (mMainSupportList.size() > 0) {
            return mMainSupportList;
        }
        //get default item
        if (mMainChartItems.size() == 0) {
            UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mMainChartItems = config.getChartParamIds(true);
        }
        //here : map item ui-id to ids
        for (int i = 0; i < mMainChartItems.size(); i++) {
            int mid = mMainChartItems.valueAt(i);
            FavIndicatorManager.MappedIndicator indicator = null;
            if (mid > 0) {
                FavIndicatorManager.MappedIndicator mappedInd = mChartIndicatorMapping.findMappingByMid(mid);
                if (mappedInd == null) {
                    continue;
                }
                indicator = new FavIndicatorManager.MappedIndicator(mappedInd);
            } else {//negative-ID items
                indicator = new FavIndicatorManager.MappedIndicator(mid, -1, null, null, mMainChartListItemMap.get(i));
            }

            mMainSupportList.add(indicator);
        }
        return mMainSupportList;
    }

    /**
     * Same one-time build as the main support list, using getChartParamUnits ids and the sub chart
     * name map.
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> ensureSubSupportList() {
        if (mSubSupportList.size() > 0) {
            return mSubSupportList;
        }
        //get default item
        if (mSubChartItems.size() == 0) {
            UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            mSubChartItems = config.getChartParamUnits(true);
        }
        //here : map item ui-id to ids
        for (int i = 0; i < mSubChartItems.size(); i++) {
            int mid = mSubChartItems.valueAt(i);
            FavIndicatorManager.MappedIndicator indicator = null;
            if (mid > 0) {
                FavIndicatorManager.MappedIndicator mappedInd = mChartIndicatorMapping.findMappingByMid(mid);
                if (mappedInd == null) {
                    continue;
                }
                indicator = new FavIndicatorManager.MappedIndicator(mappedInd);
            } else {//negative-ID items
                indicator = new FavIndicatorManager.MappedIndicator(mid, -1, null, null, mSubChartListItemMap.get(i));
            }

            mSubSupportList.add(indicator);
        }
        return mSubSupportList;
    }

    /**
     * build fav indicator list
     *
     * @param isMain true for the main chart (group range items), false for the sub chart (custom indicators)
     */
    private ArrayList<FavIndicatorManager.MappedIndicator> buildIndicatorList(boolean isMain) {
        // Builds new copies of the non-null converted favorites, keeping group ranges for the main
        // chart and custom indicators for the sub chart, so the merge never adds the converted
        // objects themselves.
        ArrayList<FavIndicatorManager.MappedIndicator> myFavList = new ArrayList<FavIndicatorManager.MappedIndicator>();

        //fill favorite indicators
        ArrayList<FavIndicatorManager.MappedIndicator> favIndicators = mChartIndicatorMapping.getConvertedFavIndicatorItems();
        int favCount = favIndicators.size();
        for (int j = 0; j < favCount; j++) {
            FavIndicatorManager.MappedIndicator indItem = favIndicators.get(j);
            if (indItem != null) {
                //NOTE: we need to create new copy of object in this case.
                FavIndicatorManager.MappedIndicator indShadow = new FavIndicatorManager.MappedIndicator(indItem);
                if (isMain) {//for main-chart
                    if (indItem.isUiGroupRange()) {
                        myFavList.add(indShadow);
                    }
                } else if (indItem.isCustomIndicator()) {//for sub-chart
                    myFavList.add(indShadow);
                }
            }
        }
        return myFavList;
    }

    /**
     * Compares only mMID, so two entries with the same id but different names count as equal; a
     * null indicator or a null or empty source gives false.
     */
    private boolean containsMID(FavIndicatorManager.MappedIndicator ind,
                                ArrayList<FavIndicatorManager.MappedIndicator> source) {
        if (ind == null || source == null || source.size() == 0) {
            return false;
        }
        int size = source.size();
        for (int i = 0; i < size; i++) {
            FavIndicatorManager.MappedIndicator cug = source.get(i);
            if (ind.mMID == cug.mMID) {
                return true;
            }
        }
        return false;
    }

    // End of main, sub
    private void loadIndicatorMapping() {
        // Loads the resource table only while the mapping is empty, so repeated refreshes reuse
        // it; mContext is dereferenced here, so setContext must come first.
        if (mChartIndicatorMapping.getMappingTableCount() > 0) {
            return;
        }
        Resources res = mContext.getResources();
        String[] mapping = res.getStringArray(AppResources.ChartResources.chart_indicator_mapping_table);
        mChartIndicatorMapping.loadMappingTable(mapping);
    }

    /**
     * Keeps mCurrMainChartIndicatorUIInfoList parallel to mMainChartIndicatorList, entry i
     * describing indicator i. Each indicator gets its own IndicatorInfo copy in mUIInfo, separate
     * from the object in the current list.
     */
    private void updateMainUIInfo() {
        synchronized (mMainChartListLock) {
            mCurrMainChartIndicatorUIInfoList.clear();
            int count = mMainChartIndicatorList.size();
            for (int i = 0; i < count; i++) {
                IndicatorInfo info = findMainUIInfo(mMainChartIndicatorList.get(i).mMID,
                        mMainChartIndicatorList.get(i).mIndicatorName);
                //fill UI data
                mCurrMainChartIndicatorUIInfoList.add(info);
                //bind info
                IndicatorInfo bound = new IndicatorInfo();
                bound.copyFrom(info);
                mMainChartIndicatorList.get(i).mUIInfo = bound;
            }
        }
    }

    /**
     * Same parallel binding for the sub chart list and its current UI info list.
     */
    private void updateSubUIInfo() {
        synchronized (mSubChartListLock) {
            mCurrSubChartIndicatorUIInfoList.clear();
            int count = mSubChartIndicatorList.size();
            for (int i = 0; i < count; i++) {
                IndicatorInfo info = findSubUIInfo(mSubChartIndicatorList.get(i).mMID,
                        mSubChartIndicatorList.get(i).mIndicatorName);
                //fill UI data
                mCurrSubChartIndicatorUIInfoList.add(info);
                //bind info
                IndicatorInfo bound = new IndicatorInfo();
                bound.copyFrom(info);
                mSubChartIndicatorList.get(i).mUIInfo = bound;
            }
        }
    }

    /**
     * Negative ids must match both id and name, so entries with the same negative id are told
     * apart by name; other ids match on id alone. The first match wins. With no match, a fresh
     * IndicatorInfo is returned.
     */
    private IndicatorInfo findMainUIInfo(int mid, String name) {
        IndicatorInfo info = new IndicatorInfo();
        int count = mDefaultMainChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            int tmpid = mDefaultMainChartIndicatorUIInfoList.get(i).mMID;
            //for negative id
            if (tmpid < 0) {
                String uiName = mDefaultMainChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (mid == tmpid && uiName.compareTo(name) == 0) {
                    info.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (mid == tmpid) {
                info.copyFrom(mDefaultMainChartIndicatorUIInfoList.get(i));
                break;
            }
        }
        return info;
    }

    /**
     * Same matching rule as findMainUIInfo, over the sub chart defaults.
     */
    private IndicatorInfo findSubUIInfo(int mid, String name) {
        IndicatorInfo info = new IndicatorInfo();
        int count = mDefaultSubChartIndicatorUIInfoList.size();
        for (int i = 0; i < count; i++) {
            int tmpid = mDefaultSubChartIndicatorUIInfoList.get(i).mMID;
            //for negative id
            if (tmpid < 0) {
                String uiName = mDefaultSubChartIndicatorUIInfoList.get(i).mIndicatorName;
                if (mid == tmpid && uiName.compareTo(name) == 0) {
                    info.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                    break;
                }
            } else if (mid == tmpid) {
                info.copyFrom(mDefaultSubChartIndicatorUIInfoList.get(i));
                break;
            }
        }
        return info;
    }

    /**
     * Uses getMaxFreqQuoteGroup as the limit, with zero or negative falling back to the default.
     * Example: 0 gives 20, 35 gives 35.
     */
    private void loadMaxLimit() {
        UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        int maxCount = config.getMaxFreqQuoteGroup();
        if (maxCount <= 0) {
            mMaxLimitFavoriteIndicatorCount = DEFAULT_MAX_LIMIT_FAVORITE_INDICATOR_COUNT;
        } else {
            mMaxLimitFavoriteIndicatorCount = maxCount;
        }
    }

}
