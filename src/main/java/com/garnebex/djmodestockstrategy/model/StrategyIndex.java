/*
 * Holds the strategy list read from JSON and builds three lookups from it: strategies bucketed by
 * group type and subfolder index, subfolder names per group type, and each strategy keyed by every
 * ID that can select it. rebuildIndex reads the tab types from StrategyInfoManager, so that data
 * must be loaded before the index is built.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djmodestockstrategy.manager.StrategyInfoManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StrategyIndex {

    @SerializedName("Result")
    @Expose
    private StrategyResult result;

    /**
     * The outer map keeps tab-type insertion order. The inner maps are HashMaps, so subfolder
     * indices come back in no set order, while each list keeps result order.
     */
    private Map<Integer, Map<Integer, LinkedList<Strategy>>> mStrategyMap = new LinkedHashMap<>();
    private Map<Integer, Map<Integer, String>> mSubFolderNameMap = new HashMap<>();
    private Map<String, Strategy> mStrategyIDMap = new HashMap<>();

    public Map<Integer, Map<Integer, String>> getSubFolderNameMap() {
        return mSubFolderNameMap;
    }

    public Map<String, Strategy> getStrategyIdMap() {
        return mStrategyIDMap;
    }

    public Map<Integer, Map<Integer, LinkedList<Strategy>>> getStrategyMap() {
        return mStrategyMap;
    }

    public StrategyResult getResult() {
        return result;
    }

    /**
     * mSubFolderNameMap is not cleared, so names recorded by earlier calls remain. Each strategy's
     * display name and realID map are computed here before it is indexed.
     */
    public void rebuildIndex() {
        mStrategyMap.clear();
        mStrategyIDMap.clear();

        // One empty bucket is made per tab type even when no result is loaded.
        for (TabInfo.Type type : StrategyInfoManager.getInstance().getTabInfoItem().Types) {
            mStrategyMap.put(type.Type, new HashMap<Integer, LinkedList<Strategy>>());
        }

        if (null == result || null == result.getStrategy()) {
            return;
        }

        for (Strategy strategy : result.getStrategy()) {
            strategy.resolveFormatName();
            strategy.buildRealIdMap();

            // IDs are indexed before the group checks, so strategies skipped below can still be
            // found by ID.
            indexStrategyIds(strategy);

            int groupType = strategy.getGroupType();
            if (-2 == groupType) {
                continue;
            }

            // A groupType absent from the tab info has no bucket and is kept out of the folder map.
            Map<Integer, LinkedList<Strategy>> subStrategyMap = mStrategyMap.get(groupType);
            if (null == subStrategyMap) {
                continue;
            }

            // Strategies left at -1 share one bucket per group and skip the folder-name step
            // below.
            int subFolderIdx = -1;
            if (-1 != strategy.getSubFolderIdx()) {
                subFolderIdx = strategy.getSubFolderIdx();
            }
            LinkedList<Strategy> strategies = subStrategyMap.get(subFolderIdx);
            if (null == strategies) {
                strategies = new LinkedList<>();
                subStrategyMap.put(subFolderIdx, strategies);
            }
            strategies.add(strategy);

            if (-1 == subFolderIdx) {
                continue;
            }

            // 以下為子資料夾才處理
            if (null == mSubFolderNameMap.get(groupType)) {
                Map<Integer, String> subFolderMap = new HashMap<>();
                subFolderMap.put(subFolderIdx, strategy.getSubFolder());
                mSubFolderNameMap.put(groupType, subFolderMap);
            } else {
                Map<Integer, String> subFolderMap = mSubFolderNameMap.get(groupType);
                // The first strategy seen for a group and index supplies the folder name; later
                // names for the same index are ignored.
                if (!subFolderMap.containsKey(subFolderIdx)) {
                    subFolderMap.put(subFolderIdx, strategy.getSubFolder());
                }
            }
        }
    }

    /**
     * A strategy without ranges is keyed by its own ID; otherwise it is keyed by each
     * combination's realID and not by its own ID. A later strategy with the same key replaces an
     * earlier one.
     */
    private void indexStrategyIds(Strategy strategy) {
        if (strategy.hasNoRange()) {
            mStrategyIDMap.put(strategy.getStrategyId(), strategy);
        } else {
            List<Combination> combinations = strategy.getParamInfo().getCombination();
            for (Combination comb : combinations) {
                mStrategyIDMap.put(comb.getRealId(), strategy);
            }
        }
    }
}
