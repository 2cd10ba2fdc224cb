/*
 * Maps one News search hit; Guid, Date and Title are required attributes, and ImgUrl is optional.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "News", strict = false)
public class ENewsSearchItem {

	@Attribute
	public String Guid;

	@Attribute
	public String Date;

	@Attribute
	public String Title;

	@Attribute(required = false)
	public String ImgUrl;
}
