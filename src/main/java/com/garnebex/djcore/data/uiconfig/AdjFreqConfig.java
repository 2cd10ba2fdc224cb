/*
 * Answers whether a symbol type on an exchange supports frequency adjustment, using the
 * supportList entries that Gson fills in. init must run first: it turns each entry into "st,exch"
 * keys mapped to that entry's value. isAdjFreq then tries keys from most to least specific and
 * treats no match as false.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdjFreqConfig {

	//cache
	private transient HashMap<String, Boolean> m_SymbolTypeIsAdjFreqMap = new HashMap<>();

	@SerializedName("supportList")
	@Since(1.0)
	private ArrayList<FreqAdjItem> m_FreqAdjItmes = new ArrayList<>();

	public AdjFreqConfig() {
	}

	public void init() {
		buildAdjFreqMap();
	}

	/**
	 * Tries "st,exch", then "st,", then ","; for st=3, exch=7 that is "3,7", "3," and ",", and the
	 * first key present decides the result.
	 */
	public boolean isAdjFreq(int st, int exch) {
		List<String> candidates = buildKeyCandidates(exch, st);
		Boolean supportAdjFreq = null;
		for (String key : candidates) {
			supportAdjFreq = m_SymbolTypeIsAdjFreqMap.get(key);
			if (supportAdjFreq != null) {
				break;
			}
		}
		return supportAdjFreq == null ? false : supportAdjFreq.booleanValue();
		//not found fall into false
	}

	private void buildAdjFreqMap() {
		// Clearing first lets init run again without keeping keys from an earlier list; when a key
		// is listed twice, the later entry wins.
		m_SymbolTypeIsAdjFreqMap.clear();
		for (FreqAdjItem freqAdjItems : m_FreqAdjItmes) {
			if (freqAdjItems == null)
				continue;
			for (String key : freqAdjItems.getKeys()) {
				m_SymbolTypeIsAdjFreqMap.put(key, freqAdjItems.value);
			}
		}
	}

	private static List<String> buildKeyCandidates(int exch, int st) {
		List<String> keys = new ArrayList<>();

		String strSt = String.format("%d", st);
		String strExch = String.format("%d", exch);

		keys.add(joinKey(strSt, strExch));
		keys.add(joinKey(strSt, ""));
		keys.add(joinKey("", ""));

		return keys;
	}

	private static String joinKey(String st, String exch) {
		return String.format("%s,%s", st, exch);
	}

	public class FreqAdjItem {
		@Since(1.0)
		public String st;

		@Since(1.0)
		public int[] exch;

		@Since(1.0)
		public boolean value;

		public FreqAdjItem() {
		}

		/**
		 * A null st becomes "", and a null exch gives the single key "st," that matches any
		 * exchange; st "3" with exch [7, 8] gives "3,7" and "3,8".
		 */
		public List<String> getKeys() {
			String st = this.st == null ? "" : this.st;

			List<String> keys = new ArrayList<>();
			if (exch == null) {
				keys.add(joinKey(st, ""));
			} else {
				for (int exch : exch) {
					keys.add(joinKey(st, String.format("%d", exch)));
				}
			}
			return keys;
		}
	}
}
