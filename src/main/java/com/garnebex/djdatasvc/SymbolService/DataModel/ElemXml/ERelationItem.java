/*
 * One Item in an ItemGroup, with two optional string values V1 and V2.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ERelationItem {

	@Attribute(required = false)
	public String V1;

	@Attribute(required = false)
	public String V2;
}
