/*
 * Maps a Title with a required Name and ID and its Style children, read inline so that no wrapper
 * element surrounds them.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Title")
public class ElemTitle {
    @Attribute(name = "Name")
    public String mName;

    @Attribute(name = "ID")
    public String mID;

    @ElementList(inline = true, name = "Style")
    public List<ElemStyle> mStyles;
}
