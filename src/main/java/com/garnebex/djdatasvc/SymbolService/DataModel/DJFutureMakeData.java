/*
 * Binds a document with a required Time attribute, an optional Expires attribute, and exactly one
 * required Item element parsed as EFutureMakeItem.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureMakeItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJFutureMakeData {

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
    @Element(name = "Item")
    public EFutureMakeItem mItem;
}
