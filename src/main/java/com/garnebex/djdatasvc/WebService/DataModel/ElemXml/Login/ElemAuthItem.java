/*
 * Shared attribute set for one authorization entry; the App, Exch and News subclasses only change
 * the element name, so one shape serves all three auth lists. Every value stays a raw string, so
 * dates like "2012/12/23" and flags like "N" or "1" are neither parsed nor checked here.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <App ID="9" StartDate="2012/12/23" EndDate="2015/12/23" Valid="1" />
 */

@Root(strict = false)
public class ElemAuthItem
{
    /**
     * ID, StartDate, EndDate and Valid are required attributes, so Simple XML rejects an entry
     * missing any of them, while Desc, Delay, EOD, Substitute and ShortDesc stay null when absent.
     */
    @SerializedName("ID")
    @Since(1.0)
    @Attribute
    public String ID;

    @SerializedName("Desc")
    @Since(1.0)
    @Attribute(required = false)
    public String Desc;             // 版本

    @SerializedName("StartDate")
    @Since(1.0)
    @Attribute
    public String StartDate;        // 授權起始時間

    @SerializedName("EndDate")
    @Since(1.0)
    @Attribute
    public String EndDate;          // 授權結束時間

    @SerializedName("Delay")
    @Since(1.0)
    @Attribute(required = false)
    public String Delay;            // 延後時間

    @SerializedName("EOD")
    @Since(1.0)
    @Attribute(required = false)
    public String EOD;              // 僅有末筆資料

    @SerializedName("Substitute")
    @Since(1.0)
    @Attribute(required = false)
    public String Substitute;       // 是否有替代資料

    @SerializedName("ShortDesc")
    @Since(1.0)
    @Attribute(required = false)
    public String ShortDesc;        // 交易所縮寫

    @SerializedName("Valid")
    @Since(1.0)
    @Attribute
    public String Valid;            // 是否有效
}
