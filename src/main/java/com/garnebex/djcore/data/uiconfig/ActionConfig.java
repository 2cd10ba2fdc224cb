/*
 * Holds action entries, each with a tag, name, numeric id and icon, that Gson reads from the JSON
 * key "Itmes", along with fixed action ids 1 to 7. init copies the parsed entries into a transient
 * list, and getItemList returns that list, so it stays empty until init runs.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class ActionConfig {
    @Since(1.0)
    @SerializedName("Itmes")
    private ArrayList<ActionEntry> mItems;

    /**
     * Gson skips transient fields, so only init fills this list. Each init call appends every
     * entry again, so a second call duplicates the list.
     */
    private transient ArrayList<ActionEntry> mItemList;

    // ID CONST
    public final static int SA = 1;
    public final static int TA = 2;
    public final static int ADD_PORTFOLIO = 3;
    public final static int BUY = 4;
    public final static int SELL = 5;
    public final static int AFTER_TRADING = 6;
    public final static int DETAIL = 7;

    public ActionConfig()
    {
        mItems = new ArrayList<ActionEntry>();
        mItemList = new ArrayList<ActionEntry>();
    }

    public void init()
    {
        copyItems();
    }

    private void copyItems()
    {
        for (ActionEntry entry : mItems) {
            mItemList.add(entry);
        }
    }

    public List<ActionEntry> getItemList()
    {
        return mItemList;
    }

    public class ActionEntry
    {
        @Since(1.0)
        public String tag;
        @Since(1.0)
        public String name;
        @Since(1.0)
        public int id;
        @Since(1.0)
        public String icon;
    }
}
