/*
 * One Item of a news list: a date and its count.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class ENewsListItem
{
	@Attribute
	public String Date;

	/**
	 * Parsed as int, so a non-numeric Count fails the read.
	 */
	@Attribute
	public int Count;
}
