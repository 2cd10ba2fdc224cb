/*
 * Groups the servers of one named location, reading ID and Name as required attributes.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <ServiceLocation ID="Test" Name="TestServer">
 *      <Server Type="HTTP" Value="..." />
 *      <Server Type="JDParallel" Value="..." />
 * </ServiceLocation>
 */

@Root(name = "ServiceLocation", strict = false)
public class ElemServiceLocation
{
    @SerializedName("ID")
    @Since(1.0)
    @Attribute
    public String ID;

    @SerializedName("Name")
    @Since(1.0)
    @Attribute
    public String Name;

    /**
     * Server entries appear inline under ServiceLocation with no wrapper element, and this list is
     * not marked optional.
     */
    @SerializedName("Server")
    @Since(1.0)
    @ElementList(entry = "Server", inline = true)
    public List<ElemServer> Servers;
}
