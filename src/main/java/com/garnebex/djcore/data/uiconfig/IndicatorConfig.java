/*
 * Decides whether an indicator id may be shown for a given frequency, symbol type and exchange,
 * using the availableList that Gson fills in. init indexes indicators by mid and then turns each
 * indicator's product rules, or failing those its unProduct rules, into "st,exch" keys. The index
 * must exist before the keys are built, because that step walks it. isSupported checks supportAll,
 * then the frequency list, then the keys.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class IndicatorConfig {
	@SerializedName("availableList")
	@Since(1.0)
	private ArrayList<Indicator> mIndictatorItem = new ArrayList<>();

	private transient SparseArray<Indicator> mMIDIndicatorMap = new SparseArray<>();

	public IndicatorConfig() {
	}

	public void init() {
		buildIndicatorMap();
		buildProductKeys();
	}

	//main logic to filter unsupported indicators
	public boolean isSupported(int mid, int freq, int st, int exch) {
		Indicator indicator = mMIDIndicatorMap.get(mid);
		if (indicator == null)
			return false;

		if (indicator.supportAll)
			return true;
		//1. supportFreq
		boolean freq_limit_pass = false;
		// A null supportFreq lets no frequency pass, so the indicator is rejected unless
		// supportAll is set.
		if (indicator.supportFreq != null)
			for (int supported : indicator.supportFreq) {
				if (freq == supported) {
					freq_limit_pass = true;
					break;
				}
			}

		//2. ST+exch
		if (freq_limit_pass) {
			// Non-empty product rules act as an allow list, and unProduct keys as a deny list.
			// With a product rule of st "3", exch [7], st=3 exch=7 matches "3,7" and is supported,
			// while exch=8 tries "3,8" and "3," and is not. The same rule under unProduct gives
			// the opposite answers.
			boolean isProduct = indicator.product != null && indicator.product.size() > 0;

			List<String> candidates = buildKeyCandidates(exch, st);
			for (String candidate : candidates) {
				for (String limit : indicator.mSymbolTypeKey) {
					if (candidate.equals(limit))
						return isProduct;
				}
			}
			return !isProduct;
		}

		return false;
	}

	////////////// PRIVATE METHOD //////////////////
	private void buildIndicatorMap() {
		mMIDIndicatorMap.clear();
		for (Indicator indicator : mIndictatorItem) {
			// For a repeated mid the later indicator replaces the earlier one, so only the later
			// one gets keys.
			mMIDIndicatorMap.put(indicator.mid, indicator);
		}
	}

	private void buildProductKeys() {
		Indicator indicator;
		for (int i = 0; i < mMIDIndicatorMap.size(); i++) {
			indicator = mMIDIndicatorMap.valueAt(i);
			if (indicator.product != null && indicator.product.size() > 0) {
				indicator.mSymbolTypeKey = new ArrayList<>();
				for (ProductRule rule : indicator.product) {
					indicator.mSymbolTypeKey.addAll(rule.getKeys());
				}
			} else if (indicator.unProduct != null && indicator.unProduct.size() > 0) {
				indicator.mSymbolTypeKey = new ArrayList<>();
				for (ProductRule rule : indicator.unProduct) {
					indicator.mSymbolTypeKey.addAll(rule.getKeys());
				}
			}
		}
	}

	private static String joinKey(String st, String exch) {
		return String.format("%s,%s", st, exch);
	}

	private static List<String> buildKeyCandidates(int exch, int st) {
		List<String> keys = new ArrayList<>();

		String strSt = String.format("%d", st);
		String strExch = String.format("%d", exch);

		keys.add(joinKey(strSt, strExch));
		keys.add(joinKey(strSt, ""));

		return keys;
	}

	public class Indicator {
		@Since(1.0)
		public int mid;

		@Since(1.0)
		public boolean supportAll;

		@Since(1.0)
		public ArrayList<Integer> supportFreq;

		@Since(1.0)
		public ArrayList<ProductRule> product;

		@Since(1.0)
		public ArrayList<ProductRule> unProduct;

		protected transient ArrayList<String> mSymbolTypeKey;
	}

	public class ProductRule {
		@Since(1.0)
		public String st;

		@Since(1.0)
		public int[] exch;

		public ProductRule() {
		}

		/**
		 * A null st becomes "", and a rule without exch yields "st,", which the "st," candidate
		 * matches for any exchange.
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
