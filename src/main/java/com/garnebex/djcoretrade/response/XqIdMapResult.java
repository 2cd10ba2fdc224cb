/*
 * Maps string keys to XqIdItem entries in insertion order, with an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class XqIdMapResult {
    public Map<String, XqIdItem> mXqIdItemMap = new LinkedHashMap<>();
    public NamedItem error;
}
