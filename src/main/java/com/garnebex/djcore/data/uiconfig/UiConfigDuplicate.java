/*
 * Builds the same chart configuration as UiConfig from the same JSON keys. load reads a stream as
 * UTF-8, and parse maps it with Gson at version 1.0 and then prepares the chart availability and
 * chart setting configs.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import dj.util.Charsets;

import java.io.InputStream;

import com.garnebex.djcore.util.AppFileUtil;

public class UiConfigDuplicate {
    private static final double _VERSION = 1.0d;
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(UiConfigDuplicate.class);

    @Since(1.0)
    @SerializedName("chartAvailable")
    public ChartAvailableConfig mChartAvailableConfig;

    @Since(1.0)
    @SerializedName("chartSetting")
    public ChartSettingConfig mChartParamsConfig;

    public UiConfigDuplicate()
    {
        // initialize the variables before gson create instance
        mChartAvailableConfig = new ChartAvailableConfig();
        mChartParamsConfig = new ChartSettingConfig();
    }

    public static UiConfigDuplicate load(InputStream in) {
        UiConfigDuplicate config;
        try {
            String text = AppFileUtil.readText(in, Charsets.UTF_8);
            config = parse(text);
        } catch (Exception ex) {
            // This fallback skips initSubConfigs. Its sub-configs are newly built with empty
            // lists, so their maps are empty either way and every matchesIndicator call returns
            // false.
            logger.error("XUIConfig.load() exception={}", ex);
            config = new UiConfigDuplicate();
        }
        return config;
    }

    public static UiConfigDuplicate parse(String text) {
        // parse passes any exception to the caller. Text that Gson turns into null makes
        // initSubConfigs throw.
        Gson gson = new GsonBuilder().setVersion(_VERSION).create();
        UiConfigDuplicate config = gson.fromJson(text, UiConfigDuplicate.class);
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
