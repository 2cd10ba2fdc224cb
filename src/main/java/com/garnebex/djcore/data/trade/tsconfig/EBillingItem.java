/*
 * Maps an XML "Item" element: optional FilterKeys, FilterValues and Name attributes plus a Text
 * child, each left null when absent, with any other content ignored.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)

public class EBillingItem
{

    @Attribute(name="FilterKeys",required = false)
    public String FilterKeys;

    @Attribute(name="FilterValues",required = false)
    public String FilterValues;

    @Attribute(name="Name",required = false)
    public String Name;

    @Element(name="Text",required = false)
    public String Text;


}
