/*
 * Maps an "Item" element whose Type attribute is required, so reading fails without it, and whose
 * optional Text child is written as CDATA.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)

public class EPreOrderMsgItem
{

    @Attribute()
    public Integer Type;


    @Element(name="Text",required = false,data = true)
    public String Text;
}
