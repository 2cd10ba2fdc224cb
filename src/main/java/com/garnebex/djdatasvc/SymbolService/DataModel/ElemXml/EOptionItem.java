/*
 * Maps one Row with ExPrice, Name, C and P attributes, all optional and kept as strings; C and P
 * land in mCall and mPut.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * @exclude
 */
@Root(name = "Row", strict = false)
public class EOptionItem {

	@Attribute(name = "ExPrice", required = false)
	public String mExPrice;

	@Attribute(name = "Name", required = false)
	public String mName;

	@Attribute(name = "C", required = false)
	public String mCall;

	@Attribute(name = "P", required = false)
	public String mPut;
}
