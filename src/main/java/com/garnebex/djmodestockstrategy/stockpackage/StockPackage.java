/*
 * Models a stock package read from JSON: its metadata, stock codes and the strategies applied to
 * it. Strategies are kept twice, in simpleStrategyList and in mStrategyIDMap, which is keyed by ID
 * in insertion order. The map has no JSON mapping and is filled only by copyDeep, addStrategy and
 * replaceStrategy, so containsStrategyId finds nothing in a freshly parsed package until it is
 * copied. replaceStrategy and removeStrategy rebuild the list from copies of the map, and setName
 * notifies an optional listener.
 */
package com.garnebex.djmodestockstrategy.stockpackage;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class StockPackage implements Cloneable {

    private final Logger logger = new LoggerWrapper(getClass());

    @SerializedName("ID")
    @Expose
    private String iD;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("BuySellType")
    @Expose
    private int buySellType;
    @SerializedName("Desc")
    @Expose
    private String desc;
    @SerializedName("SortIdx")
    @Expose
    private int sortIdx;
    @SerializedName("StkCount")
    @Expose
    private int stkCount;
    @SerializedName("TradingDate")
    @Expose
    private String tradingDate;
    @SerializedName("UpdateTime")
    @Expose
    private String updateTime;
    @SerializedName("FreqType")
    @Expose
    private int freqType;
    @SerializedName("StockList")
    @Expose
    private List<String> stockList = new ArrayList<>();
    @SerializedName("StrategyCount")
    @Expose
    private int strategyCount;
    @SerializedName("StrategyList")
    @Expose
    private List<StrategyItem> simpleStrategyList = new ArrayList<>();
    private String category;

    private DataChangeListener mDataChangeNotifier;

    /**
     * Keyed by StrategyItem ID in insertion order; whenever the list is rebuilt from the map, that
     * order becomes the list order.
     */
    private LinkedHashMap<String, StrategyItem> mStrategyIDMap = new LinkedHashMap<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return iD;
    }

    public void setId(String iD) {
        this.iD = iD;
    }

    public int getBuySellType() {
        return buySellType;
    }

    public void setBuySellType(int buySellType) {
        this.buySellType = buySellType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    /**
     * Skips both the update and the callback when the current name is non-empty and equal; e.g.
     * with name "A", setName("A") does nothing, while a null name followed by setName("A") stores
     * it and calls onChanged once.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(getName()) && getName().contentEquals(name)) {
            return;
        }

        this.name = name;

        if (null == mDataChangeNotifier) {
            return;
        }

        mDataChangeNotifier.onChanged();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeNotifier = listener;
    }

    public List<String> getStockList() {
        return stockList;
    }

    public void setStockList(List<String> stockList) {
        this.stockList = stockList;
    }

    public String getTradingDate() {
        return tradingDate;
    }

    public List<StrategyItem> getSimpleStrategyList() {
        return simpleStrategyList;
    }

    public void setSimpleStrategyList(List<StrategyItem> simpleStrategyList) {
        this.simpleStrategyList = simpleStrategyList;
    }

    /**
     * Each strategy is deep-copied once, and the same copy goes into both the new list and the new
     * map. stockList and the listener stay shared with the original. Duplicate IDs keep both list
     * entries but only the last one in the map.
     */
    public StockPackage copyDeep() throws CloneNotSupportedException {
        StockPackage newInfo = (StockPackage) super.clone();

        // the shallow clone shares the map, so the copy gets its own
        newInfo.mStrategyIDMap = new LinkedHashMap<>();

        List<StrategyItem> list = new LinkedList<>();
        StrategyItem newItem = null;
        for (StrategyItem item : getSimpleStrategyList()) {
            newItem = item.copyDeep();
            list.add(newItem);
            newInfo.mStrategyIDMap.put(item.getId(), newItem);
        }
        newInfo.setSimpleStrategyList(list);

        return newInfo;
    }

    public boolean containsStrategyId(String strategyId) {
        return mStrategyIDMap.containsKey(strategyId);
    }

    /**
     * A known ID keeps its slot in the LinkedHashMap, and a new one goes last. The map holds the
     * passed object while the list holds a copy, so later edits to strategyItem show in the map
     * but not in the list.
     */
    public void replaceStrategy(StrategyItem strategyItem) {
        mStrategyIDMap.put(strategyItem.getId(), strategyItem);
        // 以對照表的複本重建策略清單
        setSimpleStrategyList(snapshotStrategies());
    }

    /**
     * Unlike replaceStrategy, the same object goes into both the map and the current list, and an
     * ID that is already present leaves everything unchanged.
     */
    public void addStrategy(StrategyItem strategyItem) {
        if (containsStrategyId(strategyItem.getId())) {
            return;
        }

        mStrategyIDMap.put(strategyItem.getId(), strategyItem);
        getSimpleStrategyList().add(strategyItem);
    }

    /**
     * Matches by ID only, so any item with the same ID removes the stored one.
     */
    public void removeStrategy(StrategyItem strategyItem) {
        if (!containsStrategyId(strategyItem.getId())) {
            return;
        }

        mStrategyIDMap.remove(strategyItem.getId());
        // 以對照表的複本重建策略清單
        setSimpleStrategyList(snapshotStrategies());
    }

    /**
     * True only when the list is non-empty and every strategy reports an update day before the
     * trading date; a single item that fails isUpdatedAfter, including one with an unparsable
     * date, makes the result false.
     */
    public boolean isOutdated() {
        if (getSimpleStrategyList().isEmpty()) {
            return false;
        }

        for (StrategyItem item : getSimpleStrategyList()) {
            if (!item.isUpdatedAfter(getTradingDate())) {
                return false;
            }
        }

        return true;
    }

    // Deep copies of the strategies held in the ID map
    private List<StrategyItem> snapshotStrategies() {
        // An item whose copy fails is logged and left out, so the list can end up shorter than the
        // map.
        List<StrategyItem> list = new LinkedList<>();
        for (StrategyItem item : mStrategyIDMap.values()) {
            try {
                list.add(item.copyDeep());
            } catch (CloneNotSupportedException e) {
                logger.error(e.getMessage(), e);
            }
        }

        return list;
    }

    /**
     * Callback fired by setName after a real change of name.
     */
    public interface DataChangeListener {
        void onChanged();
    }
}
