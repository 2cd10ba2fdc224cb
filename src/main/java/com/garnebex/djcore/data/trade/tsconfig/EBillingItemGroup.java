package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Billing warnings of one trade type (ID); each item picks its text by filter keys and values.
 */
@Root(name = "Group", strict = false)

public class EBillingItemGroup
{

    @Attribute()
    public String ID;

    @ElementList(entry = "Item", inline = true, required = false)
    public List<EBillingItem> BillingItems;
}
