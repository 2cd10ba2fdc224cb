/*
 * Maps a SymbolListGroup: Type, DefaultItemGroup and ID are required, Name and Url are optional,
 * and its ItemGroup children are read inline.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "SymbolListGroup")
public class ElemWebSymbolListGroup {

    @Attribute(name = "Type")
    public String mType;
    /**
     * Kept only as text; no code here resolves it to one of the ItemGroup entries.
     */
    @Attribute(name = "DefaultItemGroup")
    public String mDefaultItemGroup;
    @Attribute(name = "ID")
    public String mID;

    @ElementList(inline = true, name = "ItemGroup")
    public List<ElemWebSymbolItemGroup> mSymbolGroupItemList;

    @Attribute(required = false, name = "Name")
    public String mName;

    @Attribute(required = false, name = "Url")
    public String mUrl;
}
