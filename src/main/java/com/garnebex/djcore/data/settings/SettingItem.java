/*
 * Flat setting record whose copy() duplicates all eight fields into a new object.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;

public class SettingItem
{
	@Since(1.0) public String	mode;
	@Since(1.0) public String	name;
	@Since(1.0) public String	alias;
	@Since(1.0) public String	value;
	@Since(1.0) public String	tag;
	@Since(1.0) public boolean visible;
	@Since(1.0) public boolean trade;
	@Since(1.0) public boolean alert;

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}

	/**
	 * Field-by-field copy; strings are immutable, so sharing their references still yields an
	 * independent item.
	 */
	public SettingItem copy()
	{
		SettingItem item = new SettingItem();
		item.mode = mode;
		item.name = name;
		item.alias = alias;
		item.value = value;
		item.tag = tag;
		item.visible = visible;
		item.trade = trade;
		item.alert = alert;
		return item;
	}
}
