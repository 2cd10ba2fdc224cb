/*
 * Single setting entry whose copy rebuilds the comma-split value list from value instead of
 * copying the existing list.
 */
package com.garnebex.djcore.data.settings;

import com.google.gson.annotations.Since;
import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class SettingEntry
{
	@Since(1.0)					public String	mode;
	@Since(1.0)					public String	name;
	@Since(1.0)					public String	value;

	// comma-separated entries of value
	public transient List<String>		valueList	= new ArrayList<String>();

	@Since(1.0)					public String	tag;
	@Since(1.0)					public boolean	visible;
	@Since(1.0)					public String	hint;

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return this.copy();
	}

	public SettingEntry copy()
	{
		SettingEntry ret = new SettingEntry();
		ret.mode = mode;
		ret.name = name;
		ret.value = value;
		ret.valueList = new ArrayList<String>();
		// Example: value "a,,b" gives [a, , b]; split drops trailing empties, so "a,b," gives [a,
		// b].
		if(!DjHelper.isNullOrEmpty(value))
		{
			for (String v : value.split(","))
			{
				ret.valueList.add(v);
			}
		}
		ret.tag = tag;
		ret.visible = visible;
		ret.hint = hint;
		return ret;
	}
}
