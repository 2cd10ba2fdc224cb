/*
 * Builds filter groups from two parallel '#'-separated strings, one of keys and one of group
 * contents, and searches them by key and ID. addFilters pairs the i-th key with the i-th group
 * string and passes each pair to FilterGroup.parse. findFilter and containsFilter then scan the
 * groups in the order they were added.
 */
package com.garnebex.djcore.data.trade;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

public class FilterList extends ArrayList<FilterGroup> {
    public void addFilters(String sFilterKeys, String sFilters) {
        String hashTag = "#";
        String[] aFilterFields = null;
        // Limit -1 keeps empty trailing segments, so "a#" gives two groups and the group count
        // always equals the number of '#' plus one.
        String[] aFilterGroups = DjHelper.isNullOrEmpty(sFilters) ? null : sFilters.split(hashTag, -1);
        if (!DjHelper.isNullOrEmpty(sFilterKeys)) aFilterFields = sFilterKeys.split(hashTag, -1);
        if (aFilterGroups == null) return;
        // without keys, a single group falls back to the "kind" key
        if (aFilterGroups.length == 1 && DjHelper.isNullOrEmpty(sFilterKeys)) aFilterFields = new String[]{"kind"};
        // Mismatched counts abort the whole call without adding anything. For example, keys
        // "k1#k2" with the single group "x" compares 2 against 1 and returns.
        if (aFilterFields == null || aFilterFields.length == 0 || aFilterGroups.length == 0 || aFilterFields.length != aFilterGroups.length) return;
        for (int i = 0; i < aFilterGroups.length; i++) {
            String sFilterKey = aFilterFields[i];
            String sGroups = aFilterGroups[i];
            // An empty key skips only that group, and the remaining groups stay paired with their
            // keys by index.
            if (DjHelper.isNullOrEmpty(sFilterKey)) continue;
            FilterGroup group = new FilterGroup();
            group.parse(sFilterKey, sGroups);
            add(group);
        }
    }

    public FilterItem findFilter(String sFilterKey, String sFilterID) {
        for (FilterGroup group : this) {
            // Returns the first match in group order, then in item order, so a duplicate key and
            // ID later in the list is never returned.
            if (!group.mFilterKey.equals(sFilterKey)) continue;
            for (FilterItem filter : group.mFilters) {
                if (filter.mFilterID.equals(sFilterID)) return filter;
            }
        }
        return null;
    }

    public boolean containsFilter(String sFilterKey, String sFilterID) {
        return (findFilter(sFilterKey, sFilterID) != null);
    }
}
