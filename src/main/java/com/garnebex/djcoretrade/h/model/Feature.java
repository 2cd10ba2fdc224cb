package com.garnebex.djcoretrade.h.model;

/**
 * One step of a FeatureChain that updates display data for a tick.
 */
public interface Feature {
	/**
	 * 更新要显示的数据
	 * @param tickData
	 * @param c FeatureContext
	 */
	public boolean apply(TickData tickData, FeatureContext c);
}
