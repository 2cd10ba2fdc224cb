/*
 * Maps a Strategy element's ID and Name attributes. Missing ones stay null, and other attributes
 * are ignored because strict is false.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Strategy", strict = false)
public class ElemStrategy {
    @Attribute(name = "ID", required = false)
    public String mID;

    @Attribute(name = "Name", required = false)
    public String mName;
}
