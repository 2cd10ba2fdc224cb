/*
 * Converts between symbol keys and a pair of base id and exchange. Fixed keys take the form
 * "base,number" and use the exchange's numeric id, swapped through the shared substitute maps when
 * an entry exists. Plain keys take the form "base.NAME". The two static maps need mirrored entries
 * for fixed keys to round-trip.
 */
package com.garnebex.djcore.util.symbol;

import android.util.SparseArray;

import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.DjHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolId {
	private static final org.slf4j.Logger logger = LoggerFactory
			.getLogger(SymbolId.class);
	public String mBaseID = "";
	public Exchange mExchID = null;

	public SymbolId () {}

	public String toKey(boolean fixed) {
		return formatKey(mBaseID, mExchID, fixed);
	}


	/**
	 * The key is the real exchange id and the value is the number written into fixed keys;
	 * gSubstitute2Exch maps it back on parse.
	 */
	public static SparseArray<Integer> gExch2Substitute = new SparseArray<>();
	public static SparseArray<Integer> gSubstitute2Exch = new SparseArray<>();
	
	// fixed: "base,numericExchId" (substituted id if mapped); otherwise "base.EXCH"
	public static String formatKey(String base, Exchange exch, boolean fixed)
	{
		if (exch != null && exch != Exchange.UNKNOWN)
		{
		    if (fixed) {
		        int id = exch.getID();
		        // For example, with exchange id 5 mapped to 105, base "ABC" gives "ABC,105". An
		        // unmapped id is written unchanged.
		        int r = gExch2Substitute.indexOfKey(id) >= 0 ? gExch2Substitute.get(id) : id;
		        return String.format("%s,%d", base, r);
            } else {
		        return String.format("%s.%s", base, exch);
		    }
		}

		return base;
	}

	public static SymbolId parseKey(String key, boolean fixed) {
		SymbolId ret = new SymbolId();
		if (key == null || key.isEmpty()) {
			return ret;
		}
		
		if (fixed) {
			// The key is split at the last separator, so a base that contains commas stays intact.
			// A key with no separator leaves mBaseID empty and mExchID null.
			int pos = key.lastIndexOf(',');
			if (pos != -1) {
				ret.mBaseID = key.substring(0, pos);
				// A suffix that is not a number throws NumberFormatException out of this method.
				pos = Integer.parseInt(key.substring(pos + 1));
				int r = gSubstitute2Exch.indexOfKey(pos) >= 0 ? gSubstitute2Exch.get(pos) : pos; 
				ret.mExchID = Exchange.fromValue(r);
			}
		} else {
			int pos = key.lastIndexOf('.');
			if (pos != -1) {
				ret.mBaseID = key.substring(0, pos);
				ret.mExchID = Exchange.fromName(key.substring(pos + 1));
			}
		}

		return ret;
	}


	public static Exchange parseExchange(String key, boolean fixed) {
		if (key == null || key.isEmpty()) {
			return null;
		}
		
		// With no separator pos is -1, so the whole key is read as the exchange part.
		int pos = key.lastIndexOf(fixed ? ',' : '.');
		String exchID = key.substring(pos + 1);
		if (fixed) {
			return Exchange.fromValue(Integer.parseInt(exchID));
		} else {
			return Exchange.fromName(exchID);
		}
	}

	public static String getBaseId(String key, boolean fixed) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		
		int pos = key.lastIndexOf(fixed ? ',' : '.');
		// A pos of 0 means an empty base, which is also rejected.
		if (pos <= 0) {
			logger.error("getBaseID {} {} error", key, fixed);
			return key;
		}
		return key.substring(0, pos);
	}

	public static String normalizeBaseId(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		SymbolId sid = parseKey(key, false);
		// The suffix is stripped only when SystemStatus accepts that exchange; otherwise the full
		// key is returned.
		if (sid.mExchID == null || !SystemStatus.getInstance().isPacketValid(sid.mExchID)) {
			return key;
		}
		return sid.mBaseID;
	}

	public static boolean isValidKey(String key, boolean stringent) {
		// A null key throws here.
		SymbolId sym = parseKey(key.toUpperCase(), stringent);
		if (DjHelper.isNullOrEmpty(sym.mBaseID)) {
			return false;
		}
		if (sym.mExchID == null || sym.mExchID == Exchange.UNKNOWN) {
			return false;
		}
		return true;
	}
}
