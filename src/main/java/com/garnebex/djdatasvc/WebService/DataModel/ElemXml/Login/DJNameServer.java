/*
 * Gson-only wrapper mapping the JSON "Result" key to an ElemServicePoint.
 */
package com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class DJNameServer
{
    @SerializedName("Result")
    @Since(1.0)
    public ElemServicePoint Result;
}
