/*
 * Holds a news provider's id, display name and selection flag, and exposes the id and name through
 * ProviderItem.
 */
package com.garnebex.djcoreapp.mode.news.newshelper;

public class ProviderEntry implements ProviderItem {
    protected String mProviderId;
    protected String mName;
    /**
     * A boxed Boolean, so the selection flag can also be null.
     */
    protected Boolean mIsSelected;

    /**
     * 新聞媒體的Id、名稱、是否選擇
     * @param providerId id號碼
     * @param name 媒體名稱
     * @param isSelected 選擇媒體
     */
    public ProviderEntry(String providerId, String name, Boolean isSelected) {
        mProviderId = providerId;
        mName = name;
        mIsSelected = isSelected;
    }

    @Override
    public String getProviderId() {
        return mProviderId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
