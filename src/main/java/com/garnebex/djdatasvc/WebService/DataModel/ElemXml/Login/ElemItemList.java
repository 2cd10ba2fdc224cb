package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <PList>
 *      <Item Key = "FO" Value="Y" />
 *      <Item Key="News" Value="已購買"/>
 *      <Item Key = "DI" Value="Y" />
 *      <Item Key="Advice_limit" Value="已購買" />
 *      <Item Key="svcVirtualTrade" Value="已購買"/>
 * </PList>
 */

@Root(strict = false)
public class ElemItemList
{
    /**
     * This list has no required=false, so a PList with no Item children fails to deserialize,
     * while the null default applies only to JSON input or an unread object.
     */
    @SerializedName("Item")
    @Since(1.0)
    @ElementList(inline = true, name = "Item")
    public List<ElemItem> itemList = null;
}
