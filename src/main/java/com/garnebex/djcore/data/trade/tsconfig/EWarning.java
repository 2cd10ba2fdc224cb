/*
 * Maps a "Warning" element with three optional sections, Order, Billing and Holding, each bound to
 * its own class and null when its child is missing.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Warning", strict = false)

public class EWarning
{

    @Element(name = "Order", required = false)
    public EOrder Order;

    @Element(name = "Billing", required = false)
    public EWarningBilling Billing;

    @Element(name = "Holding", required = false)
    public EWarningHolding Holding;

}
