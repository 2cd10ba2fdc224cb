/*
 * Loads the app's UI configuration from a UTF-8 JSON stream into one process-wide instance. load
 * reads the text and hands it to parse, which builds the object with Gson limited to version 1.0
 * and then runs postLoad to build the symbol page lookup maps. load then stores the result for
 * getXtmUIConfig. Each section field starts as a default object, so a section missing from the
 * JSON keeps its defaults, because Gson creates the instance through the private no-argument
 * constructor.
 */
package com.garnebex.djcoreapp.mode.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcoreapp.mode.config.advertisement.AdvertisementConfig;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexModeConfig;
import com.garnebex.djcoreapp.mode.config.newswidget.NewsWidgetConfig;
import com.garnebex.djcoreapp.mode.config.permission.PermissionConfig;
import com.garnebex.djcoreapp.mode.config.symbolcalendar.SymbolCalendarConfig;
import com.garnebex.djcoreapp.mode.config.symbolpage.SymbolPageConfig;

import dj.util.Charsets;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XtmUIConfig {
    private static final Logger logger = LoggerFactory.getLogger(XtmUIConfig.class);
    private static final double _GSON_VERSION = 1.0;
    /**
     * Stays null until a load succeeds.
     */
    private static XtmUIConfig gXtmUIConfig = null;
    public static XtmUIConfig getXtmUIConfig(){
        return gXtmUIConfig;
    }
    private XtmUIConfig() {
    }

    @SerializedName("MarketIndexModeConfig")
    @Since(_GSON_VERSION)
    public MarketIndexModeConfig mMarketIndexModeConfigs = new MarketIndexModeConfig();

    @SerializedName("AdvertisementModeConfig")
    @Since(_GSON_VERSION)
    public AdvertisementConfig mAdvertisementModeConfig = new AdvertisementConfig();

    @SerializedName("HomeInstantNewsWidgetConfig")
    @Since(_GSON_VERSION)
    public NewsWidgetConfig mInstantNewsWidgetConfig = new NewsWidgetConfig();

    @SerializedName("SymbolPageConfig")
    @Since(_GSON_VERSION)
    public SymbolPageConfig mSymbolPageConfig = new SymbolPageConfig();

    @SerializedName("SAIDConfig")
    @Since(_GSON_VERSION)
    public SymbolCalendarConfig mSAIDConfig = new SymbolCalendarConfig();

    @SerializedName("StockStrategyCount")
    @Since(_GSON_VERSION)
    public PermissionConfig mStockStrategyCount = new PermissionConfig();

    /**
     * On any exception from reading, parsing or postLoad, the error is logged and a fresh default
     * instance is returned without being stored, so getXtmUIConfig keeps its previous value.
     */
    public static XtmUIConfig load(InputStream assetInputStream) {
        try {
            String text = AppFileUtil.readText(assetInputStream, Charsets.UTF_8);
            gXtmUIConfig = parse(text);
            return gXtmUIConfig;
        } catch (Exception e) {
            logger.error("XtmUIConfig.load() exception={}", e);
        }
        return new XtmUIConfig();
    }

    public static XtmUIConfig parse(String text) {
        GsonBuilder gsonBuilder = new GsonBuilder().setVersion(_GSON_VERSION);
        Gson gson = gsonBuilder.create();
        XtmUIConfig config = gson.fromJson(text, XtmUIConfig.class);
        // Must run after Gson has filled the fields, because it builds maps from the deserialized
        // view lists.
        config.postLoad();
        return config;
    }

    private void postLoad() {
        mSymbolPageConfig.init();
    }
}
