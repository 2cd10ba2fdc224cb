/*
 * A single string value in a search record, written by Gson under the key value and read back
 * through getValue.
 */
package com.garnebex.djcore.data.warrantsearch;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class RecordValue {
    @SerializedName ("value")
    @Since (1.0)
    protected String mValue;

    public RecordValue(String strValue) {
        mValue = strValue;
    }

    public String getValue() {
        return mValue;
    }

}
