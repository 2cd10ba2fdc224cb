/*
 * Gson model of one upload: the device and app fields are sent once, plus the list of LogEntry
 * actions serialized under act.
 */
package com.garnebex.djcore.util.userlogger.datamodel.log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class LogPayload {
    @SerializedName("UserID")
    @Since(1.0)
    public String userID;
    @SerializedName("Lang")
    @Since(1.0)
    public String lang;
    @SerializedName("Res")
    @Since(1.0)
    public String res;
    @SerializedName("Ver")
    @Since(1.0)
    public String appVer;
    @SerializedName("OS")
    @Since(1.0)
    public String osVer;
    @SerializedName("Host")
    @Since(1.0)
    public String host;
    @SerializedName("AppID")
    @Since(1.0)
    public String appID;
    /**
     * Starts as an empty list, so entries can be appended without a null check.
     */
    @SerializedName("act")
    @Since(1.0)
    public List<LogEntry> acts = new ArrayList<>();
}
