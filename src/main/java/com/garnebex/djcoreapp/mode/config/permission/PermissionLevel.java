/*
 * One permission level entry with its level, count and condition count. Each int is 0 when its key
 * is missing from the JSON.
 */
package com.garnebex.djcoreapp.mode.config.permission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PermissionLevel {
    @SerializedName("Level")
    @Expose
    private int level;

    @SerializedName("Count")
    @Expose
    private int count;

    @SerializedName("CondCount")
    @Expose
    private int condCount;

    public int getCount() {
        return count;
    }

    public int getCondCount() {
        return condCount;
    }
}
