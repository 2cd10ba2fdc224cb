/*
 * Maps an options info reply whose Contracts child and Expires and Time attributes are all
 * optional, so any of the three fields can be null after parsing.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EOptionContracts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJTradeOptionInfoData {
    @Element(name = "Contracts", required = false) public EOptionContracts mEOptionContracts;
    @Attribute(name = "Expires", required = false) public String mExpires;
    @Attribute(name = "Time", required = false) public String mTime;
}
