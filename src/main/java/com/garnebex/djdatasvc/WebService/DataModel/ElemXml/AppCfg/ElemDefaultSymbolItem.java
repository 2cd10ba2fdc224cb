/*
 * Maps one Symbol entry whose three attributes are all required; SymbolType must parse as an int
 * or reading fails.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Symbol", strict = false)
public class ElemDefaultSymbolItem {

    @Attribute(name = "ListID")
    public String mListID;

    @Attribute(name = "SymbolType")
    public int mExch;

    @Attribute(name = "ID")
    public String mSymbolID;
}
