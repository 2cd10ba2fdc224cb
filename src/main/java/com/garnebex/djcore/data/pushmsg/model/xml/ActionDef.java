/*
 * Maps an Actions Item element to its type codes and subscribe action. getName returns the
 * composite key, so a Dictionary files items by it.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Entry;

@Root(name = "Item", strict = false)
public class ActionDef implements Entry {

    @Attribute(name = "Type")
    public String mType = "";

    @Attribute(name = "SubType", required = false)
    public String mSubType = "";

    @Attribute(name = "CondType", required = false)
    public String mCondType = "";

    @Attribute(name = "Action")
    public String mAction = "";

    @Override
    public String getName() {
        return getCompositeKey();
    }

    public String toString() {
        return String.format("%s(%s)", mType, mAction);
    }

    public String getCompositeKey() {
        // SubType and CondType default to empty, so Type "5" alone gives the key "5".
        return String.format("%s%s%s", mType, mSubType, mCondType);
    }

}
