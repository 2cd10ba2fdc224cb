package com.garnebex.djcoreapp.mode.news.newshelper;

/**
 * A news provider (media source) with an id and a display name.
 */
public interface ProviderItem {
    /**
     * 取得媒體id號碼
     * @return providerId
     */
    String getProviderId();

    /**
     * 取得媒體名稱
     * @return name
     */
    String getName();
}
