/*
 * Maps one Group element: three optional attributes plus the Strategy elements listed directly
 * inside it. A missing attribute leaves its field null.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Group", strict = false)
public class ElemGroup {
    @Attribute(name = "ID", required = false)
    public String mID;

    @Attribute(name = "Name", required = false)
    public String mName;

    @Attribute(name = "ShortName", required = false)
    public String mShortName;

    /**
     * Inline, so Strategy elements are direct children of Group; when there are none this stays
     * null instead of failing.
     */
    @ElementList(name = "Strategy", inline = true, required = false)
    public List<ElemStrategy> mElemStrategyList;
}
