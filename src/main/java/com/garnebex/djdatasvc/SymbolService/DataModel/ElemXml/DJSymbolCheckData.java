/*
 * Maps a symbol-check reply: optional MID (stored in Mid) and Time attributes, plus optional
 * ESymbolExchData entries directly under the root.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSymbolCheckData {
    @Attribute(name = "MID", required = false) public String Mid;
    @Attribute(required = false) public String Time;
    @ElementList(inline = true, required = false) public List<ESymbolExchData> mExchData;
}
