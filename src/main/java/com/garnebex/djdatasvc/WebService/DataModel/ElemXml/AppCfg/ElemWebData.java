/*
 * Maps a web entry with required Text and Url plus two lists that sit inside ItemList and
 * SymbolList wrapper elements, unlike the inline lists elsewhere.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemWebData {
    @Attribute(name = "Text")
    public String mText;

    @Attribute(name = "Url")
    public String mUrl;

    @ElementList(inline = false, name = "ItemList")
    public List<ElemWebItem> mItems;

    @ElementList(inline = false, name = "SymbolList")
    public List<ElemWebSymbolItem> mSymbolItems;
}
