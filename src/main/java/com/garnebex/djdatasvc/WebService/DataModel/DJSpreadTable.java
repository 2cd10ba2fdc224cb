/*
 * Holds the SpreadTable element of a response, which is required, so reading a response without it
 * fails.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Spread.ElemSpreadTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJSpreadTable {

    @Element(name = "SpreadTable")
    public ElemSpreadTable mSpreadTable;
}
