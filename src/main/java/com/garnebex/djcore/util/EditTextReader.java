/*
 * Reads an EditText's text by calling getText through a Method that the static initializer looks
 * up once by reflection. If the lookup or the call fails, the error is logged and readText returns
 * null.
 */
package com.garnebex.djcore.util;

import android.text.Editable;
import android.widget.EditText;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditTextReader {
	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(EditTextReader.class);
	
	private static Method mMethod1 = null;
	private static Method mMethod2 = null;
	
	static {
		try {
			mMethod1 = EditText.class.getMethod("getText");
		} catch (Exception e) {
			logger.error("{}", e.getLocalizedMessage());
		}
	}
	
	public static Editable readText(EditText et) {
		try {
			return (Editable) mMethod1.invoke(et);
		} catch (Exception e) {
			logger.error("read {}", e.getLocalizedMessage());
		}
		
		return null;
	}
}
