package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One currency: its code (ID) and display name.
 */
@Root(name = "Item", strict = false)

public class ECurrencyItem
{

    @Attribute()
    public String ID;

    @Attribute(required = false)
    public String Name;
}
