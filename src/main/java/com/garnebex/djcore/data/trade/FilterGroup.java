/*
 * Parses one comma-separated filter string into FilterItem objects under a single filter key. It
 * keeps only items whose parse yields display text, and FilterList builds one such group per key.
 */
package com.garnebex.djcore.data.trade;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {
    public void parse(String sFilterKey, String s) {
        mFilterKey = sFilterKey;
        String delimiter = ",";
        // Example: "1:Stock,,2:ETF" splits into three pieces, and the empty middle piece is
        // skipped.
        String[] aFilter = s.split(delimiter);
        for (int i = 0; i < aFilter.length; i++) {
            String sItem = aFilter[i];
            if (DjHelper.isNullOrEmpty(sItem)) continue;
            FilterItem filter = new FilterItem();
            filter.parse(mFilterKey, sItem);
            // A token without exactly one colon never sets display text, so it is dropped here,
            // and so is "3:", whose text is empty.
            if (DjHelper.isNullOrEmpty(filter.mDisplayText)) continue;
            mFilters.add(filter);
        }
    }

    public String mFilterKey;
    public List<FilterItem> mFilters = new ArrayList<FilterItem>();
}
