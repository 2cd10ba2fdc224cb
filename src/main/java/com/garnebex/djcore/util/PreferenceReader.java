/*
 * Reads a string preference by invoking SharedPreferences.getString through a Method looked up
 * once in the static block; any failure is logged and answered with the default value.
 */
package com.garnebex.djcore.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceReader {
	private static final Logger logger = LoggerFactory.getLogger(SharedPreferences.class);
	private static Method mMethod1 = null;
	private static Method mMethod2 = null;
	static {
		try {
			mMethod1 = SharedPreferences.class.getMethod("getString", new Class[] { String.class, String.class });
		} catch (Exception ex) {
			logger.error("{}", ex.getLocalizedMessage());
		}
	}

	/**
	 * If the lookup failed, the Method is null and invoke throws NullPointerException, which is
	 * caught here and also ends in defValue.
	 */
	public static String getString(SharedPreferences preferences, String key, String defValue) {
		try { return (String) mMethod1.invoke(preferences, key, defValue);} catch (Exception ex) {logger.error("read {}", ex.getLocalizedMessage());}
		return defValue;
	}
}
