/*
 * GroupList element with a required ID, an optional Expires attribute, and a required inline list
 * of Group children parsed as DJGroup, which may nest further groups.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GroupList", strict = false)
public class DJGroupList {
    @Attribute
    public String ID;
    @Attribute(required = false)
    public String Expires;

    /**
     * Group
     */
    @ElementList(inline = true)
    public List<DJGroup> mGroups;

}
