/*
 * Base for parsed server replies. Subclasses implement postProcess, may read request data from
 * mUploadData, and share the comma separator, ext keys and "1"/"0" flags.
 */
package com.garnebex.djcore.data.alert;

public abstract class BaseResult {
	public final static String EXT_SPLIT = ",";
	public static final String KEY_ORDER_VOL = "OrderVol";
	public static final String KEY_SUPPORT_TRADE = "SupportTrade";
	public final static String YES = "1";
	public final static String NO = "0";

	public final static int STATUS_OK = 0;

	public abstract void postProcess();
	public Object mUploadData = null;

}
