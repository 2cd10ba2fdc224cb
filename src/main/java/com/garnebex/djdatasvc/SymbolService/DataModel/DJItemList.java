/*
 * Another Item mapping, with required ID and Name and an optional List attribute kept as one raw
 * string.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class DJItemList {
    @Attribute
    public String ID;
    @Attribute
    public String Name;
    @Attribute(required = false)
    public String List;
}
