/*
 * Maps a List element whose Keyword children are read inline; this list is required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "List", strict = false)
public class ENewsKeywordListData
{
	// INLINE
	@ElementList(inline = true)
	public List<ENewsKeywordSearchItem> Item;
}
