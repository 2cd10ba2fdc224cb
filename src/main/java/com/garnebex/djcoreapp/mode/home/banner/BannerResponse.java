/*
 * Holds a banner list that can be read from JSON through Gson or from XML through Simple XML,
 * using the same element names for both formats; both XML roots are non-strict, so unknown
 * elements are skipped, and every element is optional.
 */
package com.garnebex.djcoreapp.mode.home.banner;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "root", strict = false)
public class BannerResponse {

    @SerializedName("bannerlist")
    @Since(1.0)
    @ElementList(name = "bannerlist", required = false)
    public List<BannerItem> bannerList;

    @Root(strict = false)
    public static class BannerItem {
        @SerializedName("imagepath")
        @Since(1.0)
        @Element(name = "imagepath", required = false)
        public String imagePath;

        @SerializedName("imageurl")
        @Since(1.0)
        @Element(name = "imageurl", required = false)
        public String imageUrl;
    }
}
