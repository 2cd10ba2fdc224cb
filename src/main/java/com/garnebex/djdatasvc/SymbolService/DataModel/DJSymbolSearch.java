/*
 * Maps a symbol-search reply: a required Time attribute, an optional Expires attribute, and
 * ESymbolSearchItem entries directly under the root. When those entries are absent, mItems stays
 * null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ESymbolSearchItem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSymbolSearch {
    @Attribute public String Time;
    @Attribute(required = false) public String Expires;
    @ElementList(required = false, inline = true) public List<ESymbolSearchItem> mItems;
}
