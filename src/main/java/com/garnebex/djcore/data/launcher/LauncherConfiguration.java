/*
 * Gson-mapped wrapper around one LauncherData read from the "Launcher" key; copy builds a new
 * instance and fills it through LauncherData.copy.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class LauncherConfiguration {
    @SerializedName("Launcher")
    @Since(1.0)
    public LauncherData launcherData;

    public LauncherConfiguration() {
        launcherData = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public LauncherConfiguration copy() {
        LauncherConfiguration copy = new LauncherConfiguration();
        // Null data stays null in the copy.
        if (launcherData != null)
            copy.launcherData = launcherData.copy();
        return copy;
    }
}
