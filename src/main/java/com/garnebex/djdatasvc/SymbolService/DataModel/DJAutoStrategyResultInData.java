/*
 * A second Result mapping that carries status and Version attributes. Its inline SymbolList
 * children are parsed as DJAutoStrategyListData into symbolList, and that list may be absent
 * without failing the parse.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class DJAutoStrategyResultInData {
    // 結果狀態
    @Attribute(required = false)
    public String status;
    // 版本號碼
    @Attribute(required = false)
    public String Version;

    @ElementList(inline = true, required = false)
    public List<DJAutoStrategyListData> symbolList;
}
