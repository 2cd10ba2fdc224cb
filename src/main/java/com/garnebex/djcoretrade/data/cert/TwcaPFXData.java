/*
 * Gson model like PFXData with two more keys, keyset and deviceid; all fields start as empty
 * strings and carry @Since(1.0).
 */
package com.garnebex.djcoretrade.data.cert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class TwcaPFXData {
  @Since(1.0)
  @SerializedName("catype")
  public String catype = "";
  @Since(1.0)
  @SerializedName("csr")
  public String csr = "";
  @Since(1.0)
  @SerializedName("pfx")
  public String pfx = "";
  @Since(1.0)
  @SerializedName("keyset")
  public String keyset = "";
  @Since(1.0)
  @SerializedName("deviceid")
  public String deviceid = "";
}
