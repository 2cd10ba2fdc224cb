/*
 * Writes a string into a SharedPreferences editor by calling putString through a Method looked up
 * once in the static initializer. Failures are logged and swallowed, and the same editor is
 * returned for chaining. Nothing is committed here, so callers still need apply or commit.
 */
package com.garnebex.djcore.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefsEditorWriter {
	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(PrefsEditorWriter.class);
	
	private static Method mMethod1 = null;

	static {
		try {
			mMethod1 = SharedPreferences.Editor.class.getMethod(
					"putString", new Class[] {String.class, String.class});
		} catch (Exception e) {
			logger.error("{}", e.getLocalizedMessage());
		}
	}
	
	public static SharedPreferences.Editor putString(SharedPreferences.Editor editor, String key, String value) {
		try {
			mMethod1.invoke(editor, key, value);
		} catch (Exception e) {
			logger.error("ps {}", e.getLocalizedMessage());
		}

		return editor;
	}
}
