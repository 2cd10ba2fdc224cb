/*
 * Reads an index attribute and a list of Symbol children, then picks the default entry from the
 * list by that index.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 預設商品
 */
@Root(strict = false)
public class ElemDefaultSymbol {

    @Attribute(name = "DefaultSymbolType")
    public int mDefaultExch;

    @ElementList(inline = true, name = "Symbol")
    List<ElemDefaultSymbolItem> mItems;

    /**
     * Treats DefaultSymbolType as a zero-based position in the Symbol list. With a value of 1 and
     * two items it returns the second item; with only one item it returns null.
     */
    public ElemDefaultSymbolItem getDefaultSymbolItem() {
        if (mDefaultExch < mItems.size())
            return mItems.get(mDefaultExch);
        else
            return null;
    }
}
