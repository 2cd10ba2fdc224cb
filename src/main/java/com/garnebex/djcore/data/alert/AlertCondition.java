/*
 * Holds one alert condition as the server sends it, with most list-like attributes packed into
 * comma-separated strings. parseDetails splits those strings into arrays and lookup maps: trigger
 * quotas to names, each AlertParam's values to names, and extension IDs to AlertExtParam objects.
 * The lookup getters read those maps, so they give null or empty results until parseDetails has
 * run. Enable and SuppSym count as on only for "1".
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlertCondition {

    /**
     * Defaults to "", so a condition sent without a type is grouped under the empty key.
     */
    @SerializedName("TypeID")
    @Since(1.0)
    public String TypeID = "";
    @SerializedName("TypeName")
    @Since(1.0)
    public String TypeName;
    /**
     * Defaults to "", the value of AlertSubType.NONE.
     */
    @SerializedName("SubTypeID")
    @Since(1.0)
    public String SubTypeID = "";
    @SerializedName("CondID")
    @Since(1.0)
    public String CondID;
    @SerializedName("CondNameV2")
    @Since(1.0)
    public String CondNameV2;
    @SerializedName("CondName")
    @Since(1.0)
    public String CondName;
    @SerializedName("Des")
    @Since(1.0)
    public String Des;
    @SerializedName("CondDesV2")
    @Since(1.0)
    public String CondDesV2;
    @SerializedName("SuppSym")
    @Since(1.0)
    public String SupportSymbol;
    @SerializedName("TriggerTitle")
    @Since(1.0)
    public String TriggerTitle;
    @SerializedName("TriggerNames")
    @Since(1.0)
    public String TriggerNames;
    @SerializedName("TriggerQuotas")
    @Since(1.0)
    public String TriggerQuotas;
    @SerializedName("TriggerDefault")
    @Since(1.0)
    public String TriggerDefault;
    @SerializedName("ExpiryTitle")
    @Since(1.0)
    public String ExpiryTitle;
    @SerializedName("ExpiryNames")
    @Since(1.0)
    public String ExpiryNames;
    @SerializedName("ExpiryQuotas")
    @Since(1.0)
    public String ExpiryQuotas;
    @SerializedName("ExpiryDefault")
    @Since(1.0)
    public String ExpiryDefault;
    @SerializedName("Enable")
    @Since(1.0)
    public String Enable;
    /**
     * Sets how many extension entries parseDetails builds, whatever the comma lists hold.
     */
    @SerializedName("ExtCnt")
    @Since(1.0)
    public int ExtCnt = 0;
    @SerializedName("ExtID")
    @Since(1.0)
    public String ExtID;
    @SerializedName("ExtName")
    @Since(1.0)
    public String ExtName;
    @SerializedName("ExtType")
    @Since(1.0)
    public String ExtType;
    @SerializedName("ExtVal")
    @Since(1.0)
    public String ExtVal;
    @SerializedName("Params")
    @Since(1.0)
    public List<AlertParam> Params;
    /**
     * Defaults to "", which AlertCondResponse.getSortIdx returns as is.
     */
    @SerializedName("SortIdx")
    @Since(1.0)
    public String SortIdx = "";
    /**
     * Set by parseDetails to the number of Params; stays 0 when there are none.
     */
    public int ParamCnt = 0;

    //For extension
    public String[] Trigger_Names = null;
    public String[] Trigger_Quotas = null;
    public HashMap<String, String> TriggerNameMap = new HashMap<>();
    /**
     * parseDetails replaces this with the first AlertParam's own map, so the two are the same
     * object.
     */
    public HashMap<String, String> ParamMap = new HashMap<>();
    public HashMap<String, AlertExtParam> ExtParamMap = new HashMap<>();

    /**
     * One parameter, with parallel comma-separated value and name lists.
     */
    public static class AlertParam {
        @SerializedName("Param_Title")
        @Since(1.0)
        public String Param_Title;
        @SerializedName("Param_Vals")
        @Since(1.0)
        public String Param_Vals;
        @SerializedName("Param_Names")
        @Since(1.0)
        public String Param_Names;
        @SerializedName("Param_DefaultVal")
        @Since(1.0)
        public String Param_DefaultVal;
        @SerializedName("Param_DefaultFID")
        @Since(1.0)
        public String Param_DefaultFID;
        
        public String[] ParamNames;
        public String[] ParamVals;
        public LinkedHashMap<String, String> ParamMap = new LinkedHashMap<>();


        /**
         * Example: Param_Vals "1,2" with Param_Names "Up,Down" maps "1" to "Up" and "2" to "Down".
         * There must be at least as many names as values, or the index throws. A null list leaves
         * the map empty, while an empty string splits into one empty entry.
         */
        public void parse(){
            //For ParamVals & ParamNames
            ParamVals = Param_Vals != null ? Param_Vals.split(",") : new String[0];
            ParamNames = Param_Names != null ? Param_Names.split(",") : new String[0];

            if (ParamVals != null && ParamVals.length > 0
                    && ParamNames != null && ParamNames.length > 0) {
                for (int i = 0; i < ParamVals.length; i++) {
                    ParamMap.put(ParamVals[i], ParamNames[i]);
                }
            }
        }

        public String getParamName(String pv){
            return ParamMap.get(pv);
        }

        public String getParamTitle(){
            return Param_Title;
        }

        public String getDefaultValue(){
            return Param_DefaultVal != null ? Param_DefaultVal : null;
        }

        public String getDefaultFid(){
            return Param_DefaultFID != null ? Param_DefaultFID : null;
        }
    }

    /**
     * Call once per condition: the trigger and extension maps are added to and never cleared, so a
     * second call keeps the old entries.
     */
    public void parseDetails() {
        //For Trigger Title
        Trigger_Names = TriggerNames != null ? TriggerNames.split(",") : new String[0];
        Trigger_Quotas = TriggerQuotas != null ? TriggerQuotas.split(",") : new String[0];

        //For TriggerNameMap
        if (Trigger_Names != null && Trigger_Names.length > 0
                && Trigger_Quotas != null && Trigger_Quotas.length > 0) {
            // Pairs each quota with the name at the same index, so there must be at least as many
            // names as quotas; quotas "5,10" with names "Low,High" map 5 to Low and 10 to High.
            for (int i = 0; i < Trigger_Quotas.length; i++) {
                TriggerNameMap.put(Trigger_Quotas[i], Trigger_Names[i]);
            }
        }


        //For ParamVals & ParamNames
        if (Params != null && Params.size() > 0){
            for (AlertParam ap : Params){
                ap.parse();
            }
            ParamMap = Params.get(0).ParamMap;
            ParamCnt = Params.size();
        }

        //For ExtParams
        String[] extIDs = ExtID != null ? ExtID.split(",") : null;
        String[] extNames = ExtName != null ? ExtName.split(",") : null;
        String[] extTypes = ExtType != null ? ExtType.split(",") : null;
        String[] extValues = ExtVal != null ? ExtVal.split(",") : null;
        for (int i = 0; i < ExtCnt; ++i) {
            AlertExtParam param = new AlertExtParam();
            param.ExtKey = extIDs != null ? extIDs[i] : "";
            param.ExtName = extNames != null ? extNames[i] : "";
            param.ExtType = extTypes != null ? extTypes[i] : "";
            param.ExtDefault = extValues != null ? extValues[i] : "";
            // Keyed by ExtKey, so duplicate keys, or the all-empty keys produced when ExtID is
            // absent, leave only the last entry.
            ExtParamMap.put(param.ExtKey, param);
        }
    }

    /**
     * These are HashMap values, so their order is not the order of ExtID.
     */
    public Collection<AlertExtParam> getExtParams() {
        return ExtParamMap.values();
    }

    public String getTriggerName(String aQuota) {
        return TriggerNameMap.get(aQuota);
    }

    /**
     * True only for "1"; null or any other text gives false.
     */
    public boolean isEnabled() {
        return "1".equalsIgnoreCase(Enable);
    }

    public boolean isSupportSymbol() {
        return "1".equalsIgnoreCase(SupportSymbol);
    }

    /**
     * Converts the one-based TriggerDefault to a zero-based index: "2" gives 1, while null or
     * non-numeric text gives -1.
     */
    public int getTriggerDefaultIndex() {
        int index = 0;
        try {
            index = Integer.valueOf(TriggerDefault);
        } catch (Exception ex) {
        }
        return index - 1;
    }

    public ConditionCategory getType() {
        return ConditionCategory.fromValue(TypeID);
    }

    public AlertSubType getSubType() {
        return AlertSubType.fromValue(SubTypeID);
    }

    /**
     * Returns null, rather than throwing, when the list is missing or the index falls outside it.
     */
    public AlertCondition.AlertParam getParam(int index) {
        if(Params!=null && index>=0 && index<Params.size())
            return Params.get(index);
        else
            return null;
    }
}
