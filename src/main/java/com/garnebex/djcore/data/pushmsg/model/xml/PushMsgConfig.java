package com.garnebex.djcore.data.pushmsg.model.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;

/**
 * strict = false lets unknown elements and attributes be ignored during parsing.
 */
@Root(strict = false)
public class PushMsgConfig {

    @Attribute(name = "MID", required = false)
    public String mMID;

    @Attribute(name = "Time", required = false)
    public String mTime;

    @ElementList(name = "Data", inline = true, required = false)
    public List<PushTypeDef> mPushMsgTypeDefs;

    @ElementList(name = "Brokers", inline = false, required = false)
    public List<BrokerDef> mBrokerMsgTypes;

    @ElementList(name = "MsgType", inline = false, required = false)
    public List<MsgTypeDef> mMsgType;

    /**
     * A Dictionary keys ActionDefs by getName, the composite key of Type, SubType and CondType,
     * so only items sharing all three collapse into one.
     */
    @ElementList(name = "Actions", inline = false, required = false)
    public Dictionary<ActionDef> mActions;

}
