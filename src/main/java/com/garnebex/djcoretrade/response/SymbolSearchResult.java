/*
 * Returns search hits as OverseaItem entries in list order, with a token string and an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class SymbolSearchResult {
    public String token;
    public List<OverseaItem> symbolSearchItemList = new ArrayList<OverseaItem>();
    public NamedItem error;
}
