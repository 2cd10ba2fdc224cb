/*
 * Maps a Result element: required Code and ServerTime attributes and a required Data child read as
 * EXQLiteFBDataInfo.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class EXQLiteFBDataBlock
{
	@Attribute
	public String Code;
	@Attribute
	public String ServerTime;

	@Element(name = "Data")
	public EXQLiteFBDataInfo dataInfo;

}
