/*
 * Holds the int Gson reads from the "enable" JSON key; it stays 0 when the key is absent.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class UserLoggerConfig {

    @SerializedName("enable")
    @Since(1.0)
    private int enable;
}
