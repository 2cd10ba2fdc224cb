package com.garnebex.djcore.util;

import java.lang.reflect.Method;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared MD5 instance is created at class load; if setup fails, every later digest call
 * returns null.
 */
public class MessageDigestUtil {
	private final static Logger logger = LoggerFactory.getLogger(MessageDigestUtil.class);
	static MessageDigest gMD = null;
	private static Method mMethod1 = null;
	static 
	{
		try
		{
			gMD = MessageDigest.getInstance("MD5");
			mMethod1 = MessageDigest.class.getMethod("digest", new Class[]{byte[].class});
		}catch(Exception ex)
		{
			logger.error("MessageDigestUtil init error {}", ex.getLocalizedMessage());
		}
	}
	
	public static byte[] digest(byte[] data)
	{
		try
		{
			// The single MessageDigest is shared, so calls are serialized on the class lock;
			// a null result means the call failed.
			synchronized (MessageDigestUtil.class)
			{
				return (byte[])mMethod1.invoke(gMD, new Object[]{data});
			}
		}catch(Exception ex)
		{
			logger.error("MessageDigestUtil digest error {}", ex.getLocalizedMessage());
			return null;
		}
	}
}
