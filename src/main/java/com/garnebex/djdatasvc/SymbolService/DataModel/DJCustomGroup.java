/*
 * Custom-group document with optional Time and Expires attributes. Its inline GroupList children
 * are parsed as DJGroupList, and unlike the two attributes, that list is declared required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJCustomGroup {
    @Attribute(required = false)
    public String Time;

    @Attribute(required = false)
    public String Expires;

    /**
     * GroupList
     */
    @ElementList(inline = true)
    public List<DJGroupList> mGroupList;
}
