/*
 * Indexes named items by getName in a HashMap; a later item with the same name replaces an earlier
 * one, and get returns null for a name that is not present.
 */
package com.garnebex.djcore.util;

import java.util.HashMap;

import com.garnebex.djcore.version.NamedItem;

public class NamedMap<E extends NamedItem> {
    protected HashMap<String, E> m_map = new HashMap<String, E>();

    public NamedMap(E[] oItems) {
        for (final E oItem : oItems) {
            m_map.put(oItem.getName(), oItem);
        }
    }

    public E get(String sName) {
        return m_map.get(sName);
    }
}
