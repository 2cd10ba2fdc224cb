/*
 * Records which pairs of symbol type st and sub type sst have symbol information, as read by Gson.
 * hasSymbolInfo answers with a linear scan over the parsed entries. init only copies those entries
 * into a separate transient list.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class SymbolInfoConfig {
    @Since(1.0)
    @SerializedName("SymbolInfo")
    private ArrayList<SymbolInfoEntry> mItems;
    private transient List<SymbolInfoEntry> mItemList;

    public SymbolInfoConfig() {
        mItems = new ArrayList<SymbolInfoEntry>();
        mItemList = new ArrayList<SymbolInfoEntry>();
    }

    // after parsed JSON object
    public void init() {
        copyItems();
    }

    private void copyItems() {
        for (SymbolInfoEntry entry : mItems) {
            mItemList.add(entry);
        }
    }

    public boolean hasSymbolInfo(String st, String sst)
    {
        // Null arguments give false. The scan reads mItems directly, so it works even before init.
        if (st == null || sst == null) {
            return false;
        } else {
            for (SymbolInfoEntry entry : mItems) {
                if (st.equals(entry.st) && sst.equals(entry.sst)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class SymbolInfoEntry
    {
        @Since(1.0)
        public String st;
        @Since(1.0)
        public String sst;
    }
}
