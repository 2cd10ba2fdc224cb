/*
 * Maps a "Holding" element, gathering its direct children inline into a list of
 * EWarningHoldingItem, or null when there are none.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Holding", strict = false)

public class EWarningHolding
{
    @ElementList(inline = true, required = false)
    public List<EWarningHoldingItem> WarningHoldingItems;
}
