/*
 * News search answer with a required Time attribute and an optional Expires attribute. Its inline
 * children are parsed as ENewsSearchListData into mItems, which may be absent without failing the
 * parse.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsSearchListData;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJNewsSearch {
    @Attribute
    public String Time;

    @Attribute(required = false)
    public String Expires;

    @ElementList(inline = true, required = false)
    public List<ENewsSearchListData> mItems;
}
