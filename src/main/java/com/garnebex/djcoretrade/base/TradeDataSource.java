/*
 * Abstract base for a named data source that can be switched on or off and exposes fields by
 * index; by default it has no schema and is not filtered.
 */
package com.garnebex.djcoretrade.base;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.field.Field;

public abstract class TradeDataSource
{
	public abstract String getName();
	public abstract boolean isEnabled();

	public abstract Field getField(int index);

	public SettleState getSchema()
	{
		return null;
	}
	
	public boolean isFiltered()
	{
		return false;
	}
}
