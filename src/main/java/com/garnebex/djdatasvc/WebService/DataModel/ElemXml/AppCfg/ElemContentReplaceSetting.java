/*
 * Holds a keyed list of Match/Replaced pairs read from Item children that sit directly under this
 * element, with no wrapper element.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemContentReplaceSetting {

    @Attribute(name = "Key")
    public String mKey;

    /**
     * Each Item child becomes one ElemSettingItem, in document order.
     */
    @ElementList(inline = true, name = "Item")
    List<ElemSettingItem> mItems;
}
