/*
 * Maps one <TAType> element with optional ID, IndGroupID and ScriptGUID attributes, any of which
 * may be null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "TAType", strict = false)
public class DJFavIndicatorTAtype {

    @Attribute(required = false) public String ID;
    @Attribute(required = false) public String IndGroupID;
    @Attribute(required = false) public String ScriptGUID;
}
