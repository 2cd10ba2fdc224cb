/*
 * Gson-mapped shortcut group, a label plus a comma-separated key string that
 * LauncherData.refreshMenus uses to reorder shortcuts.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class ShortcutGroup
{
    private static final double _VERSION = 1;
    @Since(_VERSION)
    @SerializedName("Text")
    public String text = "";

    @Since(_VERSION)
    @SerializedName("Items")
    public String items = "";

}
