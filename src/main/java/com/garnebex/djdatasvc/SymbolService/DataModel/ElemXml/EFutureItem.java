/*
 * Maps one futures <Item>. ID, Name, Year and Month are required strings, while WContract and
 * WFuture are optional and may be null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class EFutureItem {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
    @Attribute(name = "Year") public String mYear;
    @Attribute(name = "Month") public String mMonth;
    @Attribute(name = "WContract", required = false) public String mWContract;
    @Attribute(name = "WFuture", required = false) public String mWFuture;
}
