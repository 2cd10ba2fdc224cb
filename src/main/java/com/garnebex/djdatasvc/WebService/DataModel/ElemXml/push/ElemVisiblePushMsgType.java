/*
 * Maps an Item element with required Type and Name attributes. Implementing Simple XML's Entry
 * lets items be keyed by their type.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.push;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Entry;

@Root(name = "Item", strict = false)
public class ElemVisiblePushMsgType implements Entry {
    private static final String TRUE = "1";

    @Attribute(name = "Type")
    public String mType;

    @Attribute(name = "Name")
    public String mName;

    @Override
    public String getName() {
        return mType;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", mType, mName);
    }
}
