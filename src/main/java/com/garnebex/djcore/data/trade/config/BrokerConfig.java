/*
 * Loads broker configuration from a UTF-8 stream or a JSON string using Gson at version 1.0. It
 * then calls init on the parsed broker list before handing out the BrokerConfiguration. load reads
 * the text through AppFileUtil and defers to fromJson.
 */
package com.garnebex.djcore.data.trade.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.util.AppFileUtil;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerConfig {
	private static final double _VERSION = 1.0;
	private static final Logger logger = LoggerFactory.getLogger(BrokerConfig.class);

	public static final String TRUE = "1";
	public static final String FALSE = "0";

	@SerializedName("Configuration")
	@Since(1.0)
	private BrokerConfiguration mConfiguration = new BrokerConfiguration();

	public BrokerConfig() {}

	public static BrokerConfig load(InputStream is) {
		try {
			// A read failure returns an empty BrokerConfig. fromJson catches its own errors,
			// however, and can return null, so a caller of load may still get null.
			return fromJson(AppFileUtil.readText(is, Charset.forName("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Brokerconfig.load() exception={}", e);
			return new BrokerConfig();
		}
	}

	public static BrokerConfig fromJson(String sJson) {
		Gson gson = new GsonBuilder().setVersion(_VERSION).create();
		BrokerConfig broker = null;
		try {
			broker = gson.fromJson(sJson, BrokerConfig.class);
			// init runs right after parsing. If it throws, the error is caught and the parsed but
			// uninitialized config is returned.
			broker.initBrokers();
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return broker;
	}

	public BrokerConfiguration getConfiguration() { return mConfiguration; }

	private void initBrokers() {
		mConfiguration.brokers.init();
	}
}
