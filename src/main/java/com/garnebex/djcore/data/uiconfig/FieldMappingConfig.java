/*
 * Looks up the field id array for a product from its symbol type st, exchange exch and sub type
 * sst. Gson fills the entry list. init expands each entry into "st,exch,sst" keys and stores a
 * copy of the entry's fields under each key in a HashMap. findFieldIds tries keys from most to
 * least specific and returns the first hit, or null when none matches. init must run before any
 * lookup, and running it again logs every key as a duplicate.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 依商品類型做欄位對應。
// st、exch、sst 未填時為 ""
public class FieldMappingConfig {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(FieldMappingConfig.class);

    @Since(1.0)
    @SerializedName("FIDs")
    private ArrayList<FieldMappingEntry> mFieldMappingList;

    private transient HashMap<String, int[]> mStFieldIdMap;

    public FieldMappingConfig() {
        mFieldMappingList = new ArrayList<FieldMappingEntry>();
        mStFieldIdMap = new HashMap<String, int[]>();
    }

    // after parsed JSON object
    public void init() {
        buildStFieldIdMap();
    }

    private void buildStFieldIdMap()
    {
        for (FieldMappingEntry item : mFieldMappingList) {
            List<String> keys = item.getKeys();
            for (String key : keys) {
                // Each key gets its own unboxed int array. An entry without fields, or with a null
                // element among them, throws NullPointerException here.
                int[] fields = new int[item.fields.length];
                for (int i = 0; i < item.fields.length; i++) {
                    fields[i] = item.fields[i];
                }
                // A duplicate key is logged, and then the later entry replaces the earlier one.
                if (mStFieldIdMap.containsKey(key)) {
                    logger.error("mStFieldIdMap contains {}", key);
                }
                mStFieldIdMap.put(key, fields);
            }
        }
    }

    // 依 st/exch/sst 由精確到一般的順序查詢欄位ID, sst 為 -1 時不使用
    public int[] findFieldIds(int exch, int st, int sst) {
        int[] value = null;
        List<String> keys = buildLookupKeys(exch, st, sst);
        for (String key : keys) {
            value = mStFieldIdMap.get(key);
            if (value != null) break;
        }
        return value;
    }

    /**
     * Example: exch 2, st 1 and sst 5 give "1,2,5", "1,,5", "1,2,", "1,," and ",,". With sst -1,
     * only the last three are tried. The final ",," matches an entry that sets none of st, exch
     * and sst.
     */
    private static List<String> buildLookupKeys(int exch, int st, int sst) {
        List<String> keys = new ArrayList<String>();

        String key_st = String.format("%d", st);
        String key_exch = String.format("%d", exch);
        if (sst != -1) {
            String key_sst = String.format("%d", sst);
            keys.add(joinKey3(key_st, key_exch, key_sst));
            keys.add(joinKey3(key_st, "", key_sst));
        }

        keys.add(joinKey3(key_st, key_exch, ""));
        keys.add(joinKey3(key_st, "", ""));
        keys.add(joinKey3("", "", ""));

        return keys;
    }

    private static String joinKey3(String st, String exch, String sst) {
        return String.format("%s,%s,%s", st, exch, sst);
    }


    private static class FieldMappingEntry {
         @Since(1.0)
         public String st;
         @Since(1.0)
         public String sst;
         @Since(1.0)
         public Integer exch[];
         @Since(1.0)
         public Integer fields[];

         public List<String> getKeys() {
             // Only st is turned from null into "". A missing sst gives the same key as an empty
             // sst.
             String _st = (st != null) ? st : "";
             List<String> list = new ArrayList<String>();
             if (exch == null) {
                 if (sst != null) {
                     list.add(joinKey3(_st, "", sst));
                 } else {
                     list.add(joinKey3(_st, "", ""));
                 }
             } else {
                 if (sst != null){
                     for (int e : exch) {
                         list.add(joinKey3(_st, Integer.toString(e), sst));
                     }
                 }  else {
                     for (int e : exch) {
                         list.add(joinKey3(_st, Integer.toString(e), ""));
                     }
                 }
             }
             return list;
         }
     }
}
