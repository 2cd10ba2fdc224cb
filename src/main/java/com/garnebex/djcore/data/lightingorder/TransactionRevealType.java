/*
 * Pairs each transaction reveal mode with an integer code and a display string resource, and
 * resolves stored codes back to constants with a fallback.
 */
package com.garnebex.djcore.data.lightingorder;

import com.garnebex.djcore.R;

public enum TransactionRevealType
{
	GrandTotal(0, R.string.lighting_order_transaction_reveal_grandTotal),
	Single(1, R.string.lighting_order_transaction_reveal_single),
	;

	private int mValue;
	private int mNameRes;

	TransactionRevealType(int v, int nameRes)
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
	 * fromValue(0) returns GrandTotal and fromValue(1) returns Single; any other code, e.g. 7,
	 * also yields Single through getDefault().
	 */
	public static TransactionRevealType fromValue(int v)
	{
		for (TransactionRevealType t : TransactionRevealType.values())
		{
			if (t.mValue == v)
			{
				return t;
			}
		}
		return TransactionRevealType.getDefault(); // default
	}

	/**
	 * The fallback is Single, not the first constant, so an unknown code is never read as
	 * GrandTotal.
	 */
	public static TransactionRevealType getDefault()
	{
		return Single;
	}

}
