/*
 * Gson-mapped settings for web-page ads, holding a size, an item list, a web-view URL and a note,
 * all marked @Since(1).
 */
package com.garnebex.djcore.data.launcher;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

public class AdsSetting
{
    @Since(1)
    @SerializedName("Height")
    public int height;

    @Since(1)
    @SerializedName("Width")
    public int width;

    /**
     * Being transient, Gson skips this list despite its serialized name.
     */
    @Since(1)
    @SerializedName("MenuItem")
    public transient ArrayList<MenuItem2> pageAdsList;

    @Since(1)
    @SerializedName("WebViewUrl")
    public String webviewUrl;

    @Since(1)
    @SerializedName("Note")
    public String note;

}
