/*
 * Holds three identifiers for a formula script: component id, component group id and script GUID.
 * The constructor replaces the empty defaults, so null arguments stay null.
 */
package com.garnebex.djcore.data.model;

public class ScriptLink
{
    protected String mID = "";//公式構件ID
    protected String mIndGroupID = "";//公式構件群組ID
    protected String mScriptGUID = "";//公式腳本GUID

    public ScriptLink(String pID, String pIndGroupID, String pScriptGUID) {
        mID = pID;
        mIndGroupID = pIndGroupID;
        mScriptGUID = pScriptGUID;
    }

    public String getId()
    {
        return mID;
    }

    public String getIndGroupId()
    {
        return mIndGroupID;
    }

    public String getScriptGuid()
    {
        return mScriptGUID;
    }
}
