/*
 * Maps one Item under a news detail Relation; ID and Name may both be absent and then stay null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ENewsDetailRelationItem {
	@Attribute(required = false)
	public String ID;

	@Attribute(required = false)
	public String Name;
}
