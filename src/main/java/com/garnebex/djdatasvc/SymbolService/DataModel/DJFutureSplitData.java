/*
 * Binds a document with a required Time attribute, an optional Expires attribute, and inline Item
 * children parsed as EFutureSplitItem into mItems, which is declared required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureSplitItem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJFutureSplitData {

    /**
     * time
     */
    @Attribute(name = "Time")
    public String mTime;

    @Attribute(name = "Expires", required = false)
    public String mExpires;

    /**
     * Item
     */
    @ElementList(inline = true, name = "Item")
    public List<EFutureSplitItem> mItems;
}
