/*
 * Wraps the PermissionLevel list. The getter returns the stored list itself, so changes made by
 * callers alter this configuration.
 */
package com.garnebex.djcoreapp.mode.config.permission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PermissionConfig {
    @SerializedName("PermissionLevel")
    @Expose
    private List<PermissionLevel> permissionLevel = new ArrayList<>();

    public List<PermissionLevel> getPermissionLevels() {
        return permissionLevel;
    }

}
