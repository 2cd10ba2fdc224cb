/*
 * Builds the UI configuration from JSON text. load reads a stream as UTF-8, and parse maps it with
 * Gson at version 1.0, so only fields tagged @Since at or below 1.0 are read. parse then prepares
 * the chart availability and chart setting configs so their lookups are ready.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import dj.util.Charsets;

import java.io.InputStream;

import com.garnebex.djcore.util.AppFileUtil;

public class UiConfig {
    private static final double _VERSION = 1.0d;
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(UiConfig.class);

    @Since(1.0)
    @SerializedName("chartAvailable")
    public ChartAvailableConfig mChartAvailableConfig;

    @Since(1.0)
    @SerializedName("chartSetting")
    public ChartSettingConfig mChartParamsConfig;

    public UiConfig()
    {
        // initialize the variables before gson create instance
        mChartAvailableConfig = new ChartAvailableConfig();
        mChartParamsConfig = new ChartSettingConfig();
    }

    public static UiConfig load(InputStream in) {
        UiConfig config;
        try {
            String text = AppFileUtil.readText(in, Charsets.UTF_8);
            config = parse(text);
        } catch (Exception ex) {
            logger.error("XUIConfig.load() exception={}", ex);
            config = new UiConfig();
            config.initSubConfigs();
        }
        return config;
    }

    public static UiConfig parse(String text) {
        Gson gson = new GsonBuilder().setVersion(_VERSION).create();
        UiConfig config = gson.fromJson(text, UiConfig.class);
        config.initSubConfigs();
        return config;
    }

    // initialize the sub configurations after gson creates instances
    private void initSubConfigs()
    {
        mChartAvailableConfig.prepare();
        mChartParamsConfig.init();
    }
}
