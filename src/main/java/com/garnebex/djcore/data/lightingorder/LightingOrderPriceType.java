/*
 * Maps three order price types to fixed integer codes and display string resource ids, and
 * fromValue turns a stored code back into a constant.
 */
package com.garnebex.djcore.data.lightingorder;

import com.garnebex.djcore.R;

public enum LightingOrderPriceType
{
	/**
	 * Each constant carries its own code, and fromValue compares that code rather than the
	 * ordinal, so reordering constants keeps stored codes valid.
	 */
	MarketPrice(0, R.string.lighting_order_flagPrice_marketPrice),
	LimitUpDown(1, R.string.lighting_order_flagPrice_limitUpDown),
	RangeMarketPrice(2, R.string.lighting_order_flagPrice_rangeMarketPrice), ;

	private int mValue;
	private int	mNameRes;

	LightingOrderPriceType(int v, int nameRes)
	{
		mValue = v;
		mNameRes = nameRes;
	}

	public int getValue()
	{
		return mValue;
	}

	public int getNameRes()
	{
		return mNameRes;
	}

	/**
	 * Linear search over values(); a code with no match, e.g. fromValue(5), returns getDefault()
	 * (MarketPrice) instead of null or an exception.
	 */
	public static LightingOrderPriceType fromValue(int v)
	{
		for (LightingOrderPriceType t : LightingOrderPriceType.values())
		{
			if (t.mValue == v)
			{
				return t;
			}
		}
		return LightingOrderPriceType.getDefault(); // default
	}

	public static LightingOrderPriceType getDefault()
	{
		return MarketPrice;
	}
}
