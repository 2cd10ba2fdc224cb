/*
 * Enumerates query types keyed by a short string; fromValue resolves that string through a
 * NamedMap built from all constants, using getName.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum QueryType implements NamedItem
{
    NONE(""),
    TYPE_0("0"),
    TYPE_1("1");

    static NamedMap<QueryType> BY_VALUE_MAP =
            new NamedMap<QueryType>(QueryType.values());

    private String value;

    QueryType(String value)
    {
        this.value = value;
    }

    @Override
    public String getName()
    {
        return value;
    }

    public static QueryType fromValue(String i)
    {
        return BY_VALUE_MAP.get(i);
    }
}
