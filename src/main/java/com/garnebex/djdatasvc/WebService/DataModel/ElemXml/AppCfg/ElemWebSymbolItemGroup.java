/*
 * Maps an ItemGroup with required Columns, Name and ID, an optional Url, and its Item children
 * read inline as symbol items.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "ItemGroup")
public class ElemWebSymbolItemGroup {

    @Attribute(required = false, name = "Url")
    public String mUrl;
    /**
     * Columns is kept as raw text; nothing here converts it to a number.
     */
    @Attribute(name = "Columns")
    public String mColumns;
    @Attribute(name = "Name")
    public String mName;
    @ElementList(inline = true, name = "Item")
    public List<ElemWebSymbolItem> mSymbolItems;
    @Attribute(name = "ID")
    public String mID;
}
