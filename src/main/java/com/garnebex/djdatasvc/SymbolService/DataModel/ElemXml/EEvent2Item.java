/*
 * Maps one event <Item> element; V1, D, V2, V3, V4 and Color are all optional, so any of them may
 * be null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class EEvent2Item {

    @Attribute(required = false) public String V1;
    @Attribute(required = false) public String D;
    @Attribute(required = false) public String V2;
    @Attribute(required = false) public String V3;
    @Attribute(required = false) public String V4;
    @Attribute(required = false) public String Color;
}
