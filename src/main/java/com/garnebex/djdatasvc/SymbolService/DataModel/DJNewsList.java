/*
 * News list with a required Expires attribute and inline children parsed as ENewsListData into
 * mDatas. Both the attribute and the list are declared required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.ENewsListData;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJNewsList {
    /**
     * Expires
     */
    @Attribute
    public String Expires;

    /**
     * Data
     */
    @ElementList(inline = true, name = "Data")
    public List<ENewsListData> mDatas;
}
