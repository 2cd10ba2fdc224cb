package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.OptionStrategy.ElemData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class DJOptionStrategyInfo {
    @Attribute(name = "MID", required = false)
    public String mMID;
    @Attribute(name = "Time", required = false)
    public String mTime;

    @Element(name = "Data", required = false)
    public ElemData mData;
}
