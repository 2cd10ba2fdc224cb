/*
 * Maps a Data element with two ID/BS attribute pairs and one nested Strategy element, which is
 * parsed into ElemStrategyItem. Every part is optional, so absent pieces stay null.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategyType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class ElemStrategyData {
    @Attribute(name = "ID1", required = false)
    public String mID1;

    @Attribute(name = "BS1", required = false)
    public String BS1;

    @Attribute(name = "ID2", required = false)
    public String mID2;

    @Attribute(name = "BS2", required = false)
    public String BS2;

    @Element(name = "Strategy", required = false)
    public ElemStrategyItem mStrategy;
}
