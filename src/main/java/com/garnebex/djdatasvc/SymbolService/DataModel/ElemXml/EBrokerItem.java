/*
 * Maps one <Item> element whose attributes V1 to V5 are stored in mId, mName, mUser, mPhone and
 * mIDs; all five are required.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class EBrokerItem {

    @Attribute(name = "V1") public String mId;
    @Attribute(name = "V2") public String mName;
    @Attribute(name = "V3") public String mUser;
    @Attribute(name = "V4") public String mPhone;
    @Attribute(name = "V5") public String mIDs;
}
