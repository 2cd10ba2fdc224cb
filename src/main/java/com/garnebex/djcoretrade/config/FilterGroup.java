/*
 * Holds the filters of one query screen, parsed from '#'-separated configuration strings.
 * loadFilters clears all three filter maps and fills mFilterMap with plain filters.
 * loadCustomFilters then adds tagged filters, such as date periods, to mCustomFilterMap, and
 * mRawFilterMap receives both kinds in insertion order. The lookup methods read mFilterMap or
 * mCustomFilterMap by key, while mFilterTypeMap, set from outside, tells getSummaryDetailLabel
 * which label to show. QueryConfig copies its date-period settings into the public fields before
 * loading.
 */
package com.garnebex.djcoretrade.config;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.ResourceIds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FilterGroup {
    /**
     * These values match the literal tag strings that QueryFilter and getSummaryDetailLabel
     * compare against. Editing a value here does not change those comparisons.
     */
    public static final String CUSTOM_FILTER_SYMBOL_TAG = "{FilterSymbol}";
    public static final String CUSTOM_FILTER_DATE_TAG = "{Date}";
    public static final String CUSTOM_FILTER_DATEPERIOD_TAG = "{DatePeriod}";
    public static final String CUSTOM_FILTER_SUMMARYDETAIL_TAG = "{SummaryDetail}";
    public static final String CUSTOM_FILTER_TITLESETTING = "{TitleSetting}";
    public String mDatePeriodNotShowFilterKey;
    /**
     * QueryConfig.addFilter overwrites these day defaults when its own values are positive, and
     * otherwise copies them back into itself.
     */
    public int mDatePeriodDefDay = 0;
    public int mDatePeriodMaxDay = 730;
    private boolean mHasMutliFilter = false;
    /**
     * The raw map holds both plain and custom filters. mFilterMap and mCustomFilterMap each hold
     * their own separate QueryFilter objects for the same keys.
     */
    private LinkedHashMap<String, QueryFilter> mRawFilterMap = new LinkedHashMap<>();
    private LinkedHashMap<String, QueryFilter> mFilterMap = new LinkedHashMap<>();
    private LinkedHashMap<String, QueryFilter> mCustomFilterMap = new LinkedHashMap<>();
    private HashMap<String, String> mFilterTypeMap = new HashMap<>();
    private LinkedHashMap<String, String> mFilterDisplayTypeMap = new LinkedHashMap<>();

    /**
     * In the multi-filter case, filterKeys must have at least as many '#' entries as filterValues,
     * and missing default indexes fall back to 0. Example: values "0:All,1:Buy", keys "side" and
     * periods "dp:{DatePeriod}" give 1 + 1 = 2 filters, so the multi branch loads "side" and then
     * the custom filter "dp".
     */
    public void loadFilters(String filterValuesString, String filterKeysString, String datePeriodsString, String defaultKindsString) {
        // Clearing first makes a reload replace rather than merge; mFilterTypeMap and
        // mFilterDisplayTypeMap are left untouched.
        this.mRawFilterMap.clear();
        this.mFilterMap.clear();
        this.mCustomFilterMap.clear();
        String[] filterValues = filterValuesString.split("#");
        String[] filterKeys = filterKeysString.split("#");
        String[] defaultKindArr = defaultKindsString.split("#");
        String[] datePeriodStrArr = datePeriodsString.split("#");
        // more than one filter in total, counting the custom ones
        this.mHasMutliFilter = filterValues.length > 1 || !DjHelper.isNullOrEmpty(datePeriodsString) && filterValues.length + datePeriodStrArr.length > 1;
        int value;
        String key;
        int defaultKindIndex;
        String filterKey;
        if (this.mHasMutliFilter) {
            for(value = 0; value < filterValues.length; ++value) {
                if (value >= defaultKindArr.length) {
                    defaultKindIndex = 0;
                } else {
                    defaultKindIndex = DjHelper.parseIntOr(defaultKindArr[value], 0);
                }

                key = filterKeys[value];
                this.mRawFilterMap.put(key, new QueryFilter(filterValues[value], key, defaultKindIndex, ""));
                this.mFilterMap.put(key, new QueryFilter(filterValues[value], key, defaultKindIndex, ""));
            }

            this.loadCustomFilters(datePeriodsString);
        } else {
            // With a single filter and no custom ones, an empty first key falls back to "kind",
            // and loadCustomFilters is not called.
            if (DjHelper.isNullOrEmpty(filterKeys[0])) {
                filterKey = "kind";
            } else {
                filterKey = filterKeys[0];
            }

            this.mRawFilterMap.put(filterKey, new QueryFilter(filterValues[0], filterKey, DjHelper.parseIntOr(defaultKindArr[0], 0), ""));
            this.mFilterMap.put(filterKey, new QueryFilter(filterValues[0], filterKey, DjHelper.parseIntOr(defaultKindArr[0], 0), ""));
        }

    }

    /**
     * Each '#' segment must be "key:value", and the value becomes a QueryFilter with default index
     * 0, so "sd:{SummaryDetail}" yields a custom filter tagged {SummaryDetail}. The maps are not
     * cleared, so a second call adds entries or overwrites them by key.
     */
    public void loadCustomFilters(String customFiltersString) {
        String[] datePeriodArr = customFiltersString.split("#");
        if (!DjHelper.isNullOrEmpty(customFiltersString)) {
            int index = 0;

            for(int count = datePeriodArr.length; index < count; ++index) {
                String datePeriod = datePeriodArr[index];
                String[] valueArr = datePeriod.split(":");
                this.mRawFilterMap.put(valueArr[0], new QueryFilter(valueArr[1], valueArr[0], 0, ""));
                this.mCustomFilterMap.put(valueArr[0], new QueryFilter(valueArr[1], valueArr[0], 0, ""));
            }
        }

    }

    public LinkedHashMap<String, QueryFilter> getRawFilterMap() {
        return this.mRawFilterMap;
    }

    public LinkedHashMap<String, QueryFilter> getFilterMap() {
        return this.mFilterMap;
    }

    public LinkedHashMap<String, QueryFilter> getCustomFilterMap() {
        return this.mCustomFilterMap;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it are seen here.
     */
    public void setFilterTypeMap(HashMap<String, String> filterTypeMap) {
        this.mFilterTypeMap = filterTypeMap;
    }

    public HashMap<String, String> getFilterTypeMap() {
        return this.mFilterTypeMap;
    }

    public LinkedHashMap<String, String> getFilterDisplayTypeMap() {
        return this.mFilterDisplayTypeMap;
    }

    /**
     * hasFilter tests for a non-null entry and containsFilter tests for the key. For entries put
     * by loadFilters, which are never null, the two agree.
     */
    public boolean hasFilter(String key) {
        return this.mFilterMap.get(key) != null;
    }

    /**
     * An out-of-range index resolves to the filter's default pair through QueryFilter.getKeyAt. An
     * unknown filter or an empty key yields "".
     */
    public String getFilterKeyAt(String key, int index) {
        boolean exists = this.hasFilter(key);
        String result = "";
        if (exists) {
            String filterkey = this.mFilterMap.get(key).getKeyAt(index);
            if (!DjHelper.isNullOrEmpty(filterkey)) {
                result = filterkey;
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * Returns -1 only for an unknown filter; an unknown value yields the filter's default index
     * instead.
     */
    public int indexOfKey(String key, String value) {
        return this.hasFilter(key) ? this.mFilterMap.get(key).indexOfKey(value) : -1;
    }

    public String getDisplayValue(String key, String value) {
        return this.hasFilter(key) ? this.mFilterMap.get(key).getDisplayValue(value) : "";
    }

    /**
     * Expects key to be present in both mCustomFilterMap and mFilterTypeMap. Type "0" gives the
     * summary label, "1" the detail label, and anything else "".
     */
    public String getSummaryDetailLabel(String key, String kind) {
        if (!this.mCustomFilterMap.get(key).getTag().equals("{SummaryDetail}")) {
            return "";
        } else {
            String filterType = this.mFilterTypeMap.get(key);
            if (filterType.equals("0")) {
                return ThemeManager.getInstance().getUIText(ResourceIds.StringRes.trade_summary_detail_setting_summary_item);
            } else {
                return filterType.equals("1") ? ThemeManager.getInstance().getUIText(ResourceIds.StringRes.trade_summary_detail_setting_detail_item) : "";
            }
        }
    }

    /**
     * Returns the first matching key in insertion order, or "" when no custom filter carries the
     * tag.
     */
    public String findCustomKeyByTag(String tag) {
        String key = "";
        Iterator keyIterator = this.mCustomFilterMap.keySet().iterator();

        while(keyIterator.hasNext()) {
            String customKey = (String)keyIterator.next();
            if (this.mCustomFilterMap.get(customKey).getTag().equals(tag)) {
                key = customKey;
                break;
            }
        }

        return key;
    }

    // true if any filter has a pair with a non-empty key and a plain (non-tag) label
    public boolean hasSelectableFilter() {
        boolean result = false;
        Iterator keyIterator = this.mFilterMap.keySet().iterator();

        // The inner do-while skips unusable pairs. Running out of pairs continues with the next
        // filter, and the first usable pair ends both loops.
        filterLoop:
        while(keyIterator.hasNext()) {
            String filterKey = (String)keyIterator.next();
            if (this.hasFilter(filterKey)) {
                Iterator pairIterator = this.mFilterMap.get(filterKey).getPairList().iterator();

                while(true) {
                    String key;
                    String value;
                    do {
                        if (!pairIterator.hasNext()) {
                            continue filterLoop;
                        }

                        Pair2<String, String> pair = (Pair2)pairIterator.next();
                        key = pair.first;
                        value = pair.second;
                    } while(key.isEmpty() || value.isEmpty() || value.contains("{"));

                    result = true;
                    break filterLoop;
                }
            }
        }

        return result;
    }

    public boolean containsFilter(String key) {
        return this.mFilterMap.containsKey(key);
    }

    /**
     * Stops at the first custom filter whose tag equals the argument; an empty map returns false.
     */
    public boolean hasCustomTag(String tag) {
        Iterator keyIterator = this.mCustomFilterMap.keySet().iterator();

        String key;
        do {
            if (!keyIterator.hasNext()) {
                return false;
            }

            key = (String)keyIterator.next();
        } while(!this.mCustomFilterMap.get(key).hasTag(tag));

        return true;
    }

    public boolean hasMultiFilter() {
        return this.mHasMutliFilter;
    }
}
