/*
 * Maps a Type element whose ID and Name attributes are required, so parsing fails when either is
 * missing.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Report;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Type", strict = false)
public class ElemReport {
    @Attribute(name = "ID")
    public String id;

    @Attribute(name = "Name")
    public String name;
}
