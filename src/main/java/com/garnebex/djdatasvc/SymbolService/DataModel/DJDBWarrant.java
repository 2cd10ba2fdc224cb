/*
 * Wraps one required Data element, parsed as EWarrantData, with an optional Expires attribute.
 * Unknown content is skipped because strict is off.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EWarrantData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJDBWarrant {
    @Element
    public EWarrantData Data;

    @Attribute(required = false)
    public String Expires;
}
