/*
 * Gson model holding a CA type, a signing request and PFX content, each under its JSON key.
 */
package com.garnebex.djcoretrade.data.cert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class PFXData {
    @Since(1.0)
    @SerializedName("catype")
    public String catype = "";
    @Since(1.0)
    @SerializedName("csr")
    public String csr = "";
    @Since(1.0)
    @SerializedName("pfx")
    public String pfx = "";
}
