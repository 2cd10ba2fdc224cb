/*
 * Maps one group <Type> element with required ID and Name attributes.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Type", strict = false)
public class EDirGroupType {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
}
