/*
 * Maps each tsid to an array of ItemList field groups parsed from one '#'-separated attribute
 * string. QueryConfig.setAttrItem fills a fresh registry, and getAttrs reads the array back by
 * tsid.
 */
package com.garnebex.djcoretrade.config;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class AttrRegistry {
    public static final ArrayList<Pair2<String, Integer>> mCommonAttrList = new ArrayList<>(Arrays.asList(new Pair2<>("lastModifyTime", 50000), new Pair2<>("startDate", 50006), new Pair2<>("endDate", 50007)));
    private HashMap<String, ItemList[]> mAttrMap = new HashMap<>();

    /**
     * Each '#' segment becomes one ItemList, so "1,2#5" gives two lists. A repeated tsid replaces
     * the earlier array, and null or empty attrs store nothing.
     */
    public void register(String tsid, String attrs) {
        if (!DjHelper.isNullOrEmpty(attrs)) {
            String[] arr = attrs.split("#");
            ItemList[] itemLists = new ItemList[arr.length];
            int itemIndex = 0;

            for (String each : arr) {
                itemLists[itemIndex] = new ItemList(tsid, each);
                itemIndex++;
            }

            mAttrMap.put(tsid, itemLists);
        }
    }

    public ItemList[] getAttrs(String tsid) {
        return mAttrMap.get(tsid);
    }
}
