package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import org.simpleframework.xml.Root;

/**
 * <Exch ID="NYSE" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 */

@Root(name = "Exch", strict = false)
public class ExchElemAuthItem extends ElemAuthItem
{

}
