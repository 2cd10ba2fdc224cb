/*
 * Maps a "Result" XML response into its MID and Time attributes plus a nested Data element, all
 * optional, so a response missing any of them still parses with nulls.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategyType.ElemStrategyData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class DJOptionStrategyType {

    @Attribute(name = "MID", required = false)
    public String mMID;

    @Attribute(name = "Time", required = false)
    public String mTime;

    @Element(name = "Data", required = false)
    public ElemStrategyData mData;
}
