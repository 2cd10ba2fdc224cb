/*
 * Holds settings-screen definitions read from JSON with Gson, each list bound to a JSON property
 * by its @SerializedName. fromStream is the way in, and the getters hand out the lists themselves,
 * so a change one caller makes is seen by every other holder of the same config.
 */
package com.garnebex.djcore.data.preference;

import com.google.gson.annotations.SerializedName;
import com.garnebex.djcore.data.settings.NameValueItem;
import com.garnebex.djcore.data.settings.OptionEntry;
import com.garnebex.djcore.data.settings.OptionItem;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingSection;
import com.garnebex.djcore.data.settings.TimePeriodSetting;
import com.garnebex.djcore.util.GsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SettingsConfig {

    @SerializedName("SettingCenterGroup")
    private ArrayList<SettingGroup> mSystemSettingGroups = new ArrayList<>();

    @SerializedName("QuotesFieldSettingItemGroup")
    private ArrayList<SettingGroup> mQuoteFiledSettingGroups = new ArrayList<>();

    @SerializedName("NotificationSettingItemGroup")
    private ArrayList<SettingGroup> mNotificationSettingGroups = new ArrayList<>();

    @SerializedName("SystemInfoItemGroup")
    private ArrayList<SettingGroup> mSystemInfoSettingGroups = new ArrayList<>();

    @SerializedName("TradeSettingItemGroup")
    private List<SettingSection> mTradeSettingItemGroups = new ArrayList<>();

    @SerializedName("LightingOrderGroup")
    private ArrayList<SettingGroup> mLightingOrderGroup = new ArrayList<>();

    @SerializedName("LogoutTime")
    private ArrayList<TimePeriodSetting> mLogoutTimeItems = new ArrayList<>();

    @SerializedName("MsnAutoHideTime")
    private ArrayList<TimePeriodSetting> mMsnAutoHideTimeItems = new ArrayList<>();

    @SerializedName("TradeBSDirectItem")
    private List<OptionItem> mTradeBSDirectItems = new ArrayList<>();

    @SerializedName("TradePTItem")
    private List<OptionEntry> mTradePTItems = new ArrayList<>();

    @SerializedName("ResetActionItem")
    private List<NameValueItem> mResetActionItems = new ArrayList<>();

    /**
     * Gson calls this no-arg constructor, so the field initialisers run first and a property
     * absent from the JSON leaves an empty list rather than null; a property given as JSON null
     * still sets the field to null.
     */
    public SettingsConfig() {

    }

    public static SettingsConfig fromStream(InputStream inputStream) {
        SettingsConfig config = GsonUtil.fromStream(inputStream, SettingsConfig.class);
        // A null result from GsonUtil becomes an empty config, so callers never get null from
        // here.
        return config == null ? new SettingsConfig() : config;
    }

    public ArrayList<SettingGroup> getSystemSettingGroups() {
        return mSystemSettingGroups;
    }

    public ArrayList<SettingGroup> getQuoteFieldSettingGroups() {
        return mQuoteFiledSettingGroups;
    }

    public ArrayList<SettingGroup> getNotificationSettingGroups() {
        return mNotificationSettingGroups;
    }

    public ArrayList<SettingGroup> getSystemInfoSettingGroups() {
        return mSystemInfoSettingGroups;
    }

    public List<SettingSection> getTradeSettingItemGroups() {
        return mTradeSettingItemGroups;
    }

    public ArrayList<SettingGroup> getLightingOrderGroup() {
        return mLightingOrderGroup;
    }

    public ArrayList<TimePeriodSetting> getLogoutTimeItems() {
        return mLogoutTimeItems;
    }

    public ArrayList<TimePeriodSetting> getMsnAutoHideTimeItems() {
        return mMsnAutoHideTimeItems;
    }

    public List<OptionItem> getTradeBSDirectItems() {
        return mTradeBSDirectItems;
    }

    public List<OptionEntry> getTradePTItems() {
        return mTradePTItems;
    }

    public List<NameValueItem> getResetActionItems() {
        return mResetActionItems;
    }
}
