package com.garnebex.djcore.util;

/**
 * Url位址之通訊協定與連線方式
 */
public enum UrlScheme {
	/** 未指定 */
	NONE("none"),
	/** 系統頁面(The initial url page) */
	SYSPAGE("syspage"),
	/** 系統命令(See: CommandId); URL parsing to UrlCommand object */
	DJCMD("djcmd"),
	/** Hypertext Transfer Protocol */
	HTTP("http"),
	/** Hypertext Transfer Protocol */
	HTTPS("https"),
	/** 本機檔案 */
	FILE("file"),
	/** 電話 */
	TEL("tel"),
	/** Resource from APK */
	RES("res");

	/**
	 * toString returns this lowercase name, which UrlBuilder writes as the scheme and UrlParser
	 * matches after lower-casing.
	 */
	private final String name;
	
	private UrlScheme(String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
