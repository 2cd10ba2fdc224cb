/*
 * Maps one exchange <Type> element. Every attribute except QuoteType is required, so a missing one
 * fails parsing.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Type", strict = false)
public class EDirExchType {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
    @Attribute(name = "Code") public String mCode;
    @Attribute(name = "Quote") public String mQuote;
    @Attribute(name = "QuoteType", required = false) public String mQuoteType;
    /**
     * Read as an int, so a non-numeric AdjustData value fails the whole parse.
     */
    @Attribute(name = "AdjustData") public int mAdjustData;
    @Attribute(name = "Trade") public String mTrade;
    @Attribute(name = "Alert") public String mAlert;
    @Attribute(name = "TradeTime") public String mTradeTime;
}
