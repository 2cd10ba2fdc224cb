/*
 * One Source item: an owner code that is converted by PushMsgOwner.fromValue, and the name stored
 * for that owner.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class SourceDef {

    @Attribute(name = "Type", required = true)
    public int mType;

    @Attribute(name = "Name", required = true)
    public String mName;

}
