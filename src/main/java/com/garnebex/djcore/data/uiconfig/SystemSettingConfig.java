/*
 * Holds system and trade setting menus that Gson reads, plus a server value taken from the app
 * settings. init reads that value, then copies the system groups and logout time entries into
 * transient lists. It also collects the value string of each trade direction, TradePT and reset
 * action item into lists of their own. The getters return these lists, which stay empty until init
 * runs. Each init call appends again, so a second call duplicates every derived list.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.settings.AutoHideSetting;
import com.garnebex.djcore.data.settings.AutoLogoutSetting;
import com.garnebex.djcore.data.settings.NameValueItem;
import com.garnebex.djcore.data.settings.OptionEntry;
import com.garnebex.djcore.data.settings.OptionItem;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingSection;

public class SystemSettingConfig {
    /**
     * Key looked up in the app settings by init; the result is stored in m_sServer.
     */
    protected static final String SA_CONFIG_KEY = "SA";

    protected String m_sServer;
    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());
    private String TAG = this.getClass().getSimpleName();

    // 主選單子選單
    @Since(1.0)
    @SerializedName("SystemSettingItemGroup2")
    private ArrayList<SettingGroup> mSystemItems;

    /**
     * Gson never writes transient lists, so each one keeps the empty list made in the constructor
     * until init fills it.
     */
    private transient ArrayList<SettingGroup> mSystemItemList;

    // 交易設定選單
    @Since(1.0)
    @SerializedName("TradeSettingItemGroup")
    private List<SettingSection> mTradeSettingItemGroups;

    private transient List<SettingSection> mTradeSettingItemGroupList;

    // 自動登出時間
    @Since(1.0)
    @SerializedName("LogoutTime")
    private ArrayList<AutoLogoutSetting> mLogoutTimeItems;

    private transient ArrayList<AutoLogoutSetting> mLogoutTimeItemList;

    // 即時通自動隱藏
    @Since(1.0)
    @SerializedName("MsnAutoHideTime")
    private ArrayList<AutoHideSetting> mMsnAutoHideTimeItems;

    // 交易下單方向
    @Since(1.0)
    @SerializedName("TradeBSDirectItem")
    private List<OptionItem> mTradeBSDirectItems;

    /**
     * Holds only the value strings of mTradeBSDirectItems, in JSON order.
     */
    private transient List<String> mTradeBSDirectItemValueList;

    @Since(1.0)
    @SerializedName("TradePTItem")
    private List<OptionEntry> mTradePTItems;

    private transient List<String> mTradePTItemValueList;

    // 清空預設
    @Since(1.0)
    @SerializedName("ResetActionItem")
    private List<NameValueItem> mResetActionItems;

    private transient List<String> mResetActionItemValueList;

    /**
     * Every list starts empty, so a JSON that leaves out any of these keys still gives init lists
     * it can loop over.
     */
    public SystemSettingConfig() {
        mSystemItems = new ArrayList<SettingGroup>();
        mSystemItemList = new ArrayList<SettingGroup>();
        mTradeSettingItemGroups = new ArrayList<SettingSection>();
        mTradeSettingItemGroupList = new ArrayList<SettingSection>();
        mLogoutTimeItems = new ArrayList<AutoLogoutSetting>();
        mLogoutTimeItemList = new ArrayList<AutoLogoutSetting>();
        mMsnAutoHideTimeItems = new ArrayList<AutoHideSetting>();

        mTradeBSDirectItems = new ArrayList<OptionItem>();
        mTradeBSDirectItemValueList = new ArrayList<String>();

        mTradePTItems = new ArrayList<OptionEntry>();
        mTradePTItemValueList = new ArrayList<String>();

        mResetActionItems = new ArrayList<NameValueItem>();
        mResetActionItemValueList = new ArrayList<String>();
    }

    public void init() {
        // init reads this first, so AppContextHolder must already provide the app settings when
        // init is called.
        m_sServer = AppContextHolder.getAppSetting().getString(SA_CONFIG_KEY, false);

        copySystemItems();
        copyLogoutTimeItems();
        collectTradeBSDirectValues();
        collectTradePTValues();
        collectResetActionValues();
    }

    private void copySystemItems()
    {
        for (SettingGroup entry : mSystemItems) {
            mSystemItemList.add(entry);
        }
    }

    private void copyLogoutTimeItems()
    {
        for (AutoLogoutSetting entry : mLogoutTimeItems) {
            mLogoutTimeItemList.add(entry);
        }
    }

    private void collectTradeBSDirectValues()
    {
        for (OptionItem entry : mTradeBSDirectItems) {
            // An item without a value adds null, which keeps positions aligned with
            // mTradeBSDirectItems.
            mTradeBSDirectItemValueList.add(entry.value);
        }
    }

    private void collectTradePTValues()
    {
        for (OptionEntry entry : mTradePTItems) {
            mTradePTItemValueList.add(entry.value);
        }
    }

    private void collectResetActionValues()
    {
        for (NameValueItem entry : mResetActionItems) {
            mResetActionItemValueList.add(entry.value);
        }
    }

    public List<SettingGroup> getSystemItemList()
    {
        return mSystemItemList;
    }

    public List<AutoLogoutSetting> getLogoutTimeItemList()
    {
        return mLogoutTimeItemList;
    }

    /**
     * Returned straight from the parsed field, so it reflects the JSON even when init has not run.
     */
    public List<AutoHideSetting> getMsnAutoHideTimeItems()
    {
        return mMsnAutoHideTimeItems;
    }

    public List<String> getTradeBSDirectItemValues()
    {
        return mTradeBSDirectItemValueList;
    }

    public List<String> getTradePTItemValues()
    {
        return mTradePTItemValueList;
    }

    public List<String> getResetActionItemValues()
    {
        return mResetActionItemValueList;
    }
}
