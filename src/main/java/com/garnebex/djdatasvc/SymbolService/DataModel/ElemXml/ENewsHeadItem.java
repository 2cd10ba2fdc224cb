/*
 * Maps one News headline entry; Date, Time, SeqNo and Guid must be present or reading fails, while
 * the other attributes may be missing.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "News", strict = false)
public class ENewsHeadItem {
    @Attribute
    public String Date;

    @Attribute
    public String Time;

    @Attribute
    public String SeqNo;

    @Attribute
    public String Guid;

    @Attribute(required = false)
    public String Provider;

    @Attribute(required = false)
    public String Related;

    @Attribute(required = false)
    public String ImgUrl;

    @Attribute(required = false)
    public String Reporter;

    /**
     * Read from a child Headline element written as CDATA, so markup-like characters in the text
     * need no escaping.
     */
    @Element(data = true, required = false)
    public String Headline;
}
