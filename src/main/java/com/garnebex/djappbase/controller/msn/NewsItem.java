/*
 * Holds a news entry's date, sequence number, id and provider, and derives a key from three of
 * them.
 */
package com.garnebex.djappbase.controller.msn;

import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;

import java.util.Date;

public class NewsItem {
	public static final String OPEN_NEWS_CONTENT = "OpenNewsContent";

	public Date mDate;
	public Integer mSeqNo;
	public String mGuID;
	public String mProvider;

	public NewsItem() {
		
	}
	
	/**
	 * Joins provider, compact date and sequence number with underscores only when all three are
	 * present. If any is missing, the key stays empty.
	 */
	public String buildKey() {
		String key = "";
		if (!DjHelper.isNullOrEmpty(mProvider) && (mDate != null) && (mSeqNo != null)) {
			key = mProvider + "_" + DateUtils.formatCompactDate(mDate) + "_" + mSeqNo;
		}
		return key;
	}

}
