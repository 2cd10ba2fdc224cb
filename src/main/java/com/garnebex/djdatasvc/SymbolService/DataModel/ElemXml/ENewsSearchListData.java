/*
 * Maps a List of News search hits; the inline list is optional, so a List with no News leaves Item
 * null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "List", strict = false)
public class ENewsSearchListData {
	// INLINE
	@ElementList(inline = true, required = false)
	public List<ENewsSearchItem> Item;
}
