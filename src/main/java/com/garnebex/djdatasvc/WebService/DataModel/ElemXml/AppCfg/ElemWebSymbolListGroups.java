/*
 * Collects every SymbolListGroup child in document order, with no wrapper element between the
 * parent and the groups.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemWebSymbolListGroups {
    @ElementList(inline = true, name = "SymbolListGroup")
    public List<ElemWebSymbolListGroup> mSymbolListGroupItems;
}
