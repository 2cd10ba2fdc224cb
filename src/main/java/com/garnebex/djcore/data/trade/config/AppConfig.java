/*
 * Parses application configuration JSON with Gson set to version 1.0, so only fields marked @Since
 * 1.0 or lower are read. It exposes the Configuration section, which holds the custom home-page
 * settings.
 */
package com.garnebex.djcore.data.trade.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.trade.broker.HomePageConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfig {
	private static final double _VERSION = 1.0;
	private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);

	public static final String TRUE = "1";
	public static final String FALSE = "0";

	/**
	 * Gson runs the no-argument constructor, so when the Configuration key is absent this empty
	 * section stays instead of null.
	 */
	@SerializedName("Configuration")
	@Since(1.0)
	private ConfigSection mConfig = new ConfigSection();

	public static AppConfig fromJson(String sJson) {
		Gson gson = new GsonBuilder().setVersion(_VERSION).create();
		AppConfig appConfig = null;
		try {
			// Any failure, including malformed JSON, is logged and yields null. Gson also returns
			// null for null or empty input, which makes validate throw, and that error is caught
			// the same way.
			appConfig = gson.fromJson(sJson, AppConfig.class);
			appConfig.validate();
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return appConfig;
	}

	public ConfigSection getConfig() { return mConfig; }

	private void validate() {
	}

	public static class ConfigSection {
		@SerializedName("CustomHomePageSetting")
		@Since(1.0)
		public HomePageConfig customHomePageSetting;
	}
}
