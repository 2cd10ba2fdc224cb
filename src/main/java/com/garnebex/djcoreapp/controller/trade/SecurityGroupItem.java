/*
 * Adds a settable group ID and group name to SecurityLoginInfo.
 */
package com.garnebex.djcoreapp.controller.trade;

@Deprecated
public class SecurityGroupItem extends SecurityLoginInfo {
    private String mGroupID;
    private String mGroupName;

    /**
     * The groupId goes only to the superclass; getGroupID stays null until setGroupID is called.
     */
    public SecurityGroupItem(String tsid, int uiLoginType, String groupId) {
        super(tsid, uiLoginType, groupId);
    }

    public void setGroupID(String groupID) {
        mGroupID = groupID;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getGroupName() {
        return mGroupName;
    }
}
