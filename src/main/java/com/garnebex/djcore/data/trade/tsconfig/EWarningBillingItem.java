/*
 * Maps an "Item" element whose Name and ID attributes are required, so parsing fails if either is
 * missing; Text is optional and written as CDATA.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)

public class EWarningBillingItem
{

    @Attribute()
    public String Name;

    @Attribute()
    public String ID;

    @Element(name="Text",required = false,data = true)
    public String Text;

}
