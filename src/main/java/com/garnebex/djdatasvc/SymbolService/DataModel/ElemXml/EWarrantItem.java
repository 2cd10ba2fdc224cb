/*
 * Item holding two required string attributes; either one missing makes the read fail.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class EWarrantItem
{
	@Attribute
	public String V1;
	@Attribute
	public String V2;

}
