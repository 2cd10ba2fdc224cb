/*
 * Maps one news <Type> element with required Name and Provider attributes.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Type", strict = false)
public class EDirNewsType {

    @Attribute(name = "Name") public String mName;
    @Attribute(name = "Provider") public String mProvider;
}
