/*
 * Holds one filter choice, made of key, ID and display text, and parses it from an "id:text"
 * token.
 */
package com.garnebex.djcore.data.trade;

import com.garnebex.djcore.util.DjHelper;

public class FilterItem {
    public FilterItem() {}

    public FilterItem(String sFilterKey, String sFilterID, String sDisplayText) {
        mFilterKey = sFilterKey;
        mFilterID = sFilterID;
        mDisplayText = sDisplayText;
    }

    public void parse(String sFilterKey, String s) {
        mFilterKey = sFilterKey;
        String delimiter = ":";
        // Limit -1 keeps trailing empty strings, so "3:" yields two parts with empty text instead
        // of one part. "a:b:c" yields three parts and is rejected.
        String[] aPair = s.split(delimiter, -1);
        if (aPair.length != 2) return; // 必須要傳兩個值
        mFilterID = aPair[0];
        mDisplayText = aPair[1];
        if (mFilterID == null) mFilterID = "";
    }

    /**
     * Requires a key and display text, while an empty ID is allowed.
     */
    public boolean isValid() {
        return (!DjHelper.isNullOrEmpty(mFilterKey) && !DjHelper.isNullOrEmpty(mDisplayText));
    }

    public String mFilterKey;
    public String mFilterID = "";
    public String mDisplayText;
}
