package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 *  <Services>
 *      <Service TS="0" Type="UID" />
 *      <Service TS="28" Type="Product" />
 *      <Service TS="156" Type="HTTP">
 *          <ServiceLocation ID="Test" Name="TestServer">
 *              <Server Type="HTTP" Value="..."/>
 *              <Server Type="Parallel" Value="..."/>
 *              <Server Type="JD" Value="..."/>
 *              <Server Type="DataFeed" Value="..."/>
 *              <Server Type="JDParallel" Value="..."/>
 *          </ServiceLocation>
 *      </Service>
 *  </Services>
 */

@Root(name = "ElemServices", strict = false)
public class ElemServices
{
    /**
     * Required inline list, so Services must hold at least one Service element.
     */
    @SerializedName("Service")
    @Since(1.0)
    @ElementList(inline = true, name = "Service")
    public List<ElemService> itmes;

    public ElemServices()
    {

    }
}
