/*
 * Describes a web entry read from XML. The Text and Url attributes and the ItemList and SymbolList
 * wrappers are required, so reading fails if any is absent, while SymbolListGroups may be missing
 * and stays null.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebSymbolItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemWebSymbolListGroups;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSymbolWebData {

    @Attribute(name = "Text")
    public String mText;

    @Attribute(name = "Url")
    public String mUrl;

    /**
     * Not inline, so the entries sit inside an ItemList element rather than directly under the
     * root; SymbolList below works the same way.
     */
    @ElementList(inline = false, name = "ItemList")
    public List<ElemWebItem> mItems;

    @ElementList(inline = false, name = "SymbolList")
    public List<ElemWebSymbolItem> mSymbolItems;

    @Element(name = "SymbolListGroups", required = false)
    public ElemWebSymbolListGroups mSymbolListGroupsItem;
}
