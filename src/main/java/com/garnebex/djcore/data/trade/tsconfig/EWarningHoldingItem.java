/*
 * Maps an "Item" element with required Name and ID attributes, an optional AccountType attribute
 * and an optional Text child serialized as CDATA; missing optional parts stay null.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)

public class EWarningHoldingItem
{
    @Attribute(name = "AccountType", required = false)
    public String AccountType;

    @Attribute()
    public String Name;

    @Attribute()
    public String ID;

    @Element(name = "Text", required = false, data = true)
    public String Text;
}
