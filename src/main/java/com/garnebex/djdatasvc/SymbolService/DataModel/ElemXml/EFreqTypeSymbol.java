/*
 * Maps one <SymbolType> element. All its attributes and its FreqSave child are required, and ID
 * and AdjustData must parse as ints.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SymbolType", strict = false)
public class EFreqTypeSymbol {

    @Attribute public int ID;
    @Attribute public String Name;
    @Attribute public String DP;
    @Attribute public int AdjustData;
    @Attribute public String TradeTime;
    @Attribute public String Currency;
    @Attribute public String Visible;
    @Element public EFreqTypeSave FreqSave;
}
