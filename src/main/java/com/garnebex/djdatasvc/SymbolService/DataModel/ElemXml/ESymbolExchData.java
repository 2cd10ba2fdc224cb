/*
 * Maps an Exch element: a required ID, three optional attributes and one Item child.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Exch", strict = false)
public class ESymbolExchData
{
	@Attribute
	public String ID;
	@Attribute(required = false)
	public String Expires;
	@Attribute(required = false)
	public String Code;
	@Attribute(required = false)
	public String Time;
	
	/**
	 * Required element, so an Exch without Item fails to read.
	 */
	@Element(name = "Item")
	public ESymbolItemData mItem;
}
