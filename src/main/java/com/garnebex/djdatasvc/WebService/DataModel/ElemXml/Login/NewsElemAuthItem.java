package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import org.simpleframework.xml.Root;

/**
 * <News ID="DJ" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 */

@Root(name = "News", strict = false)
public class NewsElemAuthItem extends ElemAuthItem
{

}
