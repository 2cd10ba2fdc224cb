/*
 * Maps one Server entry, where Type names its role, such as HTTP or JDParallel, and Value holds
 * the string paired with that role; both attributes are required.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <Server Type="JDParallel" Value="..."/>
 */

@Root(name = "Server", strict = false)
public class ElemServer
{
    @SerializedName("Type")
    @Since(1.0)
    @Attribute
    public String Type;

    @SerializedName("Value")
    @Since(1.0)
    @Attribute
    public String Value;
}
