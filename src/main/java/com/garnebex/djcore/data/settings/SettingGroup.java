/*
 * Named, tagged group of SettingItem objects with a deep copy and a header-only copy.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class SettingGroup
{
	@Since(1.0) public boolean			visible;
	@Since(1.0) public String			groupName	= "";
	@Since(1.0) public String			tag			= "";
	@Since(1.0) public String			value		= "";
	@Since(1.0) public ArrayList<SettingItem>	items		= new ArrayList<SettingItem>();

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}

	public SettingGroup copy()
	{
		SettingGroup ret = new SettingGroup();
		// The non-null "" defaults hold only for fresh instances; copying carries over whatever
		// the source holds, null included.
		ret.groupName = groupName;
		ret.visible = visible;
		ret.tag = tag;
		ret.value = value;

		// Each item goes through SettingItem.copy, so edits to the copy's items leave the source
		// items untouched.
		for (SettingItem i : items)
		{
			ret.items.add(i.copy());
		}

		return ret;
	}

	/**
	 * Returns the header fields with the empty items list from the field initializer, ready to be
	 * refilled.
	 */
	public SettingGroup copyWithoutItems()
	{
		SettingGroup ret = new SettingGroup();
		ret.groupName = groupName;
		ret.visible = visible;
		ret.tag = tag;
		ret.value = value;
		return ret;
	}
}
