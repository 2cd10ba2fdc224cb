/*
 * Maps one Service entry of the service list. Type is required and tells entries such as UID,
 * Product or HTTP apart, while TS is optional.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <Service TS="156" Type="HTTP">
 *      <ServiceLocation ID="Test" Name="TestServer">
 *          <Server Type="HTTP" Value="..." />
 *          <Server Type="JDParallel" Value="..." />
 *      </ServiceLocation>
 * </Service>
 */

@Root(name = "Service", strict = false)
public class ElemService
{
    @SerializedName("Type")
    @Since(1.0)
    @Attribute
    public String Type;

    @SerializedName("TS")
    @Since(1.0)
    @Attribute(required = false)
    public String TS;

    /**
     * Locations sit directly under Service with no wrapper element; an entry with no
     * ServiceLocation, like the UID sample, leaves this null.
     */
    @SerializedName("ServiceLocation")
    @Since(1.0)
    @ElementList(entry = "ServiceLocation", inline = true, required = false)
    public List<ElemServiceLocation> locations;

    /**
     * Optional PList of key/value items, null when the element is absent.
     */
    @SerializedName("PList")
    @Since(1.0)
    @Element(name = "PList", required = false)
    public ElemItemList pList;

    public ElemService()
    {

    }
}
