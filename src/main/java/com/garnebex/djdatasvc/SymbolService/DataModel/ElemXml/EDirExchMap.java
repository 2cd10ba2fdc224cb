/*
 * Maps an <Exchange> element's Type children into a map keyed by each child's ID attribute, with
 * values read as EDirExchType.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "Exchange", strict = false)
public class EDirExchMap {

    @ElementMap(entry = "Type", key = "ID", attribute = true, inline = true)
    private Map<String, EDirExchType> map;
}
