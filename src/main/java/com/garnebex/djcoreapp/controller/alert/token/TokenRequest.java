/*
 * Gson payload that TokenTask posts to request a token; each public field is written under the
 * lowercase key in its annotation.
 */
package com.garnebex.djcoreapp.controller.alert.token;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenRequest implements Serializable{
    @SerializedName("jdkey")
    public String jdKey;

    @SerializedName("appid")
    public String appID;

    @SerializedName("userid")
    public String userID;

    @SerializedName("theme")
    public String theme;
}
