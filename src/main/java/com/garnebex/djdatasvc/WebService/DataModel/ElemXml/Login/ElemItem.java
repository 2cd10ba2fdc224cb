package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * <Item Key = "FO" Value="Y" />
 * <Item Key="News" Value="已購買"/>
 * <Item Key = "DI" Value="Y" />
 * <Item Key="Advice_limit" Value="已購買" />
 * <Item Key="svcVirtualTrade" Value="已購買"/>
 */

@Root(name = "Item", strict = false)
public class ElemItem
{
    /**
     * Both attributes are required; an Item without Key or Value fails parsing, and Value may be
     * "Y" or free text as in the samples.
     */
    @SerializedName("Key")
    @Since(1.0)
    @Attribute
    public String Key;

    @SerializedName("Value")
    @Since(1.0)
    @Attribute
    public String Value;
}
