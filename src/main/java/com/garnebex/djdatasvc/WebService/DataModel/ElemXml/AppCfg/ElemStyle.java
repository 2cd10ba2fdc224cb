/*
 * Maps a Style entry. AvgFieldQtyExceptFixed is optional and leaves the int at 0 when absent,
 * while Value, ID and FieldSetID are required.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Style")
public class ElemStyle {
    @Attribute(name = "Value")
    public String mValue;

    @Attribute(name = "ID")
    public String mID;

    @Attribute(name = "AvgFieldQtyExceptFixed", required = false)
    public int mAvgExceptFixed;

    @Attribute(name = "FieldSetID")
    public String mFieldSetID;
}
