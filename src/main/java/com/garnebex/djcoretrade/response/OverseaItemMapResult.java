/*
 * Collects OverseaItem entries by string key in a LinkedHashMap, so iteration follows insertion
 * order.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class OverseaItemMapResult {
    public Map<String, OverseaItem> mOverseaItemMap = new LinkedHashMap<>();
    public NamedItem error;
}
