package com.garnebex.djcore.util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URI Class
 */
public class UrlParser {
	
	/**
	 * Parsing url string to UrlCommand object
	 * @param url
	 * @return
	 */
	public static UrlCommand parseUrl(String url)
	{
		if (url == null || url.isEmpty())
		{
			return new UrlCommand();
		}
		else
		{
			String temp = "";
			
			try {
				// The whole URL is decoded for the scheme and context; query parameters are taken
				// from the raw URL and decoded after splitting.
				temp = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			UrlCommand cmd = new UrlCommand(temp);
			
			if (temp == null || temp.isEmpty())
				return cmd;
			
			String scheme = "";
			String ctx = "";
			String args = "";
			
			int n1 = temp.indexOf("://");
			if (n1 >= 0)
				scheme = temp.substring(0, n1);
			
			int n2 = temp.indexOf('?');
			int q = url.indexOf('?');
			if (q != -1)
				args = url.substring(q + 1);
			
			// With no "://", n1 is -1 and ctx starts at index 2, e.g. "abcd" gives "cd"; scheme
			// stays "" and parses to no enum.
			int end = n2 == -1 ? temp.length() : n2; 			
			ctx = end >= n1 + 3 ? temp.substring(n1 + 3, end) : "";

			cmd.mScheme = DjHelper.parseEnum(UrlScheme.class, scheme.toLowerCase());
			if (cmd.mScheme == null)
			{
				cmd.mScheme = UrlScheme.NONE;
				return cmd;
			}
			
			switch (cmd.mScheme)
			{
			case SYSPAGE:
				cmd.mCmdID = CommandId.NAV;
				cmd.mCtx = ctx;
				cmd.mArgs = decodeParams(parseQueryString(args));
				break;
			case DJCMD:
				cmd.mCmdID = CommandId.fromValue(ctx);
				// Only unknown commands keep ctx, so callers can inspect the raw name; known ones
				// clear it.
				if (cmd.mCmdID == null || cmd.mCmdID == CommandId.NONE)
					cmd.mCtx = ctx;
				else
					cmd.mCtx = null;

				cmd.mArgs = decodeParams(parseQueryString(args));
				break;
			case HTTP:
			case HTTPS:
				cmd.mCmdID = CommandId.NAV_WEB;
				cmd.mCtx = ctx;
				cmd.mArgs = decodeParams(parseQueryString(args));
				break;
			// FILE, TEL and RES take only the context; any query string is left unparsed.
			case FILE:
				cmd.mCmdID = CommandId.NONE;
				cmd.mCtx = ctx;
				break;
			case TEL:
				cmd.mCmdID = CommandId.NONE;
				cmd.mCtx = ctx;
				break;
			case RES:
				cmd.mCmdID = CommandId.NONE;
				cmd.mCtx = ctx;
				break;
			default:
				break;
			}
			
			return cmd;
		}
	}
	
	/**
	 * 解析 Query String 的參數
	 * @param arg
	 * @return
	 */
	public static HashMap<String, String> parseQueryString(String arg)
	{
		return parseParams (arg, "&");
	}

	public static HashMap<String, String> parseParams (String arg, String regex)
	{
		HashMap<String, String> params = new HashMap<String,String>();
		// The separator is a regular expression passed to split, so metacharacters must be escaped
		// by the caller.
		String[] tokens = arg.split(regex);
		
		for (String token : tokens)
		{
			String[] keys = token.split("=", 2);
			
			// Tokens without '=', with nothing after it, or with an empty key are dropped; a later
			// duplicate key overwrites the earlier one.
			if (keys.length >= 2 && !keys[1].isEmpty())
			{			
				String key = keys[0].trim();
				String val = keys[1].trim();
				
				if (!DjHelper.isNullOrEmpty(key))
				{
					// The split stops at the first '=', so the value keeps every further '='.
					params.put(key, val);
				}
			}
		}
		return params;
	}

	private static HashMap<String, String> decodeParams(HashMap<String, String> params)
	{
		HashMap<String, String> decoded = new HashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			try {
				decoded.put(URLDecoder.decode(e.getKey(), "UTF-8").trim(), URLDecoder.decode(e.getValue(), "UTF-8").trim());
			} catch (Exception ex) {
				decoded.put(e.getKey(), e.getValue());
			}
		}
		return decoded;
	}
}
