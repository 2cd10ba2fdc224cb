package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <Service TS="156" Type="HTTP">
 *      <DisClaimer Ver="1.00" needreLogin="Y" SignAppID="9">
 *          ...
 *      </DisClaimer>
 * </Service>
 */

@Root(strict = false)
public class ElemDisClaimer
{
    @SerializedName("Ver")
    @Since(1.0)
    @Attribute(required = false)
    public String Ver;                      // 版本

    /**
     * Kept as the raw letter, "Y" in the sample, and null when the attribute is absent.
     */
    @SerializedName("needreLogin")
    @Since(1.0)
    @Attribute(required = false)
    public String needreLogin;              // 是否需重新登入

    @SerializedName("SignAppID")
    @Since(1.0)
    @Attribute(required = false)
    public String SignAppID;                // AppID集合

    /**
     * The element text is bound here; Gson reads it from a key named "DisClaimer", not
     * "uriDisClaimer".
     */
    @SerializedName("DisClaimer")
    @Since(1.0)
    @Text
    public String uriDisClaimer;            // 免責宣告網址


    public ElemDisClaimer()
    {

    }
}
