/*
 * Gson-mapped search record pairing an ID (JSON key ID) with a list of values (JSON key
 * RecordList). The constructor keeps the list reference it is given, so later changes to that list
 * show through getRecordList.
 */
package com.garnebex.djcore.data.warrantsearch;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class SearchRecord {
    @SerializedName ("ID")
    @Since (1.0)
    String mStrRecordID;

    @SerializedName ("RecordList")
    @Since (1.0)
    protected ArrayList<RecordValue> mWarrantSearchRecord;

    public SearchRecord(String strID, ArrayList<RecordValue> list) {
        mStrRecordID = strID;
        mWarrantSearchRecord = list;
    }

    public String getRecordID() {
        return mStrRecordID;
    }

    public ArrayList<RecordValue> getRecordList() {
        return mWarrantSearchRecord;
    }

}
