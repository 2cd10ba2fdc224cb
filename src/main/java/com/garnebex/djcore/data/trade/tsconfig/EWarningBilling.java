/*
 * Maps a "Billing" element whose direct children are gathered inline into two lists, one of
 * EWarningBillingItem and one of EBillingItemGroup, each null when empty.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Billing", strict = false)

public class EWarningBilling
{

    @ElementList(inline = true, required = false)
    public List<EWarningBillingItem> WarningBillingItems;


    @ElementList(inline = true, required = false)
    public List<EBillingItemGroup> BillingItemGroup;
}
