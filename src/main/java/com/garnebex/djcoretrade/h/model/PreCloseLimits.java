/*
 * Holds three doubles (previous close, up limit and down limit), with a sentinel taken from
 * DataConstants.INT_INVALID marking unset values.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.data.model.DataConstants;

/**
 * 描述涨跌幅的数据结构
 */
public class PreCloseLimits {
	 
	/**
	 * 昨收
	 */
	public double m_dPreClose;

	/**
	 * 涨价
	 */
	public double m_dUplimit;
	/**
	 * 跌价
	 */
	public double m_dDownlimit;

	/**
	 * An instance built with no arguments starts in the empty state through reset.
	 */
	public PreCloseLimits() {
		reset();
	}
	
	public PreCloseLimits(double preCloseDBData, double upLimit, double downLimit) {
		m_dPreClose = preCloseDBData;
		m_dUplimit = upLimit;
		m_dDownlimit = downLimit;
	}

	public void reset() {
		m_dPreClose = DataConstants.INT_INVALID.intValue();
		m_dUplimit = DataConstants.INT_INVALID.intValue();
		m_dDownlimit = DataConstants.INT_INVALID.intValue();
	}

	/**
	 * True only when all three fields still equal the sentinel; any single real value makes the
	 * limits non-empty.
	 */
	public boolean isEmpty() {
		return m_dPreClose == DataConstants.INT_INVALID.intValue() && m_dUplimit == DataConstants.INT_INVALID.intValue() && m_dDownlimit == DataConstants.INT_INVALID.intValue();
	}
	
	public double getPreClose() {
		return m_dPreClose;
	}
	public double getUpLimit() {
		return m_dUplimit;
	}
	public double getDownLimit() {
		return m_dDownlimit;
	}

	@Override
	public String toString() {
		return "PreClose=" + m_dPreClose + " UpLimit=" + m_dUplimit
				+ " DownLimit=" + m_dDownlimit + " empty=" + isEmpty();
	}

	/**
	 * Compares the three doubles with ==, so two instances built from the same values are equal.
	 */
	@Override
	public boolean equals(Object o) {
		PreCloseLimits compare = (PreCloseLimits) o;
		if (m_dPreClose == compare.m_dPreClose && m_dUplimit == compare.m_dUplimit && m_dDownlimit == compare.m_dDownlimit)
			return true;
		else
			return false;
	}
}
