/*
 * Collects the root's Spread children into ElemSpread entries. Unlike the other tables, this list
 * is required.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ElemSpreadTable {
    @ElementList(inline = true, name = "Spread")
    public List<ElemSpread> mSpreads;
}
