/*
 * Maps an Err element whose Code, Msg and Desc children are all optional; Desc is written as
 * CDATA.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false, name = "Err")
public class ElemErr
{
	@Element(required = false)
	public String Code;
	@Element(required = false)
	public String Msg;
	@Element(required = false, data = true)
	public String Desc;	
}
