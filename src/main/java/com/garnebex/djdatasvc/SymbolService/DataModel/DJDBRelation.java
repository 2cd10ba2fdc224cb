/*
 * Wraps one required Data element, parsed as ERelationData, with an optional Expires attribute.
 * Unknown content is skipped because strict is off.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ERelationData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJDBRelation {
    @Element
    public ERelationData Data;

    @Attribute(required = false)
    public String Expires;
}
