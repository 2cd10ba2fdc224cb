/*
 * Root of the launcher settings JSON. parse reads it with Gson, honouring only fields tagged
 * @Since up to 1.0, and then normalize asks LauncherData to refresh its menus. The accessors
 * report whether launcher data exists and whether the launcher is enabled, which here means the
 * data has app store items.
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherSettings
{
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    private static final double _VERSION = 1.0;
    private static final Logger logger = LoggerFactory.getLogger(LauncherSettings.class);

    @SerializedName("Configuration")
    @Since(_VERSION)
    protected LauncherConfiguration launcherConfiguration;

    public LauncherSettings() {
        launcherConfiguration = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public LauncherSettings copy() {
        LauncherSettings copy = new LauncherSettings();
        // Requires launcherConfiguration to be set; the copy's menus are refreshed the same way as
        // after parsing.
        copy.launcherConfiguration = launcherConfiguration.copy();
        copy.normalize();
        return copy;
    }

    public static LauncherSettings parse(String json) {
        GsonBuilder builder = new GsonBuilder();
        // Gson skips fields tagged @Since with a version above 1.0.
        builder.setVersion(LauncherSettings._VERSION);
        Gson gson = builder.create();
        LauncherSettings launcherSettings = null;
        try {

            launcherSettings = gson.fromJson(json, LauncherSettings.class);
            launcherSettings.normalize();

        } catch (Exception e) {
            // Any exception is logged and the method returns null. Empty input makes Gson return
            // null, which then fails in normalize and ends up here as well.
            logger.error("{}", e);
        }
        return launcherSettings;
    }

    private void normalize() {
        // Both levels may be absent from the JSON, so each is checked before the menus are
        // refreshed.
        if (launcherConfiguration != null) {
            if (launcherConfiguration.launcherData != null) {
                launcherConfiguration.launcherData.refreshMenus();

            }
        }
    }

    /**
     * This and the accessors below dereference launcherConfiguration, so they expect settings from
     * a successful parse or copy.
     */
    public boolean hasLauncherData() {
        return launcherConfiguration.launcherData != null;
    }

    public boolean isLauncherEnabled() {
        if (launcherConfiguration.launcherData != null)
            return launcherConfiguration.launcherData.hasAppStoreItems();
        return false;
    }

    public LauncherData getLauncherData() {
        return launcherConfiguration.launcherData;
    }
}
