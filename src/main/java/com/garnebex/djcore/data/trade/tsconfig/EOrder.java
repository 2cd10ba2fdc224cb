/*
 * Binds an "EOrder" element whose direct children become OrderItems entries; when there are none
 * the list stays null.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EOrder", strict = false)

public class EOrder
{
    @ElementList(required = false, inline = true)
    public List<EOrderItem> OrderItems;
}
