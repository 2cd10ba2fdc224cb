/*
 * Parses an InputSource with a given DocumentBuilder by calling parse through reflection, with the
 * method looked up once at class load. Lookup and parse failures are silently dropped, and parse
 * then returns null.
 */
package com.garnebex.djcore.util;

import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ReflectiveXmlParser {
	private static Method mMethodParse = null;
	
	static {
		try {
			mMethodParse = DocumentBuilder.class.getMethod("parse", new Class[] {InputSource.class});
		} catch (Exception e) {

		}
	}
		
	public static Document parse(DocumentBuilder builder, InputSource source) {
		try {
			return (Document) mMethodParse.invoke(builder, new Object[] { source });
		} catch (Exception e) {
			
		}
		return null;
	}
}
