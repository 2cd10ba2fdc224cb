/*
 * Simple XML binding for a SymbolList element. It has optional AppID, Expires, UserID and Version
 * attributes and inline List children, each parsed as DJPortfolioList. Because strict is off,
 * unknown attributes and elements are skipped, and an absent attribute stays null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SymbolList", strict = false)
public class DJAutoStrategyListData {
    @Attribute(required = false)
    public String AppID;
    @Attribute(required = false)
    public String Expires;
    // 使用者帳號
    @Attribute(required = false)
    public String UserID;
    // 版本號碼
    @Attribute(required = false)
    public String Version;
    @ElementList(inline = true, required = false)
    public List<DJPortfolioList> strategyList;
}
