/*
 * Holds sharing settings that Gson reads from JSON: valid provider names, a picture URL and news
 * sharing URLs. The getters return the stored array or string unchanged, which is null when the
 * JSON leaves it out.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

public class ShareConfig {
    private final String TAG = this.getClass().getSimpleName();

    @Since(1.0)
    @SerializedName("valid_provider")
    protected String mValidProviders[];

    @Since(1.0)
    @SerializedName("picture_url")
    protected String mPictureUrl;

    @Since(1.0)
    @SerializedName("share_news_url")
    protected String mShareNewsUrl;

    @Since(1.0)
    @SerializedName("share_news_line_url")
    protected String mShareNewsLineUrl;

    public String[] getValidProviders(){
        return mValidProviders;
    }

    public String getShareNewsUrl(){
        return mShareNewsUrl;
    }
}
