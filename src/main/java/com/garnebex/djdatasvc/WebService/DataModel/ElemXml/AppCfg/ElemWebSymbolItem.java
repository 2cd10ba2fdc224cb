/*
 * Maps a symbol Item in which every attribute is optional. Strings stay null when absent, and
 * SymbolType and SubType leave their ints at 0.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "Item")
public class ElemWebSymbolItem {
    @Attribute(required = false, name = "Url")
    public String mUrl;

    @Attribute(name = "ID", required = false)
    public String mID;

    @Attribute(name = "List", required = false)
    public String mList;

    @Attribute(name = "SymbolType", required = false)
    public int mST;

    @Attribute(name = "Text", required = false)
    public String mText;

    /**
     * The explicit 0 only restates the int default, so a missing SubType reads the same as
     * SubType="0".
     */
    @Attribute(name = "SubType", required = false)
    public int mSST = 0;
}
