/*
 * Reads a flat set of text child elements, one string per named slot, kept as plain strings with
 * no parsing of their content; strict=false skips any other children.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemCustomGroup {
    /**
     * Required: a document without SymbolSearch fails to parse, as does one missing
     * SymbolTradeEmg, SymbolTradeStock, Sidebar or SidebarPortfolio.
     */
    @Element(name = "SymbolSearch")
    public String mSymbolSearch;
    /**
     * Optional slots such as this one stay null when their element is absent, so readers must
     * check for null before use.
     */
    @Element(name = "SymbolTradeHK", required = false)
    public String mSymbolTradeHK;
    @Element(name = "SymbolTradeUS", required = false)
    public String mSymbolTradeUS;
    @Element(name = "SymbolTradeOversea", required = false)
    public String mSymbolTradeOversea;
    @Element(name = "SymbolTradeEmg")
    public String mSymbolTradeEmg;
    @Element(name = "SymbolTradeSH", required = false)
    public String mSymbolTradeSH;
    @Element(name = "SymbolTradeSZ", required = false)
    public String mSymbolTradeSZ;
    @Element(name = "SymbolTradeSHSZ", required = false)
    public String mSymbolTradeSHSZ;
    @Element(name = "SymbolTradeStockEmg", required = false)
    public String mSymbolTradeStockEmg;
    @Element(name = "SymbolTradeJP", required = false)
    public String mSymbolTradeJP;
    @Element(name = "SymbolTradeCN", required = false)
    public String mSymbolTradeCN;
    @Element(name = "SymbolTradeStock")
    public String mSymbolTradeStock;
    @Element(name = "Sidebar")
    public String mSidebar;
    @Element(name = "SidebarPortfolio")
    public String mSidebarPortfolio;
    @Element(name = "WarrantGroup", required = false)
    public String mWarrantGroup;
}
