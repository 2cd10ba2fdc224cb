/*
 * Holds required Expires and Time attributes and inline Group children, each bound to DJMainGroup
 * through that class's root name.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class DJGroupItems {
    @Attribute
    public String Expires;
    @Attribute
    public String Time;
    /**
     * Group
     */
    @ElementList(inline = true)
    public List<DJMainGroup> mainGroups;
}
