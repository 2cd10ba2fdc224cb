/*
 * Maps one relation entry with optional Type and List attributes; ESymbolItemData reads it from
 * Relation elements.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "relation", strict = false)
public class ESymbolRelation
{
	@Attribute(required = false)
	public String Type;
	@Attribute(required = false)
	public String List;

}
