/*
 * Maps the Strategy element nested in ElemStrategyData, keeping its Type, Name and Desc attributes
 * as strings. A missing attribute leaves its field null.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategyType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Strategy", strict = false)
public class ElemStrategyItem {
    @Attribute(name = "Type", required = false)
    public String mType;

    @Attribute(name = "Name", required = false)
    public String mName;

    @Attribute(name = "Desc", required = false)
    public String mDesc;
}
