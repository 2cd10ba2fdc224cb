/*
 * Named section of SettingEntry items, parsed leniently from XML, offering a deep copy and an
 * empty-items copy.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class SettingSection
{
	@Since(1.0) 			public boolean	visible;
	@Since(1.0)				public String	name;
	@Since(1.0)				public String	tag;
	@Since(1.0) public List<SettingEntry>	items	= new ArrayList<SettingEntry>();

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}

	public SettingSection copy()
	{
		SettingSection ret = new SettingSection();
		ret.visible = visible;
		ret.name = name;
		ret.tag = tag;

		// SettingEntry.copy also rebuilds each valueList from value, so copied entries have filled
		// lists even where the source lists were empty.
		for (SettingEntry i : items)
		{
			ret.items.add(i.copy());
		}

		return ret;
	}

	/**
	 * Keeps the initializer's empty list, so the result can be filled without touching the
	 * source's entries.
	 */
	public SettingSection copyWithoutItems()
	{
		SettingSection ret = new SettingSection();
		ret.visible = visible;
		ret.name = name;
		ret.tag = tag;
		return ret;
	}
}
