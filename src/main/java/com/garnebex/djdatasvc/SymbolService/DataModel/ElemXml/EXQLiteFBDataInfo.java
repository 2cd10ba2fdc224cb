/*
 * Body of the Data element in a Result: required Code and ErrMsg attributes, a required UserType
 * child and an optional UserIDFull child.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EXQLiteFBDataInfo
{
	@Attribute
	public String Code;
	@Attribute
	public String ErrMsg;

	@Element(name = "UserType")
	public String UserType;

	@Element(name = "UserIDFull", required = false)
	public String UserIDFull;

}
