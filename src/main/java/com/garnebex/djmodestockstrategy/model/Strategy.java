/*
 * Models one strategy read from JSON and works out which concrete variant of it is active. A
 * strategy without ranges is identified by its own ID and name, while one with ranges has
 * combinations whose realID names each variant. selectCombination stores the chosen values as
 * range overrides. getEffectiveId then finds the matching combination, and resolveFormatName
 * builds the display name by putting range values into formatName. Most methods use paramInfo
 * without a null check, so it must be present.
 */
package com.garnebex.djmodestockstrategy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnebex.djmodestockstrategy.log.LoggerWrapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class Strategy implements Cloneable {

    private final Logger logger = new LoggerWrapper(getClass());

    @SerializedName("StrategyName")
    @Expose
    private String strategyName;
    @SerializedName("StrategyID")
    @Expose
    private String strategyID;
    @SerializedName("GroupType")
    @Expose
    private int groupType;
    @SerializedName("FormatName")
    @Expose
    private String formatName;
    @SerializedName("ParamInfo")
    @Expose
    private ParamInfo paramInfo;
    @SerializedName("BuySellType")
    @Expose
    private int buySellType;
    @SerializedName("SubFolder")
    @Expose
    private String subFolder;
    /**
     * -1 stays when the JSON omits SubFolderIdx; StrategyIndex puts -1 strategies in a shared
     * bucket and gives them no folder name.
     */
    @SerializedName("SubFolderIdx")
    @Expose
    private Integer subFolderIdx = -1;
    @SerializedName("SortIdx")
    @Expose
    private String sortIdx;

    /**
     * Display name computed by resolveFormatName, not read from JSON.
     */
    private String strategyFmtDefName;

    /**
     * Filled by buildRealIdMap: with one param per combination it maps value to realID, with two
     * it maps first value to a Map of second value to realID.
     */
    private Map<String, Object> realIdMap = new HashMap<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }

    public String getStrategyName() {
        return strategyName;
    }

    public String getFmtDefName() {
        return strategyFmtDefName;
    }

    public void setFmtDefName(String strategyFmtDefName) {
        this.strategyFmtDefName = strategyFmtDefName;
    }

    public String getStrategyId() {
        return strategyID;
    }

    public String getFormatName() {
        return formatName;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getBuySellType() {
        return buySellType;
    }

    public String getSubFolder() {
        return subFolder;
    }

    public Integer getSubFolderIdx() {
        return subFolderIdx;
    }

    public ParamInfo getParamInfo() {
        return paramInfo;
    }

    public void setParamInfo(ParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }

    /**
     * Object.clone shares every other reference, including realIdMap and the logger, so only
     * ParamInfo is copied; paramInfo must be non-null.
     */
    public Strategy copyDeep() throws CloneNotSupportedException {
        Strategy newInfo = (Strategy) super.clone();
        newInfo.setParamInfo(getParamInfo().copyDeep());
        return newInfo;
    }

    public Map<String, Object> getRealIdMap() {
        return realIdMap;
    }

    /**
     * The param count is read from the first combination, and only counts of one and two are
     * handled; any other count leaves the map as it is. Existing entries are not cleared, so
     * repeated calls overwrite keys that are already there.
     */
    public void buildRealIdMap() {
        if (hasNoRange()) {
            return;
        }

        int paramSize = getParamInfo().getCombination().get(0).getParam().size();
        if (1 == paramSize) {
            for (Combination combination : getParamInfo().getCombination()) {
                realIdMap.put(combination.getParam().get(0).getValue(), combination.getRealId());
            }
        } else if (2 == paramSize) {
            // Only the previous combination's first value is tracked, so combinations sharing a
            // first value must be adjacent; a first value that reappears later gets a new sub-map
            // that replaces the earlier one. Example: (5,10)->A then (5,20)->B gives {5={10=A,
            // 20=B}}.
            String firstKey = "";
            for (Combination combination : getParamInfo().getCombination()) {
                if (!firstKey.contentEquals(combination.getParam().get(0).getValue())) {
                    firstKey = combination.getParam().get(0).getValue();
                    Map<String, String> subMap = new HashMap<>();
                    subMap.put(combination.getParam().get(1).getValue(), combination.getRealId());
                    realIdMap.put(firstKey, subMap);
                } else {
                    ((Map<String, String>) realIdMap.get(firstKey)).put(combination.getParam().get(1).getValue(), combination.getRealId());
                }
            }
        }
    }

    /**
     * Does nothing when realId already equals getEffectiveId. Otherwise the matching combination's
     * param values become the range overrides index by index, so the range list must be at least
     * as long as the param list, and the display name is then rebuilt.
     */
    public void selectCombination(String realId) {
        if (realId.contentEquals(getEffectiveId())) {
            return;
        }

        Combination rightCombination = null;
        for (Combination combination : getParamInfo().getCombination()) {
            if (combination.getRealId().contentEquals(realId)) {
                rightCombination = combination;
                break;
            }
        }

        // An unknown realId changes no state and is only logged.
        if (null == rightCombination) {
            logger.info("Cannot find matching combination of readID {}!", realId);
            return;
        }

        for (int idx = 0; idx < rightCombination.getParam().size(); idx++) {
            Param param = rightCombination.getParam().get(idx);
            getParamInfo().getRange().get(idx).setNewDefault(param.getValue());
        }

        resolveFormatName();
    }

    /**
     * Each range name is replaced in formatName by that range's effective default, in range order,
     * and String.replace changes every occurrence; e.g. formatName "MA(N)", range name "N",
     * default "5" gives "MA(5)". Without ranges the plain strategy name is used.
     */
    public void resolveFormatName() {
        if (hasNoRange()) {
            setFmtDefName(getStrategyName());
            return;
        }

        String defName = getFormatName();
        for (Range range : getParamInfo().getRange()) {
            defName = defName.replace(range.getName(), range.getEffectiveDefault());
        }
        setFmtDefName(defName);
    }

    /**
     * Builds a name for any realId without changing overrides. The strategy's own ID gives
     * strategyName, and a combination's realID has each param name replaced by its value. An
     * unknown ID returns formatName unchanged.
     */
    public String formatNameFor(String realId) {
        if (realId.contentEquals(getStrategyId())) {
            return getStrategyName();
        }

        String name = getFormatName();
        for (Combination combination : getParamInfo().getCombination()) {
            if (!combination.getRealId().contentEquals(realId)) {
                continue;
            }
            for (Param param : combination.getParam()) {
                name = name.replace(param.getName(), param.getValue());
            }
            break;
        }
        return name;
    }

    public boolean hasNoRange() {
        return getParamInfo().getRange().isEmpty();
    }

    /**
     * Falls back to strategyID when there are no ranges or when no combination matches the current
     * effective defaults; ranges after the second are not considered.
     */
    public String getEffectiveId() {
        String effectiveId = getStrategyId();
        if (hasNoRange()) {
            return effectiveId;
        }

        if (getParamInfo().getRange().size() > 1) {
            return effectiveIdForTwoRanges();
        }

        return effectiveIdForOneRange();
    }

    /**
     * The first combination whose first param value equals the first range's effective default
     * wins.
     */
    private String effectiveIdForOneRange() {
        String effectiveId = getStrategyId();

        String rangeDefault = getParamInfo().getRange().get(0).getEffectiveDefault();
        for (Combination combination : getParamInfo().getCombination()) {
            String firstRangeValue = combination.getParam().get(0).getValue();
            if (firstRangeValue.contentEquals(rangeDefault)) {
                effectiveId = combination.getRealId();
                break;
            }
        }

        return effectiveId;
    }

    /**
     * Both values must match, and the first such combination wins; every combination needs at
     * least two params.
     */
    private String effectiveIdForTwoRanges() {
        String effectiveId = getStrategyId();

        String firstRangeDefault = getParamInfo().getRange().get(0).getEffectiveDefault();
        String secondRangeDefault = getParamInfo().getRange().get(1).getEffectiveDefault();
        for (Combination combination : getParamInfo().getCombination()) {
            String firstRangeValue = combination.getParam().get(0).getValue();
            String secondRangeValue = combination.getParam().get(1).getValue();
            if (firstRangeValue.contentEquals(firstRangeDefault)
                    && secondRangeValue.contentEquals(secondRangeDefault)) {
                effectiveId = combination.getRealId();
                break;
            }
        }

        return effectiveId;
    }
}
