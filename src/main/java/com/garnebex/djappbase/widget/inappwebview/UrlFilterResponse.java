/*
 * Gson model for a URL filter reply: a Result holding a time string and a white list whose Url and
 * Block fields are comma-separated lists, split on demand.
 */
package com.garnebex.djappbase.widget.inappwebview;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class UrlFilterResponse {
    @SerializedName("Result")
    @Since(1.0)
    public FilterResult result;

    public static class FilterResult {
        @SerializedName("WhiteList")
        @Since(1.0)
        public WhiteList whiteList;
        @SerializedName("Time")
        @Since(1.0)
        public String time;

        public String[] getAllowedUrls() {
            if (whiteList == null) {
                return null;
            } else {
                // Null when the list or the field is missing; the parts are not trimmed, so
                // "a.com, b.com" gives " b.com" with a leading space.
                return whiteList.url != null ? whiteList.url.split(",") : null;
            }
        }

        public String[] getBlockedUrls() {
            if (whiteList == null) {
                return null;
            } else {
                return whiteList.block != null ? whiteList.block.split(",") : null;
            }
        }
    }

    public static class WhiteList {
        @SerializedName("Url")
        @Since(1.0)
        public String url;
        @SerializedName("Block")
        public String block;
    }
}
