/*
 * Gson-mapped record of one sub-group browsing state: the sub-root, browsed and selected group
 * IDs, plus the list's first visible item and top offset, each stored under the JSON name in its
 * annotation.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.google.gson.annotations.SerializedName;

public class SubGroupRecord {
    @SerializedName("subRootID")
    public String mSubGroupRootID;
    @SerializedName("browseID")
    public String mBrowseGroupID;
    @SerializedName("selectedID")
    public String mSelectedID;

    @SerializedName("firstVisibleItem")
    public int mFirstVisibleItem;
    @SerializedName("topXOffset")
    public int mTopXOffset;

    public SubGroupRecord(String subGroupRoodID, String browseGroupID, String selectedID, int firstVisibleItem, int topXOffset) {
        mSubGroupRootID = subGroupRoodID;
        mBrowseGroupID = browseGroupID;
        mSelectedID = selectedID;
        mFirstVisibleItem = firstVisibleItem;
        mTopXOffset = topXOffset;
    }
}
