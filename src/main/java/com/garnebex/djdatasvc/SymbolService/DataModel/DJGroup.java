/*
 * Recursive Group node. ID and Name are required attributes and the other five are optional. Its
 * inline children can mix product items and nested groups at any depth.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name = "Group", strict = false)
public class DJGroup {

    /**
     * The union sends each Item child to DJItem and each nested Group child to DJGroup, and puts
     * them all in one List<Object>. Readers therefore have to check each element's type with
     * instanceof before using it.
     */
    @ElementListUnion({
            @ElementList(entry = "Item", type = DJItem.class, inline = true, required = false),
            @ElementList(entry = "Group", type = DJGroup.class, inline = true, required = false)
    })
    public List<Object> mGroupItems;

    @Attribute
    public String ID;
    @Attribute
    public String Name;
    @Attribute(required = false)
    public String GID;
    @Attribute(required = false)
    public String Exch;
    @Attribute(required = false)
    public String GroupSearch;
    @Attribute(required = false)
    public String Expires;
    @Attribute(required = false)
    public String FooterAction;
}
