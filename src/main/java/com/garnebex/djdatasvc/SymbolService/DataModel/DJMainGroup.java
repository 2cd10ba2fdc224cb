/*
 * Group element with required Type and Expires attributes and a required inline list of
 * sub-groups, each parsed as DJSubGroup.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Group", strict = false)
public class DJMainGroup {
    @Attribute
    public String Type;
    @Attribute
    public String Expires;
    @ElementList(inline = true)
    public List<DJSubGroup> subGroups;
}
