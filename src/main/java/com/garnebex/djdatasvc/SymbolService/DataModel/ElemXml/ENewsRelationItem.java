/*
 * One related Item; ID and Name are both required, so either one missing fails the read.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ENewsRelationItem {

	@Attribute
	public String ID;

	@Attribute
	public String Name;
}
