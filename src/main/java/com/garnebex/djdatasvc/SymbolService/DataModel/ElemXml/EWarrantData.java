/*
 * Maps a Data element with required DBType and ID and at most one optional Item child.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class EWarrantData
{
	@Attribute
	public String DBType;
	@Attribute
	public String ID;

	@Element(required = false)
	public EWarrantItem Item;


}
