/*
 * Maps a Strategy element whose ID, Name and Source are child elements rather than attributes.
 * getName returns the ID for Dictionary keying.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Entry;

@Root(name = "Strategy", strict = false)
public class StrategyDef implements Entry {
    @Override
    public String getName() {
        return mID;
    }

    @Element(name = "ID")
    public String mID;

    @Element(name = "Name", required = false)
    public String mName;

    /**
     * Stays 0 when the Source element is absent.
     */
    @Element(name = "Source", required = false)
    public int mSource;

    public String toString() {
        return String.format("%s(%s)(%d)", mID, mName, mSource);
    }
}
