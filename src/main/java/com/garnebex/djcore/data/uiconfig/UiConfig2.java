/*
 * Top-level UI configuration read from JSON with Gson and grouped into five sections. load reads a
 * stream as UTF-8 text and hands it to parse. parse deserializes the text and then runs initAll so
 * each section builds its lookup structures. If anything in load fails, it still returns an
 * initialized default instance.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.AppFileUtil;

import dj.util.Charsets;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiConfig2 {

    private static final Logger logger = LoggerFactory.getLogger(UiConfig2.class);

    private static final double _VERSION                      = 1.0;

    public static UiConfig2 load(final InputStream stream) {
        try {
            return parse(AppFileUtil.readText(stream, Charsets.UTF_8));
        } catch (Exception e) {
            logger.error("XUIConfig.load() exception={}", e);
            UiConfig2 o = new UiConfig2();
            o.initAll();
            return o;
        }
    }

    public static UiConfig2 parse(final String json) {
        Gson gson = new GsonBuilder().setVersion(_VERSION).create();
        UiConfig2 o = gson.fromJson(json, UiConfig2.class);
        // Gson fills fields without running this class's logic, so the transient lookup maps are
        // only built by initAll(); a config made any other way has empty maps.
        o.initAll();
        return o;
    }

    @SuppressWarnings("unused")
    @SerializedName(value = "taAdjFreq") @Since(_VERSION) public AdjFreqConfig mTaAdjFreqConfig = new AdjFreqConfig();
    @SuppressWarnings("unused")
    @SerializedName(value = "taChartShowCountSetting") @Since(_VERSION) public ChartShowCountSetting mTaChartShowCountSetting = new ChartShowCountSetting();
    @SerializedName(value = "taFreqItems") @Since(_VERSION) public FreqItems mTaFreqItems = new FreqItems();
    @SerializedName(value = "taAvailable") @Since(_VERSION) public IndicatorConfig mTaAvailableConfig = new IndicatorConfig();
    @SerializedName(value = "taSetting") @Since(_VERSION) public TaParamsConfig mTaParamsConfig = new TaParamsConfig();

    /**
     * Runs once per instance, from parse or from load's fallback. TaParamsConfig's step consumes
     * its parsed lists, so its maps come only from this first call.
     */
    private void initAll() {
        mTaFreqItems.refresh();
        mTaAvailableConfig.init();
        mTaAdjFreqConfig.init();
        mTaParamsConfig.init();
    }

}
