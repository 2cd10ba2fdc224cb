/*
 * Holds the strategy catalog state shared across the module in one instance that is created when
 * the class loads. The constructor reads the first stock-strategy item of the TabInfo table and
 * builds the category names plus two arrays that map between a category's position and its group
 * type. StrategyPresenter stores the fetched StrategyIndex and its expiry time here and fills the
 * hidden set. Each read of the index first applies the user's saved real-id selections from
 * encrypted preferences. reset drops the index, the expiry and the hidden set, but keeps the tab
 * arrays, the condition limit and the id map.
 */
package com.garnebex.djmodestockstrategy.manager;

import com.google.gson.Gson;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djmodestockstrategy.common.UserDefaultParaProvider;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;
import com.garnebex.djmodestockstrategy.model.Strategy;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public class StrategyInfoManager {

    public static final int GROUP_TYPE_NOT_EXIST = -1;

    /**
     * The constructor runs at class initialization and dereferences the TabInfo fetched from
     * AppObjectStore at that moment.
     */
    private static StrategyInfoManager sInstance = new StrategyInfoManager();
    private StrategyIndex mStrategyInfoListResult;
    /**
     * A null value makes isGroupDataExpired return true, which is the case before the first fetch
     * and after reset.
     */
    private Date mStrategyGroupExpDate;
    /**
     * StrategyPresenter treats an empty set as not yet loaded and fetches it again.
     */
    private Set<String> mStrategyScriptHiddenSet;
    private int mStrategyCondUpperLimit;
    /**
     * Null until bindStrategyNames first gets past its null check, then rebuilt from preferences
     * on each such call.
     */
    private HashMap<String, String> mStrategyPkgIdUserDefRealIdMap;

    private TabInfo.Item mTabInfoItem;
    private String[] mCategoryStrArray;
    private int[] mIndexGroupTypeArray;// index => group type
    /**
     * Example: types with Type values 2, 0, 1 give index=>type [2,0,1] and type=>index [1,2,0].
     */
    private int[] mGroupTypeIndexArray;// group type => index

    private final Logger logger = new LoggerWrapper(getClass());
    /**
     * Only the first Item of the stock-strategy tab is read.
     */
    private static final int ONLY_INDEX = 0;
    private UserDefaultParaProvider mUserDefaultParaKey = new UserDefaultParaProvider();

    private StrategyInfoManager() {
        mTabInfoItem = ((TabInfo) AppObjectStore.get(DataTableType.TabInfo)).mStockStrategy.Items.get(ONLY_INDEX);
        List<TabInfo.Type> types = mTabInfoItem.Types;
        mCategoryStrArray = new String[types.size()];
        mStrategyScriptHiddenSet = new HashSet<>();
        mIndexGroupTypeArray = new int[types.size()];
        mGroupTypeIndexArray = new int[types.size()];
        int index = 0;
        for (TabInfo.Type type : types) {
            mCategoryStrArray[index] = type.Name;
            mIndexGroupTypeArray[index] = type.Type;
            // Each Type must lie in 0..size-1 or this throws ArrayIndexOutOfBoundsException. If
            // two types share a value, the later position wins.
            mGroupTypeIndexArray[type.Type] = index;
            index++;
        }
    }

    public static StrategyInfoManager getInstance() {
        return sInstance;
    }

    public Set<String> getHiddenSet() {
        return mStrategyScriptHiddenSet;
    }

    public void setHiddenSet(Set<String> mSet) {
        mStrategyScriptHiddenSet = mSet;
    }

    public int getCondUpperLimit() {
        return mStrategyCondUpperLimit;
    }

    public void setCondUpperLimit(int CondUpperLimit) {
        mStrategyCondUpperLimit = CondUpperLimit;
    }

    public HashMap<String, String> getPkgIdUserDefRealIdMap() {
        return mStrategyPkgIdUserDefRealIdMap;
    }

    public TabInfo.Item getTabInfoItem() {
        return mTabInfoItem;
    }

    public String[] getCategoryStrArray() {
        return mCategoryStrArray;
    }

    public int[] getGroupTypeIndexArray() {
        return mGroupTypeIndexArray;
    }

    public int[] getIndexGroupTypeArray() {
        return mIndexGroupTypeArray;
    }

    /**
     * Rebinds on every call, so it needs setStrategyInfoListResult to have stored a non-null index
     * first. After reset, bindStrategyNames would dereference a null field.
     */
    public StrategyIndex getStrategyInfoListResult() {
        bindStrategyNames();
        return mStrategyInfoListResult;
    }

    public void setStrategyInfoListResult(StrategyIndex strategyGroupResponse) {
        mStrategyInfoListResult = strategyGroupResponse;
    }

    // 依使用者設定的對應表，將 real id 套用到對應的選股策略
    private void bindStrategyNames() {
        // Returning here skips loadUserDefinedIdMap, so the id map keeps its previous contents or
        // stays null.
        if (mStrategyInfoListResult.getStrategyIdMap() == null){
            logger.error("mStrategyInfoListResult.getStrategyIDMap() is Null!");
            return;
        }
        loadUserDefinedIdMap();
        // Only the values (real ids) are used; the package-id keys are ignored. Gson with a raw
        // HashMap returns Object values, so the String cast holds only when the stored JSON values
        // are strings.
        for (Object value : mStrategyPkgIdUserDefRealIdMap.values()) {
            String strategyRealId = (String) value;
            if (mStrategyInfoListResult.getStrategyIdMap().get(strategyRealId) == null) {
                logger.info("Not exist strategy real id = {}" + strategyRealId);
                continue;
            }
            mStrategyInfoListResult.getStrategyIdMap().get(strategyRealId).selectCombination(strategyRealId);
        }
    }

    private void loadUserDefinedIdMap() {
        EncryptedPreference appSetting = AppContextHolder.getAppSetting();
        // Gson returns null for null or empty input. That null is replaced below, so the loop in
        // bindStrategyNames simply has nothing to do.
        mStrategyPkgIdUserDefRealIdMap = new Gson().fromJson(
                appSetting.getString(mUserDefaultParaKey, false), HashMap.class);
        if (mStrategyPkgIdUserDefRealIdMap == null) {
            mStrategyPkgIdUserDefRealIdMap = new HashMap<>();
        }
    }

    public boolean isGroupDataExpired() {
        // The presenter refetches the group data whenever this returns true.
        return (mStrategyGroupExpDate == null)
                || SessionDataService.getInstance4().isServerTimeBefore(mStrategyGroupExpDate);
    }

    public void setGroupExpDate(String expDate) {
        try {
            // The pattern is an eight-digit date, a dash and a six-digit time. On a parse failure
            // the error is logged and the previous date is kept.
            mStrategyGroupExpDate = DateUtils.parse2(expDate, "yyyyMMdd-HHmmss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void reset() {
        mStrategyInfoListResult = null;
        mStrategyGroupExpDate = null;
        // Clears in place the set last passed to setHiddenSet, so any caller holding it from
        // getHiddenSet also sees it empty.
        mStrategyScriptHiddenSet.clear();
    }
}
