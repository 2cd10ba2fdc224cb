/*
 * Maps a <Subgroup> element: its required ID, Name and Expires attributes, plus DJItemList
 * children placed directly under it with no wrapper element.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Subgroup", strict = false)
public class DJSubGroup {

    @Attribute
    public String ID;                // Subgroup ID
    @Attribute
    public String Name;              // Subgroup 名稱
    @Attribute
    public String Expires;           // 過期參數
    @ElementList(inline = true)
    public List<DJItemList> itemLists;

}
