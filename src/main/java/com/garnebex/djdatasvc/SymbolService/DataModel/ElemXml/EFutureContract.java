/*
 * Maps one <Contract> element with required ID and Name, an optional SpotID, and optional Item
 * children directly under it, each read as EFutureItem.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Contract", strict = false)
public class EFutureContract {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
    @Attribute(name = "SpotID", required = false) public String mSpotID;
    @ElementList(inline = true, required = false, name = "Item") public List<EFutureItem> mItems;
}
