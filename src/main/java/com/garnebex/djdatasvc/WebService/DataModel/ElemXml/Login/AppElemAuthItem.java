package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import org.simpleframework.xml.Root;

/**
 * <App ID="9" StartDate="2012/12/23" EndDate="2015/12/23" Valid="1" />
 */

@Root(name = "App", strict = false)
public class AppElemAuthItem extends ElemAuthItem
{

}
