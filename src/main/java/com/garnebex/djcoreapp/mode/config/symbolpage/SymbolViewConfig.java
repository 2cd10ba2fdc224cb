/*
 * Holds the symbol page view list and the rules that choose views for a symbol. init turns these
 * into lookup maps after Gson fills them. It indexes each ViewMapping under keys of the form
 * "st,exch,sst" and maps view ids to names. findViewMapping then tries keys from the most specific
 * to the catch-all, so an empty key part acts as a fallback.
 */
package com.garnebex.djcoreapp.mode.config.symbolpage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolViewConfig {
    private static final Logger logger = LoggerFactory.getLogger(SymbolViewConfig.class);

    @SerializedName("View")
    @Since(1.0)
    private List<ViewItem> mViews = null;

    @SerializedName("ViewMapping")
    @Since(1.0)
    private List<ViewMapping> mViewMappings = null;

    /**
     * Gson skips these transient fields. They start empty because Gson builds this class through
     * its default constructor, and only init fills them.
     */
    private transient HashMap<String, ViewMapping> mViewMapping = new HashMap<>();
    private transient HashMap<String, String[]> mMapSymbolTypeToViewsID = new HashMap<>();
    private transient HashMap<String, String> mViewItemMap = new HashMap<>();

    private static class ViewItem {
        @Since(1.0)
        public String id;
        @Since(1.0)
        public String name;
    }

    public static class ViewMapping {
        @Since(1.0)
        public String st;

        @Since(1.0)
        public int[] exch;

        @Since(1.0)
        public String sst;

        @Since(1.0)
        public String tag;

        @Since(1.0)
        public String[] views;

        /**
         * Expands one mapping into keys. A null st or sst becomes an empty part, and each exchange
         * code gives its own key. For example, st "1", exch [2, 3] and sst null give "1,2," and
         * "1,3,", while a null exch gives one key with an empty middle part.
         */
        public List<String> getKeys() {
            String temp_st = st == null ? "" : st;
            List<String> result = new ArrayList<>();
            if (exch == null) {
                if (sst != null) {
                    result.add(formatKey(temp_st, "", sst));
                } else {
                    result.add(formatKey(temp_st, "", ""));
                }
            } else {
                if (sst != null) {
                    for (int i = 0, size = exch.length; i < size; ++i) {
                        result.add(formatKey(temp_st, Integer.toString(exch[i]), sst));
                    }
                } else {
                    for (int i = 0, size = exch.length; i < size; ++i) {
                        result.add(formatKey(temp_st, Integer.toString(exch[i]), ""));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Expects both View and ViewMapping in the JSON, because the loops below iterate those lists
     * without null checks.
     */
    void init() {
        buildViewMappings();
        fillViewItemMap();
    }

    private void fillViewItemMap() {
        // A repeated id keeps the name of the last item with that id.
        for (ViewItem viewItem : mViews) {
            mViewItemMap.put(viewItem.id, viewItem.name);
        }
    }

    private void buildViewMappings() {
        mMapSymbolTypeToViewsID.clear();
        // Mappings without views are skipped, so findViewMapping never returns one with null
        // views. When two mappings produce the same key, the later one replaces the earlier.
        for (ViewMapping vm : mViewMappings) {
            if (vm.views == null)
                continue;
            List<String> keys = vm.getKeys();
            for (String key : keys) {
                mMapSymbolTypeToViewsID.put(key, vm.views);
                mViewMapping.put(key, vm);
            }
        }
    }

    /**
     * Returns the mapping for the first key that hits, or null when even the catch-all ",," is
     * absent. A mapping with no st, exch or sst is stored under ",," and so matches any symbol.
     */
    public ViewMapping findViewMapping(int st, int exch, int sst) {
        List<String> keys = buildKeys(st, exch, sst);
        for (String key : keys) {
            ViewMapping vm = mViewMapping.get(key);
            if (vm != null)
                return vm;
        }
        return null;
    }

    // Lookup keys ordered from the most specific to the catch-all ",,"; sst == -1 means no sub type.
    private static List<String> buildKeys(int st, int exch, int sst) {
        List<String> keys = new ArrayList<>();
        String st_ = String.format("%d", st);
        String exch_ = String.format("%d", exch);

        // For st 1, exch 2 and sst 5 the order is "1,2,5", "1,,5", "1,2,", "1,," and ",,". With
        // sst -1 only the last three keys are tried.
        if (sst != -1) {
            String sst_ = String.format("%d", sst);
            keys.add(formatKey(st_, exch_, sst_));
            keys.add(formatKey(st_, "", sst_));
        }

        keys.add(formatKey(st_, exch_, ""));
        keys.add(formatKey(st_, "", ""));

        keys.add(formatKey("", "", ""));
        return keys;
    }

    private static String formatKey(String st, String exch, String sst) {
        return String.format("%s,%s,%s", st, exch, sst);
    }
}
