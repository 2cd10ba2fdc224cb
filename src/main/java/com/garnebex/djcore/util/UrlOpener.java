/*
 * Calls URL.openConnection through a Method looked up once and returns null instead of throwing
 * when it fails.
 */
package com.garnebex.djcore.util;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public class UrlOpener  {
	private static Method mMethodOpen;
	
	static {
		try
		{
			mMethodOpen = URL.class.getMethod("openConnection");
		}catch(Exception ex)
		{
			
		}
	}
	
	public static URLConnection openConnection(URL url)
	{
		try
		{
			return (URLConnection)mMethodOpen.invoke(url);
		}catch(Exception ex)
		{
			return null;
		}
	}
}
