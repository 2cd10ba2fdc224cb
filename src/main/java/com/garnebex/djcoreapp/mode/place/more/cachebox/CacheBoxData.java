/*
 * Gson root of the cache box JSON. It holds three order-group lists under separate keys, and each
 * list starts empty, so a fresh instance has no groups.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class CacheBoxData {
    @SerializedName("PlaceStockCacheList")
    @Since(1.0)
    public List<CacheGroup> mStockCacheList = new ArrayList<>();

    @SerializedName("PlaceFutureCacheList")
    @Since(1.0)
    public List<CacheGroup> mFutureCacheList = new ArrayList<>();

    @SerializedName("PlaceSubCacheList")
    @Since(1.0)
    public List<CacheGroup> mSubCacheList = new ArrayList<>();
}
