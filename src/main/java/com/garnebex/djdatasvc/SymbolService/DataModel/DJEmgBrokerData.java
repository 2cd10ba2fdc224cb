/*
 * Binds a Data element whose InfoType and Attr attributes are both required. Its inline children
 * become mEBrokerItems, which is also declared required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EBrokerItem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Data", strict = false)
public class DJEmgBrokerData {

    @Attribute(name = "InfoType")
    public String mInfoType;

    @Attribute(name = "Attr")
    public String mAttr;

    /**
     * Item
     */
    @ElementList(inline = true)
    public List<EBrokerItem> mEBrokerItems;
}
