/*
 * Maps an <Item> element whose ID, Name, ExchID, ST and SST attributes are all required strings.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class EFutureMakeItem {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
    @Attribute(name = "ExchID") public String mExchID;
    @Attribute(name = "ST") public String mST;
    @Attribute(name = "SST") public String mSST;
}
