/*
 * Holds search records in insertion order, writes them as pretty-printed JSON under the
 * WarrantSearch key, and finds a record by ID without regard to case.
 */
package com.garnebex.djcore.data.warrantsearch;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class WarrantSearchHistory {
    @SerializedName ("WarrantSearch")
    @Since (1.0)
    protected List<SearchRecord> mWarrantSearchUseRecordList;

    public WarrantSearchHistory() {
        mWarrantSearchUseRecordList = new ArrayList<SearchRecord>();
    }

    public String toJson3() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    public void addRecord(SearchRecord record) {
        mWarrantSearchUseRecordList.add(record);
    }

    public SearchRecord findRecord(String strRecordID) {
        if (mWarrantSearchUseRecordList != null) {
            for (SearchRecord record : mWarrantSearchUseRecordList) {
                // The first match wins, so with duplicate IDs the earlier record is returned. A
                // stored record with a null ID throws; a null search ID matches nothing.
                if (record.getRecordID().equalsIgnoreCase(strRecordID))
                    return record;
            }
        }
        return null;
    }

}
