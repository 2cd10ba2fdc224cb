/*
 * Maps a Spread element: required Type, DP and Step integers, an optional Base, and its Rule
 * children, which are read inline into ElemRule entries.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Spread", strict = false)
public class ElemSpread {

    @Attribute(name = "Type")
    public int type;

    @Attribute(name = "DP")
    public int dp;

    @ElementList(inline = true, name = "Rule")
    public List<ElemRule> mRules;

    @Attribute(name = "Step")
    public int step;

    /**
     * Keeps 0 when the Base attribute is absent.
     */
    @Attribute(name = "Base", required = false)
    public int base = 0;

}
