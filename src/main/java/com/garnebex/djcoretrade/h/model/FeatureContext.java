/*
 * Carries the per-run settings that features read: a spread, an int exposed as getDp, a market
 * type, previous-close limits and a price-difference flag, all set in the constructor.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.spread.Spread;

import java.util.TreeMap;

/**
 * Feature执行需要的上下文数据
 */
public class FeatureContext {
	/**
	 * The three values of this default instance are the invalid sentinel until the instance is
	 * replaced.
	 */
	private PreCloseLimits m_preCloseInfo = new PreCloseLimits();
	private boolean m_bIsPriceDiff = false;

	private TreeMap<Integer, String> mDataMap;


	private Spread mSpread;


	private int mDP;


	private MarketType mST;

	public FeatureContext(Spread spread, int dp, MarketType st,
			int bsUnit, PreCloseLimits preCloseLimits,
			boolean isPriceDiff) {
		super();
		mSpread = spread;
		mDP = dp;
		mST = st;
		m_bIsPriceDiff = isPriceDiff;
		// The PreCloseLimits passed in replaces the default instance, and setPreCloseInfo can
		// replace it again later.
		m_preCloseInfo = preCloseLimits;
	}

	public int getDp() {
		return mDP;
	}
	

	public MarketType getSt() {
		return mST;
	}

	public Spread getSpread() {
		return mSpread;
	}

	public void setPreCloseInfo(PreCloseLimits preCloseInfo) {
		m_preCloseInfo = preCloseInfo;
	}

	public PreCloseLimits getPreCloseInfo() {
		return m_preCloseInfo;
	}

	public boolean isPriceDiff() {
		return m_bIsPriceDiff;
	}

	public void setDataMap(TreeMap<Integer, String> _map) {
		mDataMap = _map;
	}

}
