/*
 * Maps a <Data> element with required ID and DBType attributes and optional Item children directly
 * under it.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class EEvent2Data {

    @Attribute public String ID;
    @Attribute public String DBType;
    @ElementList(inline = true, required = false) public List<EEvent2Item> Item;
}
