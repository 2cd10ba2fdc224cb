/*
 * Picks the view ids, and the whole mapping entry, for a symbol type, exchange and subtype from
 * the viewMapping list, and keeps summaryView ids mapped to names. init is package-private and
 * must run first: it turns each mapping that has views into "st,exch,sst" keys and fills the
 * summary map. Lookups try five keys from most to least specific and return the first hit, or
 * null.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewConfig {
	@SerializedName("viewMapping")
	@Since(1.0)
	private ArrayList<ViewMappingItem> mViewMappings = new ArrayList<>();

	@SerializedName("summaryView")
	@Since(1.0)
	private ArrayList<SummaryViewItem> mSummaryViews = new ArrayList<>();

	//cache
	private transient HashMap<String, ViewMappingItem> mViewMapping = new HashMap<>();
	private transient HashMap<String, int[]> mMapSymbolTypeToViewsID = new HashMap<>();
	private transient HashMap<String, String> mMapSummaryViewMap = new HashMap<>();

	public ViewConfig() {
	}

	void init() {
		buildViewMap();
		buildSummaryMap();
	}

	private void buildSummaryMap() {
		for (SummaryViewItem summaryViewItem : mSummaryViews){
			mMapSummaryViewMap.put(summaryViewItem.id, summaryViewItem.name);
		}
	}

	/**
	 * Entries without views are left out of both maps, and when a key is listed twice the later
	 * entry wins.
	 */
	private void buildViewMap() {
		mMapSymbolTypeToViewsID.clear();
		for (ViewMappingItem vm : mViewMappings) {
			if (vm.views == null)
				continue;
			for (String key : vm.getKeys()) {
				mMapSymbolTypeToViewsID.put(key, vm.views);
				mViewMapping.put(key, vm);
			}
		}
	}

	/**
	 * Returns the cache itself, so changes the caller makes show up in later calls.
	 */
	public HashMap<String, String> getSummaryViewMap(){
		return mMapSummaryViewMap;
	}

	public int[] getViewIds(int st, int exch, int sst) {
		int[] ids = null;
		List<String> key_candidates = buildKeyCandidates(exch, st, sst);
		for (String candidate : key_candidates) {
			ids = mMapSymbolTypeToViewsID.get(candidate);

			if (ids != null)
				break;
		}
		return ids;
	}

	public ViewMappingItem getViewMapping(int st, int exch, int sst) {
		List<String> candidates = buildKeyCandidates(exch, st, sst);

		ViewMappingItem mapping = null;
		for (String c : candidates) {
			mapping = mViewMapping.get(c);
			if (mapping != null)
				break;
		}
		return mapping;
	}

	/**
	 * For st=3, exch=7, sst=2 the order is "3,7,2", "3,7,", "3,,2", "3,," and ",,", so an exchange
	 * match is preferred over a subtype match.
	 */
	private static List<String> buildKeyCandidates(int exch, int st, int sst) {
		List<String> keys = new ArrayList<>();

		String strExch = String.format("%d", exch);
		String strSt = String.format("%d", st);
		String strSst = String.format("%d", sst);

		keys.add(joinKey(strSt, strExch, strSst));
		keys.add(joinKey(strSt, strExch, ""));
		keys.add(joinKey(strSt, "", strSst));
		keys.add(joinKey(strSt, "", ""));
		keys.add(joinKey("", "", ""));

		return keys;
	}

	private static String joinKey(String st, String exch, String sst) {
		return String.format("%s,%s,%s", st, exch, sst);
	}

	public static class ViewMappingItem {
		/**
		 * Defaults to "" so that an entry without sst matches any subtype through the candidate
		 * keys that leave sst empty.
		 */
		@Since(1.0)
		public String sst = "";

		@Since(1.0)
		public String st;

		@Since(1.0)
		public int[] exch;

		@Since(1.0)
		public int[] views;

		@Since(1.0)
		public String tag;

		public List<String> getKeys() {
			String st = this.st == null ? "" : this.st;

			List<String> keys = new ArrayList<>();
			if (exch == null) {
				keys.add(joinKey(st, "", sst));
			} else {
				for (int exch : exch) {
					keys.add(joinKey(st, String.format("%d", exch), sst));
				}
			}
			return keys;
		}
	}

	private static class SummaryViewItem {
		@Since(1.0)
		public String id;

		@Since(1.0)
		public String name;
	}
}
