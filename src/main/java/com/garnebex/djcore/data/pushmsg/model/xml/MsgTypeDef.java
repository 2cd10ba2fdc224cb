/*
 * Maps a MsgType Item element, which may hold SubItem children, to what PushMsgRegistry needs:
 * type codes, subscribe action, display name and flags. Every flag helper compares its attribute
 * to "1", so any other value reads as false.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Entry;

@Root(name = "Item", strict = false)
public class MsgTypeDef implements Entry {
    private static final String TRUE = "1";

    /**
     * Returns only the Type code, not the composite key the registry files items under.
     */
    @Override
    public String getName() {
        return mType;
    }


    @Attribute(name = "Type")
    public String mType;

    @Attribute(name = "SubType", required = false)
    public String mSubType = "";

    @Attribute(name = "CondType", required = false)
    public String mCondType = "";

    @Attribute(name = "Action")
    public String mAction;

    @Attribute(name = "Name")
    public String mName;

    @Attribute(name = "Visible")
    public String mVisible = "0";

    /**
     * The registry's getEnableType returns this flag and falls back to Type only when it is null.
     */
    @Attribute(name = "EnableFlag", required = false)
    public String mEnableFlag = "0";

    @Attribute(name = "SettingVisible", required = false)
    public String mSettingVisible = "0";

    @Attribute(name = "SettingValue", required = false)
    public String mSettingValue = "0";

    @Attribute(name = "SupportAPNS", required = false)
    public String mSupportAPNS = "0";

    /**
     * Inline SubItem children. The registry registers each one right after its parent, with the
     * same maps and key rules.
     */
    @ElementList(inline = true, required = false)
    public List<SubMsgType> mSubTypeList;


    public String toString() {
        return String.format("%s(%s) %s(%s)", mType, mAction, mName, mVisible);
    }

    /**
     * @return true if the Visible attribute is "1"
     */
    public boolean isVisible() {
        return mVisible.equals(TRUE);
    }

    /**
     * @return true if the SettingVisible attribute is "1"
     */
    public boolean isSettingVisible() {
        return mSettingVisible.equals(TRUE);
    }

    /**
     * @return true if the SettingValue attribute is "1"
     */
    public boolean isSettingValue() {
        return mSettingValue.equals(TRUE);
    }

    /**
     * @return true if this push type supports APNS
     */
    public boolean isSupportApns() {
        return mSupportAPNS.equals(TRUE);
    }

    /**
     * Plain concatenation without separators: Type "3", SubType "" and CondType "2" give "32".
     */
    public String getCompositeKey() {
        return String.format("%s%s%s", mType, mSubType, mCondType);
    }

}
