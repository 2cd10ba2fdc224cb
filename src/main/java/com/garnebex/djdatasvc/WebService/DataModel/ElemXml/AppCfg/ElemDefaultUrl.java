/*
 * Groups optional URL settings by feature. Some slots take a single Item-shaped entry with Text
 * and Url, and others take a set with an optional caption and a list of items. Each slot is null
 * when its element is absent.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemDefaultUrl {
    /**
     * Single-entry slots use ElemDefaultUrlSetItem, so their element must carry Text and Url
     * attributes even though the element itself may be left out.
     */
    @Element(required = false, name = "AlertSearch")
    public ElemDefaultUrlSetItem mAlertSearch;
    @Element(required = false, name = "Alert")
    public ElemDefaultUrlSet mAlert;
    @Element(required = false, name = "Quote")
    public ElemDefaultUrlSetItem mQuote;
    @Element(required = false, name = "Trade")
    public ElemDefaultUrlSetItem mTrade;
    @Element(required = false, name = "OrderMatch")
    public ElemDefaultUrlSetItem mOrderMatch;
    @Element(required = false, name = "OrderMatch2")
    public ElemDefaultUrlSetItem mOrderMatch2;
    @Element(required = false, name = "News")
    public ElemDefaultUrlSetItem mNews;
    @Element(required = false, name = "SymbolPage")
    public ElemDefaultUrlSet mSymbolPage;
    @Element(required = false, name = "SymbolHtml")
    public ElemDefaultUrlSet mSymbolHtml;
    @Element(required = false, name = "Tick")
    public ElemDefaultUrlSet mTick;
    @Element(required = false, name = "TA")
    public ElemDefaultUrlSet mTA;
    @Element(required = false, name = "SymbolNews")
    public ElemDefaultUrlSet mSymbolNews;
    @Element(required = false, name = "SymbolTickDetail")
    public ElemDefaultUrlSet mSymbolTickDetail;
}
