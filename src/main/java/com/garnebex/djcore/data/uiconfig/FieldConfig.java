/*
 * Maps a symbol type and exchange to an ordered array of field ids, and each id to a field name,
 * using the field and fieldMapping lists that Gson fills in. init builds both caches and must run
 * before getFieldIds or getFieldNames. There is no catch-all key: only "st,exch" and then "st,"
 * are tried.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FieldConfig {
	private final String TAG = this.getClass().getSimpleName();
	@SerializedName("field")
	@Since(1.0)
	private ArrayList<FieldItem> mFieldList = new ArrayList<>();

	//cache
	private transient SparseArray<String> mIdFieldMap = new SparseArray<>();

	@SerializedName("fieldMapping")
	@Since(1.0)
	private ArrayList<FieldMappingItem> mFieldMappingList = new ArrayList<>();

	//cache
	private transient HashMap<String, Integer[]> mStFieldIdMap = new HashMap<>();

	public void init() {
		buildIdFieldMap();
		buildStFieldMap();
	}

	/**
	 * Returns the array stored in the cache, or null when neither "st,exch" nor "st," was
	 * configured; for st=3, exch=7 it tries "3,7" and then "3,".
	 */
	public Integer[] getFieldIds(int st, int exch) {
		Integer[] ids = null;
		List<String> candidates = FieldConfig.buildKeyCandidates(st, exch);
		for (String c : candidates) {
			ids = mStFieldIdMap.get(c);
			if (ids != null)
				break;
		}
		return ids;
	}

	public List<String> getFieldNames(int st, int exch) {
		Integer[] ids = null;
		List<String> candidates = FieldConfig.buildKeyCandidates(st, exch);
		for (String c : candidates) {
			ids = mStFieldIdMap.get(c);
			if (ids != null)
				break;
		}

		// The list is empty, not null, when no mapping matches; an id with no FieldItem adds a
		// null name, because SparseArray.get returns null for a missing key.
		List<String> fieldNames = new ArrayList<>();
		if (ids != null)
			for (int i : ids) {
				fieldNames.add(mIdFieldMap.get(i));
			}

		return fieldNames;
	}

	private void buildIdFieldMap() {
		for (FieldItem field : mFieldList) {
			mIdFieldMap.put(field.id, field.name);
		}
	}

	/**
	 * Each exchange of a mapping gets its own key, or the key is "st," when exch is absent; a
	 * later mapping with the same key replaces the earlier one.
	 */
	private void buildStFieldMap() {
		for (FieldMappingItem fm : mFieldMappingList) {
			for (String key : fm.getKeys()) {
				mStFieldIdMap.put(key, fm.fields);
			}
		}
	}

	public class FieldItem {
		@Since(1.0)
		public int id;

		@Since(1.0)
		public String name;

		public FieldItem() {
		}
	}

	private static class FieldMappingItem {
		private final String TAG = this.getClass().getSimpleName();
		@Since(1.0)
		public String st;

		public FieldMappingItem() {
		}

		@Since(1.0)
		public Integer[] fields;

		@Since(1.0)
		public Integer[] exch;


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

	/**
	 * The parameters are (st, exch) here, while the key builders in the other config classes take
	 * exch first.
	 */
	private static List<String> buildKeyCandidates(int st, int exch) {
		List<String> keys = new ArrayList<>();

		String strSt = String.format("%d", st);
		String strExch = String.format("%d", exch);

		keys.add(joinKey(strSt, strExch));
		keys.add(joinKey(strSt, ""));

		return keys;
	}

	private static String joinKey(String st, String exch) {
		return String.format("%s,%s", st, exch);
	}
}
