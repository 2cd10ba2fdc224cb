/*
 * Holds the head data of a news list: four optional attributes for provider, ID and a date range,
 * plus the News entries.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ENewsHeadData {
    @Attribute(required = false)
    public String Provider;

    @Attribute(required = false)
    public String ID;

    @Attribute(required = false)
    public String StartDate;

    @Attribute(required = false)
    public String EndDate;

    /**
     * Inline, so each News child is read as ENewsHeadItem; with none, this stays null.
     */
    @ElementList(inline = true, required = false)
    public List<ENewsHeadItem> News;
}
