/*
 * Maps the HttpService block, which holds an optional disclaimer element and the text of the
 * disclaimer help element.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <HttpService>
 *      <DisClaimer Ver="1.00" needreLogin="Y" SignAppID="9">
 *          ...
 *      </DisClaimer>
 *
 *      <DisClaimerHelp>
 *          ...
 *      </DisClaimerHelp>
 * </HttpService>
 */

@Root(strict = false)
public class ElemHttpSvc
{
    @SerializedName("DisClaimer")
    @Since(1.0)
    @Element(name = "DisClaimer", required = false)
    public ElemDisClaimer DisClaimer;

    @SerializedName("DisClaimerHelp")
    @Since(1.0)
    @Path("DisClaimerHelp")
    @Text(required = false)
    public String uriDisClaimerHelp = "";



    public ElemHttpSvc()
    {

    }
}
