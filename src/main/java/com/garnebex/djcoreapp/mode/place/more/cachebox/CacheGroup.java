/*
 * Gson model for one named group of cached order records, which PlaceOrderGroup.loadGroup turns
 * into display rows.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class CacheGroup {
    @SerializedName("Name")
    @Since(1.0)
    public String mName;

    @SerializedName("DataList")
    @Since(1.0)
    public List<PlaceOrderData> mDataList = new ArrayList<>();
}
