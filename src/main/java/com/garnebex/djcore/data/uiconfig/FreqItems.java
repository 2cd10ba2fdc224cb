/*
 * Holds a Gson-filled list of frequency items and a transient index over it, keyed by item id. The
 * index is empty until refresh() runs.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class FreqItems {

    @SerializedName(value = "FreqList") @Since(1.0)        private ArrayList<FreqItem> mFreqList = new ArrayList<>();
    private transient SparseArray<FreqItem> mIdTAFreqItemMap    = new SparseArray<>();

    public void refresh() {
        rebuildIdMap();
    }

    private void rebuildIdMap() {
        // Clearing first drops ids that are no longer in the list. With duplicate ids the later
        // item wins, since put replaces.
        mIdTAFreqItemMap.clear();
        for (final FreqItem item : mFreqList) {
            mIdTAFreqItemMap.put(item.id, item);
        }
    }

    public class FreqItem {
        @Since(1.0) public int id;
    }
}
