/*
 * Maps one <Month> element. ID, Name, ShortName and EndDate are required, and the other attributes
 * are optional and may be null.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Month", strict = false)
public class EMonth {

    @Attribute(name = "ID") public String mID;
    @Attribute(name = "Name") public String mName;
    @Attribute(name = "ShortName") public String mShortName;
    @Attribute(name = "Default", required = false) public String mDefault;
    @Attribute(name = "WContract", required = false) public String mWContract;
    @Attribute(name = "WOption", required = false) public String mWOption;
    @Attribute(name = "ListID", required = false) public String mListID;
    @Attribute(name = "StockDivRatio", required = false) public String mStockDivRatio;
    @Attribute(name = "EndDate") public String mEndDate;
    /**
     * The name attribute sets the entry element to Row, and inline means the rows sit straight
     * under <Month> with no wrapper element; each row is read as EOptionItem.
     */
    @ElementList(inline = true, name = "Row") public List<EOptionItem> mItems;
}
