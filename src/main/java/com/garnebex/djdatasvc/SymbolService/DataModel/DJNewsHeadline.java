/*
 * Carries an optional Expires attribute and an optional Data element parsed as ENewsHeadData. Both
 * stay null when missing, so readers check Data before use.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsHeadData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJNewsHeadline {

    @Attribute(required = false)
    public String Expires;

    /**
     * DjNewsHeadLine Data
     */
    @Element(name = "Data", required = false)
    public ENewsHeadData Data;
}
