/*
 * Carries a required Expires attribute and an optional News element parsed as ENewsDetailInfo.
 * News stays null when the element is absent, so readers check it before use.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsDetailInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJNewsDetail {
    @Attribute
    public String Expires;

    @Element(name = "News", required = false)
    public ENewsDetailInfo News;
}
