/*
 * Maps one symbol search result Item; ID and Name are required, while Type and GType may be
 * absent.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * @exclude
 */
@Root(name = "Item", strict = false)
public class ESymbolSearchItem {

	@Attribute
	public String ID;

	@Attribute
	public String Name;

	@Attribute(required = false)
	public String Type;

	@Attribute(required = false)
	public String GType;

}
