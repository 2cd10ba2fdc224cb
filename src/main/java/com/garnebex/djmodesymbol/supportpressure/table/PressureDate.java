/*
 * Simple XML mapping for a Date element. The V attribute and the inline Item children are both
 * optional, and the item list stays null when no Item appears.
 */
package com.garnebex.djmodesymbol.supportpressure.table;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Date", strict = false)
public class PressureDate {

    @Attribute(name = "V", required = false)
    public String mDate = "";

    @ElementList(name = "Item", required = false, inline = true)
    public List<PressureItem> mItemList;
}
