/*
 * Opens a URLConnection's input or output stream through Methods looked up once; any failure,
 * including an IOException wrapped by invoke, yields null instead of an exception, so callers must
 * test for null.
 */
package com.garnebex.djcore.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;

public class UrlConnectionStreams {
	private static Method mMethodGetInputStream;
	private static Method mMethodGetOutpoutStream;
	
	static {
		try
			{
				mMethodGetInputStream = URLConnection.class.getMethod("getInputStream");
				mMethodGetOutpoutStream = URLConnection.class.getMethod("getOutputStream");
		}catch (Exception ex)
		{
		}
	}
	
	public static InputStream getInputStream(URLConnection conn)
	{
		try
		{
			return (InputStream)mMethodGetInputStream.invoke(conn);
		}catch (Exception ex)
		{
			return null;
		}
	}
	
	public static OutputStream getOutputStream(URLConnection conn)
	{
		try
		{
			return (OutputStream)mMethodGetOutpoutStream.invoke(conn);
		}catch (Exception ex)
		{
			return null;
		}
	}
}
