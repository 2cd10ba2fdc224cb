/*
 * Upload body for conditions. setConds runs syncParams on each Cond so its comma-joined wire
 * strings match its arrays and ext map before serialization.
 */
package com.garnebex.djcore.data.alert;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

public class CondsUpload {
    // CondsUpload
    @Since(1.0) @SerializedName("UID")
    public String UID;
    @Since(1.0) @SerializedName("APPID")
    public String APPID;
    @Since(1.0) @SerializedName("Enable")
    public String Enable = "1";
    @Since(1.0) @SerializedName("Conds")
    public List<Cond> Conds;

    /**
     * The list reference is stored as is, so later edits to the list show in the upload.
     */
    public void setConds(List<Cond> conds) {
        this.Conds = conds;

        if (conds != null)
            for (Cond c : conds) {
                c.syncParams();
            }
    }
}
