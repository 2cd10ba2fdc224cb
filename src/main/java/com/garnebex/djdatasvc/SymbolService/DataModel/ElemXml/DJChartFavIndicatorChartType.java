/*
 * Maps one <IndicatorType> element; IndGroupID, ID and ScriptGUID are all optional attributes, so
 * each may be null after parsing.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "IndicatorType", strict = false)
public class DJChartFavIndicatorChartType {

    @Attribute(name = "IndGroupID", required = false) public String IndGroupID;
    @Attribute(name = "ID", required = false) public String ID;
    @Attribute(name = "ScriptGUID", required = false) public String ScriptGUID;
}
