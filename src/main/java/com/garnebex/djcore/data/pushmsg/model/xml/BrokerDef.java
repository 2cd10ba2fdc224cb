/*
 * Maps a broker element to its ID and the inline Item list that PushMsgRegistry files under that
 * ID.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MsgType ", strict = false)
public class BrokerDef {

    @Attribute(name = "ID", required = false)
    public String mID;

    @ElementList(inline = true, required = false)
    public List<MsgTypeDef> mMsgTypes;
}
