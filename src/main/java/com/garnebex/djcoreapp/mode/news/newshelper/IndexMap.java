/*
 * Maps string tokens to integer indexes and returns Omits.OmitInt instead of null for unknown
 * tokens.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

import java.util.HashMap;
import java.util.Set;

import pkt.field.values.Omits;

public class IndexMap {
    protected HashMap<String, Integer> m_hmMap = new HashMap<String, Integer>();

    public void put(String token, int index) {
        // A null or empty token is silently ignored; a repeated token overwrites its earlier
        // index.
        if(token == null || token.length() <= 0)
            return;
        m_hmMap.put(token, index);
    }

    public int get(String token) {
        // Because put never stores a null key, get(null) also falls through to OmitInt.
        Integer value = m_hmMap.get(token);
        if(value == null)
            return Omits.OmitInt;
        return value;
    }

    public void clear()
    {
        m_hmMap.clear();
    }

    public int size()
    {
        return m_hmMap.size();
    }

    public Set<String> keySet()
    {
        return m_hmMap.keySet();
    }

}
