/*
 * Holds the parts of a URL that UrlParser has split apart. mArgs stays null until putArg or the
 * parser sets it.
 */
package com.garnebex.djcore.util;

import java.util.HashMap;

/**
 * Parsing Result Object
 */
public class UrlCommand {
	/**
	 * Parameters
	 */
	public HashMap<String, String> mArgs;
	/**
	 * Context of command
	 */
	public String mCtx;
	/**
	 * User Object
	 */
	public Object mUserObj;
	/**
	 * Protocol Scheme
	 */
	public UrlScheme mScheme = UrlScheme.NONE;
	/**
	 * Command Identifier
	 */
	public CommandId mCmdID = CommandId.NONE;
	/**
	 * URL
	 */
	public String mUrl;

	public UrlCommand()
	{
	}

	/**
	 * Builds a djcmd command directly from its ID, with no URL text.
	 */
	public UrlCommand(CommandId id)
	{
		mCmdID = id;
		mScheme = UrlScheme.DJCMD;
	}

	public UrlCommand(String url)
	{
		mUrl = url;
	}
	
	public void putArg(String key, String value)
	{
		// Creates mArgs the first time an argument is added.
		if (mArgs == null)
			mArgs = new HashMap<String, String>();
		
		mArgs.put(key, value);
	}
}
