/*
 * Maps a "Currency" element whose "Item" children are read inline into CurrencyItems, which stays
 * null when none appear.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Currency", strict = false)

public class ECurrency
{

    @ElementList(entry = "Item", inline = true, required = false)
    public List<ECurrencyItem> CurrencyItems;


}
