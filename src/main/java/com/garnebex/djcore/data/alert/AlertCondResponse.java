/*
 * Models a server response that lists alert conditions, with condition counts and per-condition
 * rules on exchange and market type. After Gson fills the serialized fields, postProcess indexes
 * the conditions by ID and by type and parses each one's details. The lookup methods read those
 * indexes and return null until it has run. getFilteredConditions narrows a type's list to the
 * conditions whose rules accept a given exchange, type and subtype.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AlertCondResponse extends BaseResult {

    @SerializedName("Status")
    @Since(1.0)
    public int Status;
    @SerializedName("StatusMsg")
    @Since(1.0)
    public String StatusMsg;

    @SerializedName("AlertConds")
    @Since(1.0)
    public List<AlertCondition> AlertConds;

    @SerializedName("TotalConds")
    @Since(1.0)
    public int TotalConds;

    @SerializedName("UsedConds")
    @Since(1.0)
    public int UsedConds;

    /**
     * 條件 ID 對應的適用規則.
     */
    @SerializedName("RuleMap")
    @Since(1.0)
    public HashMap<String, List<RuleCondition>> RuleMap;

    /**
     * One rule entry, in which a null field is a wildcard that accepts any value.
     */
    public static class RuleCondition {
        @SerializedName(value = "Exch")
        @Since(1.0)
        public Integer mExch = null;

        @SerializedName(value = "ST")
        @Since(1.0)
        public Integer mST = null;

        @SerializedName(value = "SST")
        @Since(1.0)
        public Integer mSST = null;

        /**
         * Example: a rule with Exch 1, ST 2 and SST null matches (1, 2, any) but not (1, 3, 0).
         */
        public boolean matches(
                final int exch,
                final int st,
                final int sst) {
            if (mExch != null) {
                if (exch != mExch) {
                    return false;
                }
            }

            if (mST != null) {
                if (st != mST) {
                    return false;
                }
            }

            if (mSST != null) {
                if (sst != mSST) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Marked transient, so Gson neither reads nor writes these indexes; they exist only after
     * postProcess.
     */
    protected transient LinkedHashMap<String, List<AlertCondition>> mAlertConditionTypeMap = null;
    protected transient LinkedHashMap<String, AlertCondition> mAlertConditionMap = null;
    protected transient List<Pair2<String, String>> mAllAlertConditionType = null;

    @Override
    public void postProcess() {

        // With no condition list the indexes stay null, and the getters return null.
        if (AlertConds == null) {
            return;
        }

        mAlertConditionMap = new LinkedHashMap<>();
        mAlertConditionTypeMap = new LinkedHashMap<>();
        mAllAlertConditionType = new ArrayList<>();

        for (final AlertCondition cond : AlertConds) {
            // A repeated CondID replaces the earlier entry in this map, but both conditions stay
            // in their type list.
            mAlertConditionMap.put(cond.CondID, cond);
            List<AlertCondition> type_map;

            if (mAlertConditionTypeMap.containsKey(cond.TypeID)) {
                type_map = mAlertConditionTypeMap.get(cond.TypeID);
            } else {
                type_map = new LinkedList<>();
                mAlertConditionTypeMap.put(cond.TypeID, type_map);
                // One pair per type, in first-seen order, named after the first condition of that
                // type.
                mAllAlertConditionType.add(new Pair2<String, String>(cond.TypeID, cond.TypeName));
            }

            // Details are parsed before the condition becomes reachable through the type list.
            cond.parseDetails();
            type_map.add(cond);
        }
    }

    public List<AlertCondition> getAlertConditions(ConditionCategory category) {
        // A null category gives an empty list, unlike the unprocessed case, which gives null.
        if (category == null) {
            return new ArrayList<>();
        }

        return getAlertConditionsByType(category.getName());
    }

    public List<AlertCondition> getAlertConditionsByType(String typeId) {
        if (mAlertConditionTypeMap == null) {
            return null;
        }
        return mAlertConditionTypeMap.get(typeId);
    }

    public AlertCondition getAlertCondition(String condId) {
        if (mAlertConditionMap == null) {
            return null;
        }
        return mAlertConditionMap.get(condId);
    }

    public List<Pair2<String, String>> getAlertConditionTypes() {
        return mAllAlertConditionType;
    }


    /**
     * @param typeId
     * @param exch
     * @param st
     * @param sst
     * @return 可能回傳 null
     */
    public List<AlertCondition> getFilteredConditions(
            final ConditionCategory typeId,
            final int exch,
            final int st,
            final int sst) {

        // A symbol with the ST_NONE market type gets null, meaning no conditions at all.
        if (MarketType.ST_NONE.getVersionCode() == st) {
            return null;
        }

        // Null here, from an unprocessed response or unknown type, is returned as is, whether
        // or not RuleMap is set.
        final List<AlertCondition> conds = getAlertConditions(typeId);
        if (RuleMap == null || conds == null) {
            return conds;
        }

        final List<AlertCondition> ret = new LinkedList<>();
        for (final AlertCondition cond : conds) {
            if (RuleMap.containsKey(cond.CondID)) {
                // A condition is kept when any one of its rules matches, so an empty rule list
                // keeps nothing.
                for (final RuleCondition rc : RuleMap.get(cond.CondID)) {
                    if (rc.matches(exch, st, sst)) {
                        ret.add(cond);
                        break;
                    }
                }
            } else {
                // A condition with no rule entry applies to every exchange and type.
                ret.add(cond); //預設狀況
            }
        }

        return ret;
    }

    /**
     * Scans AlertConds directly, so it works before postProcess. A null or empty ID, a missing
     * list or no match gives "0"; the first match's SortIdx is returned as is and may be the
     * default "".
     */
    public String getSortIdx(final String condId) {
        if (condId == null || condId.equals("")) {
            return "0";
        }
        if (AlertConds == null) {
            return "0";
        }

        for(final AlertCondition c : AlertConds) {
            if (c.CondID.equals(condId)) {
                return c.SortIdx;
            }
        }

        return "0";
    }

}
