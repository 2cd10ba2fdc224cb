/*
 * Maps a Data element. Its Type picks the push type table, its Source items give owner names and
 * its Strategies become the table's entries.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;

@Root(name = "Data", strict = false)
public class PushTypeDef {

    @Attribute(name = "Type", required = false)
    public String mType;

    @ElementList(inline = false, name = "Source", required = false)
    public List<SourceDef> mSourceDef;

    /**
     * A Dictionary keyed by strategy ID.
     */
    @ElementList(inline = false, name = "Strategies", required = false)
    public Dictionary<StrategyDef> mStrategies;
}
