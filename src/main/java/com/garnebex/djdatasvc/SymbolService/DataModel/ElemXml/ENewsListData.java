/*
 * Maps a Data element holding per-date Item counts; the inline Item list and the Provider and
 * Expires attributes are all required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class ENewsListData
{
	// INLINE
	@ElementList(inline = true)
	public List<ENewsListItem> Item;

	@Attribute
	public String Provider;

	@Attribute
	public String Expires;
}
