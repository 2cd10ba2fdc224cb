/*
 * Groups Item entries under a required V1 attribute; the inline Item list is optional and stays
 * null when there are none.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ItemGroup", strict = false)
public class ERelationItemGroup {
	@ElementList(inline = true, required = false)
	public List<ERelationItem> Item;

	@Attribute
	public String V1;
}
