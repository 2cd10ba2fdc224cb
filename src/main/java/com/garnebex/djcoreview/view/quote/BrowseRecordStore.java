/*
 * Stores each group's sidebar browse records as JSON in the app settings, and keeps a comma-joined
 * index of the per-group keys it has registered. Loading and saving build the per-group key the
 * same way: the browse-record preference key, an underscore, then the group ID. A list saved for
 * group "A" is therefore read back only with groupID "A". Callers hold the record map in memory.
 * Saving merges one record into that map and rewrites the group's whole list, while
 * addBrowseRecordKey adds the key to a second, separate setting.
 */
package com.garnebex.djcoreview.view.quote;

import com.google.gson.Gson;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecordList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseRecordStore {
    /**
     * The stored string goes straight to Gson, which returns null for null or empty input, so
     * callers must handle a null list when nothing has been saved for the group.
     */
    public static SubGroupRecordList loadBrowseRecord(String groupID) {
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        String key = appPreferences.buildKey(PreferenceKey.QUOTE_SIDE_BAR_BROWSE_RECORD) + "_" + groupID;
        String json = AppContextHolder.getAppSetting().getString(key, false);
        return new Gson().fromJson(json, SubGroupRecordList.class);
    }

    /**
     * Changes the caller's map: the new record replaces any earlier record with the same subgroup
     * root ID, so the map holds at most one record per root. Every non-null value is then copied
     * into a new list that is serialized as a whole, in HashMap iteration order rather than
     * insertion order.
     */
    public static void saveBrowseRecord(String groupID, HashMap<String, SubGroupRecord> browseRecordMap, SubGroupRecord newRecord) {
        browseRecordMap.put(newRecord.mSubGroupRootID, newRecord);

        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        String key = appPreferences.buildKey(PreferenceKey.QUOTE_SIDE_BAR_BROWSE_RECORD) + "_" + groupID;

        SubGroupRecordList subGroupRecordList = new SubGroupRecordList();
        subGroupRecordList.mSubGroupRecords = new ArrayList<SubGroupRecord>();
        for (Map.Entry<String, SubGroupRecord> eachRecord : browseRecordMap.entrySet()) {
            SubGroupRecord record = eachRecord.getValue();
            if (record != null)
                subGroupRecordList.mSubGroupRecords.add(record);
        }

        if (subGroupRecordList.mSubGroupRecords.size() > 0) {
            String json = new Gson().toJson(subGroupRecordList);
            AppContextHolder.getAppSetting().putString(key, json, false);

        }
    }

    /**
     * Reads the comma-separated index, appends this group's key only if it is absent, and writes
     * the index back; a key that is already listed causes no write. For example, with the built
     * prefix written as P, a stored "P_A" and groupID "B" become "P_A,P_B".
     */
    public static void addBrowseRecordKey(String groupID) {
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        String key = appPreferences.buildKey(PreferenceKey.QUOTE_SIDE_BAR_BROWSE_RECORD) + "_" + groupID;
        String allRecordKey = appPreferences.buildKey(PreferenceKey.QUOTE_SIDE_BAR_ALL_BROWSE_RECORD_KEY);
        String recordKeyListString = AppContextHolder.getAppSetting().getString(allRecordKey, false);

        List<String> recordKeyList = new ArrayList<String>();
        // A null or empty index starts an empty list instead of a list holding one empty string.
        if (!DjHelper.isNullOrEmpty(recordKeyListString)) {
            recordKeyList.addAll(Arrays.asList(recordKeyListString.split(",")));
        }

        if (!recordKeyList.contains(key)) {
            recordKeyList.add(key);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < recordKeyList.size(); i++) {
                String no = recordKeyList.get(i);
                // Empty entries, which split produces from leading or doubled commas, are left out
                // of the rebuilt string.
                if (!DjHelper.isNullOrEmpty(no)) {
                    if (i != 0)
                        builder.append(",");
                    builder.append(no);
                }
            }
            AppContextHolder.getAppSetting().putString(allRecordKey, builder.toString(), false);
        }
    }
}
