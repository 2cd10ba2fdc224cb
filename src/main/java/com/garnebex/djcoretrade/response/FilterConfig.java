/*
 * Holds filter settings as the raw strings mFilter, mFilterKey and mFilterDefault, plus two
 * Integer-keyed maps. The class has no methods, so the maps stay empty until other code fills
 * them.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.HashMap;

public class FilterConfig {
    public static final String KEY_FILTER = "filter";
    public static final String KEKY_FILTER_KEY = "filterKey";
    public static final String KEY_FILTER_DEFAULT = "filterDefault";

    public String mFilter;
    public String mFilterKey;
    public String mFilterDefault;

    private String SPLITTER_MODEL = "#";
    private String SPLITTER_MENU_ITEM = ",";
    private String SPLITTER_KEY_VALUE = ":";

    /**
     * mFilterMap values are typed Object, so readers must cast each entry; mFilterDefaultMap holds
     * only strings.
     */
    public HashMap<Integer, Object> mFilterMap = new HashMap<Integer, Object>();//解析hashmap
    public HashMap<Integer, String> mFilterDefaultMap = new HashMap<Integer, String>();//解析hashmap

    public NamedItem error;
}
