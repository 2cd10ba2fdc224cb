/*
 * Maps the Result reply of the service lookup: the required MID attribute and Services element, an
 * optional Err, and a time read from either of two attribute names. getServerTime hides which of
 * the two names the server used.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemErr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 <Result Time="0850" MID="2012062515064545">
    <Err Code="0"/>
    <UID>
    <Services>
 </Result>
 */

@Root(name = "Result", strict = false)
public class ElemServicePoint
{
    @SerializedName("MID")
    @Since(1.0)
    @Attribute
    public String MID;              // 訊息ID 服務ID

    @SerializedName("Err")
    @Since(1.0)
    @Element(name = "Err", required = false)
    public ElemErr error;           // 錯誤代碼

    @SerializedName("Services")
    @Since(1.0)
    @Element
    public ElemServices Services;

    @SerializedName("Time")
    @Since(1.0)
    @Attribute(required = false)
    public String Time;

    @SerializedName("ServerTime")
    @Since(1.0)
    @Attribute(required = false)
    public String ServerTime;

    public String getServerTime()
    {
        // Time wins when both are set, so Time="0850" returns "0850" whatever ServerTime holds;
        // with neither present, the method returns an empty string, never null.
        if (Time != null) {
            return Time;
        } else if (ServerTime != null){
            return ServerTime;
        }

        return "";
    }
}
