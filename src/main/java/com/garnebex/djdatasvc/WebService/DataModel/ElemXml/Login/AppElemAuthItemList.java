package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <AppAuth>
 *      <App ID="9" StartDate="2012/12/23" EndDate="2015/12/23" Valid="1" />
 *      <App ID="9" Desc="1.00" Delay="N" EOD="N" Substitute="Y" />
 * </AppAuth>
 */

@Root(name = "AppAuth", strict = false)
public class AppElemAuthItemList
{
    /**
     * Inline list with required=false: App elements sit directly under AppAuth, and if none are
     * present the list stays null rather than empty.
     */
    @SerializedName("App")
    @Since(1.0)
    @ElementList(name = "App", inline = true, required = false)
    public List<AppElemAuthItem> items;
}
