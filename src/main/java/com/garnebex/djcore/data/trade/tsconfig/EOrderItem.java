package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One order warning: the symbol (ID) and account type it applies to, and its text.
 */
@Root(name = "Item", strict = false)

public class EOrderItem
{

    @Attribute(name = "AccountType", required = false)
    public String AccountType;

    @Attribute(required = false)
    public String Name;

    @Attribute()
    public String ID;

    @Element(name = "Text", required = false, data = true)
    public String Text;
}
