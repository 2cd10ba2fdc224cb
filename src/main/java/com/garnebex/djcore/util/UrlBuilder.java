package com.garnebex.djcore.util;

/**
 * URI Class
 */
public class UrlBuilder {
	/**
	 * 建立URL
	 * @param scheme
	 * @param path
	 * @return
	 */
	public static String buildUrl(UrlScheme scheme, String path)
	{
		String temp = scheme.toString();
		temp += "://";
		temp += path;
		return temp;
	}
	
}
