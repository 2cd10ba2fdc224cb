/*
 * Maps an Ext element: an optional Type plus seven optional values V1 to V7, all kept as raw
 * strings; missing ones stay null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Ext", strict = false)
public class ESymbolExt
{
	@Attribute(required = false)
	public String Type;
	@Attribute(required = false)
	public String V1;
	@Attribute(required = false)
	public String V2;
	@Attribute(required = false)
	public String V3;
	@Attribute(required = false)
	public String V4;
	@Attribute(required = false)
	public String V5;
	@Attribute(required = false)
	public String V6;
	@Attribute(required = false)
	public String V7;

}
