/*
 * Stores one chart drawer id for each integer st in a private shared-preferences file, each under
 * its own key, and can wipe the whole file at once.
 */
package com.garnebex.djcoreview.chart;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartPreferences {
	private static final Logger logger = LoggerFactory
			.getLogger(ChartPreferences.class);

	private static final String KEY_NAME = "SymbolChartSharedPreferences";

	private static final String KEY_ST = "STID_";

	public static void saveChartDrawerId(Context context, int st, int id) {
		// commit() writes synchronously on the calling thread, and a later save for the same st
		// overwrites the earlier id.
		context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).edit()
				.putInt(getStateKey(st), id).commit();
		logger.debug("saveChartDrawerId, st = " + st + ", chartDrawerId = " + id);
	}

	public static int getChartDrawerId(Context mContext, int st){
		// Returns -1 when no id was saved for st, or after clearChartPreferences has emptied the
		// file.
		int chartDrawerId = mContext.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).getInt(getStateKey(st), -1);
		logger.debug("getChartDrawerId, st = " + st + ", chartDrawerId = " + chartDrawerId);
		return chartDrawerId;
	}

	private static String getStateKey(int st) {
		// For example, st 3 gives the key STID_3.
		return KEY_ST + st;
	}

	public static void clearChartPreferences(Context context)
	{
		context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		logger.debug("clearSymbolChartSharedPreferences");
	}
}
