/*
 * Maps a futures info reply: a required Contracts child read as EFutureContracts and a required
 * Time attribute, with Expires optional. A missing required part fails parsing.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EFutureContracts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJTradeFutureInfoData {
    @Element(name = "Contracts") public EFutureContracts mContracts;
    @Attribute(name = "Expires", required = false) public String mExpires;
    @Attribute(name = "Time") public String mTime;
}
