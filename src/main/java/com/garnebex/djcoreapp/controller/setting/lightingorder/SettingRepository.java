/*
 * Builds and owns the model behind the lighting-order settings screen. Construction restores
 * AppPreferences from storage and builds auto-lock choices from the broker's comma-separated
 * period list. It then turns the visible groups and items of SettingsConfig into view models
 * indexed by tag, and copies the stored preference values into those items. The same values are
 * recorded per tag in an initial-value map, so the presenter can later find which items changed.
 * Items are mutable and shared: the presenter writes values through setItemValue and toggles
 * enablement on the same objects the group list holds.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.lightingorder.LightingOrderPriceType;
import com.garnebex.djcore.data.lightingorder.TransactionRevealType;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DurationFormatter;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingRepository {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private Context mContext;
    private SettingValues mValueHelper;
    private List<SettingOptionData> mAutoLockTimeList;
    private List<SettingGroup> mSettingGroupList;
    /**
     * Maps each tag to its item. buildSettingGroups fills it with visible items only, so a hidden
     * tag has no entry.
     */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();
    /**
     * Maps each tag to the value string read from preferences by the latest initSettings: "1" or
     * "0" for switches and numeric strings for the others.
     */
    private Map<String, String> mInitValueMap = new HashMap<>();

    public SettingRepository(Context context) {
        mContext = context;
        mValueHelper = new SettingValues(context);
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        appPreferences.restoreFromStore();

        SettingsConfig settingsConfig = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        // Order matters. The auto-lock list must exist before groups are built, because the
        // autoLock options come from it. The item index must be filled before initSettings writes
        // values into it.
        mAutoLockTimeList = buildAutoLockTimeList(TradeDataManager.getInstance().getTradeCache().brokers.getBroker(null));
        mSettingGroupList = buildSettingGroups(settingsConfig, appPreferences);

        // load user config value
        initSettings(appPreferences);

    }

    public List<SettingGroup> getSettingGroupList() {
        return mSettingGroupList;
    }

    /**
     * Returns false when the tag has no item or the item has no data. The presenter then skips
     * updating preferences.
     */
    public boolean setItemValue(String tag, String value) {
        SettingItemData item = getSettingItem(tag);
        if (item != null && item.getData() != null) {
            item.getData().value = value;
            return true;
        }
        return false;
    }

    private List<SettingOptionData> buildAutoLockTimeList(BrokerList.Broker broker) {

        List<SettingOptionData> autoLockTimeList = new ArrayList<>();

        // Without a broker or a period list the result is empty, which leaves autoLock with no
        // options.
        if(broker == null)
            return autoLockTimeList;

        if(broker.tradeDefaultSetting.lightingOrderSetting.autoLockSetting.timePeriodList == null)
            return autoLockTimeList;

        // For example, "0,60,300" gives options with ids 0, 1, 2 and periods 0, 60, 300. An entry
        // such as "abc" is logged and skipped, but ids still follow the array index, so they can
        // have gaps.
        String[] timePeriodArray = broker.tradeDefaultSetting.lightingOrderSetting.autoLockSetting.timePeriodList.split(",");
        for(int i = 0; i < timePeriodArray.length; ++i) {
            int autoLockTime = 0;
            try {
                autoLockTime = Integer.valueOf(timePeriodArray[i]);
            } catch (NumberFormatException e) {
                logger.error("Auto Lock Time Not Int: {}", timePeriodArray[i]);
                continue;
            }

            SettingOptionData settingOptionData = new SettingOptionData();
            settingOptionData.id = i;
            settingOptionData.name = formatAutoLockTime(autoLockTime);
            settingOptionData.selected = false;
            settingOptionData.timePeriod = autoLockTime;
            autoLockTimeList.add(settingOptionData);
        }
        return autoLockTimeList;
    }

    private String formatAutoLockTime(int autoLockTime) {
        // Zero or negative periods show the no-setting label instead of a duration.
        if (autoLockTime <= 0) {
            return mContext.getString(AppResources.StringRes.string_setting_noSetting);
        }else {
            return DurationFormatter.formatDuration(mContext, autoLockTime);
        }
    }

    private List<SettingGroup> buildSettingGroups(SettingsConfig settingsConfig, AppPreferences appPreferences) {

        // Cleared so that a rebuild keeps no items from an earlier build.
        mItemMap.clear();

        List<SettingGroup> groupList = new ArrayList<>();
        for (com.garnebex.djcore.data.settings.SettingGroup item : settingsConfig.getLightingOrderGroup()) {
            // Hidden groups are skipped, and a group whose items are all hidden is dropped further
            // down.
            if (!item.visible) continue;

            // The group is copied without its items, and only copies of visible items are added
            // back. The view model wraps that copy.
            com.garnebex.djcore.data.settings.SettingGroup tpl = item.copyWithoutItems();
            SettingGroupData group = new SettingGroupData(tpl);
            for (int i = 0; i < item.items.size(); i++) {
                SettingItem settingItem = item.items.get(i);
                if (!isItemVisible(settingItem)) {
                    continue;
                }
                SettingItem settingItemCopy = settingItem.copy();
                tpl.items.add(settingItemCopy);
                SettingItemData newItem = createSettingItem(settingItemCopy, appPreferences);
                group.addItem(newItem);

                // index
                mItemMap.put(settingItem.tag, newItem);
            }

            // The copy's item list holds exactly the visible items added above, so an empty list
            // means the group has nothing to show.
            if (!tpl.items.isEmpty()) {
                groupList.add(group);
            }
        }

        return groupList;
    }

    private boolean isItemVisible(SettingItem item) {
        boolean visible = item.visible;
        // stockFlagPrice is hidden when there is no tradeable holding, whatever its own visible
        // flag says. It is then absent from the index too.
        if (item.tag.equalsIgnoreCase("stockFlagPrice") && !TradeUtil.hasTradeableHolding()) {
            visible = false;
        }
        return visible;
    }

    private SettingItemData createSettingItem(SettingItem setting, AppPreferences appPreferences) {
        SettingItemData item = new SettingItemData(setting);

        // Default Enable/Disable
        if (!setting.tag.equalsIgnoreCase("lightingOrder")) {
            item.setEnabled(appPreferences.isLightingOrderEnable());
        }

        // Option maps are keyed by value string. Switches use the enable/disable map, price and
        // reveal types use their numeric value, and autoLock uses seconds.
        if (setting.tag.equalsIgnoreCase("lightingOrder")
                || setting.tag.equalsIgnoreCase("riskWarning")
                || setting.tag.equalsIgnoreCase("orderConfirm")
                || setting.tag.equalsIgnoreCase("deleteOrderConfirm")
                || setting.tag.equalsIgnoreCase("dragChangePrice")) {
            item.setOptionMap(mValueHelper.getEnableDisableValueMap());
        } else if (setting.tag.equalsIgnoreCase("stockFlagPrice")) {
            item.setOptionMap(buildPriceFlagOptions(appPreferences.getStockFlagPriceOptions()));
        } else if (setting.tag.equalsIgnoreCase("optionFlagPrice")) {
            item.setOptionMap(buildPriceFlagOptions(appPreferences.getOptionFlagPriceOptions()));
        } else if (setting.tag.equalsIgnoreCase("transactionReveal")) {
            item.setOptionMap(buildTransactionRevealOptions(appPreferences.getTransactionRevealOptions()));
        } else if (setting.tag.equalsIgnoreCase("autoLock")) {
            item.setOptionMap(buildAutoLockOptions(mAutoLockTimeList));
        }
        return item;
    }

    /**
     * Wraps a label and a value in an anonymous ValueOption that returns the two captured strings.
     */
    private ValueOption createOption(final String name, final String value) {
        return new ValueOption() {
            @Override
            public String getLabel() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }
        };
    }

    private Map<String, ? extends ValueOption> buildPriceFlagOptions(List<LightingOrderPriceType> options) {
        // LinkedHashMap keeps the order the preference list gives. A repeated value replaces the
        // earlier option but keeps its position.
        Map<String, ValueOption> optionMap = new LinkedHashMap<>();
        for (LightingOrderPriceType priceFlagType : options) {
            String value = String.valueOf(priceFlagType.getValue());
            optionMap.put(value, createOption(mContext.getString(priceFlagType.getNameRes()), value));
        }
        return optionMap;
    }

    private Map<String, ? extends ValueOption> buildTransactionRevealOptions(List<TransactionRevealType> options) {
        Map<String, ValueOption> optionMap = new LinkedHashMap<>();
        for (TransactionRevealType transactionRevealType : options) {
            String value = String.valueOf(transactionRevealType.getValue());
            optionMap.put(value, createOption(mContext.getString(transactionRevealType.getNameRes()), value));
        }
        return optionMap;
    }

    private Map<String, ? extends ValueOption> buildAutoLockOptions(List<SettingOptionData> autoLockTimeList) {

        Map<String, ValueOption> optionMap = new LinkedHashMap<>();

        if(autoLockTimeList == null)
            return optionMap;

        for (SettingOptionData item : autoLockTimeList) {
            // Each SettingOptionData serves directly as the option, keyed by its period. For
            // example, period 300 is keyed "300", which initAutoLock compares with the stored
            // autoLockSec string.
            optionMap.put(String.valueOf(item.timePeriod), item);
        }
        return optionMap;
    }

    public void initSettings(AppPreferences appPreferences) {
        // Each step writes the item value when the item exists and records the initial-value entry
        // even when the item is hidden.
        initLightingOrder(appPreferences.isLightingOrderEnable());
        initRiskWarning(appPreferences.isRiskWarningEnable());
        initOrderConfirm(appPreferences.isOrderConfirmEnable());
        initDeleteOrderConfirm(appPreferences.isDeleteOrderConfirmEnable());
        initStockFlagPrice(appPreferences.getStockFlagPriceType());
        initOptionFlagPrice(appPreferences.getOptionFlagPriceType());
        initAutoLock(appPreferences);
        initTransactionReveal(appPreferences.getTransactionRevealType());
        initDragChangePrice(appPreferences.isDragChangePriceEnable());
    }

    public SettingItemData getSettingItem(String tag) {
        SettingItemData item =  mItemMap.get(tag);
        // A missing tag is logged and yields null, so callers in this class check for null before
        // writing.
        if (item == null) {
            logger.error("Cannot find system setting item {}", tag);
        }
        return item;
    }

    private void initLightingOrder(boolean enable) {
        setItemBoolValue(getSettingItem("lightingOrder"), enable);
        mInitValueMap.put("lightingOrder", toBoolValue(enable));
    }

    private void initRiskWarning(boolean enable) {
        setItemBoolValue(getSettingItem("riskWarning"), enable);
        mInitValueMap.put("riskWarning", toBoolValue(enable));
    }

    private void initOrderConfirm(boolean enable) {
        setItemBoolValue(getSettingItem("orderConfirm"), enable);
        mInitValueMap.put("orderConfirm", toBoolValue(enable));
    }

    private void initDeleteOrderConfirm(boolean enable) {
        setItemBoolValue(getSettingItem("deleteOrderConfirm"), enable);
        mInitValueMap.put("deleteOrderConfirm", toBoolValue(enable));
    }

    private void initStockFlagPrice(LightingOrderPriceType priceFlagType) {
        setItemStringValue(getSettingItem("stockFlagPrice"), String.valueOf(priceFlagType.getValue()));
        mInitValueMap.put("stockFlagPrice", String.valueOf(priceFlagType.getValue()));
    }

    private void initOptionFlagPrice(LightingOrderPriceType priceFlagType) {
        setItemStringValue(getSettingItem("optionFlagPrice"), String.valueOf(priceFlagType.getValue()));
        mInitValueMap.put("optionFlagPrice", String.valueOf(priceFlagType.getValue()));
    }

    private void initAutoLock(AppPreferences appPreferences) {
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(null);
        // The stored seconds become a string, for example 300 becomes "300", so they can be
        // matched against the option keys.
        String originValue = String.valueOf(appPreferences.getAutoLockSec());
        SettingItemData item = getSettingItem("autoLock");
        if (item != null && item.getData() != null) {
            // A stored period that is not among the offered options is replaced by the broker
            // default and saved at once. A non-numeric default is saved as 0. The item value is
            // then set to the broker default.
            if (broker != null && item.getOptions() != null && !item.getOptions().keySet().contains(originValue)) {
                // The fallback applies only when a broker exists and the options lack the stored
                // value.
                originValue = broker.tradeDefaultSetting.lightingOrderSetting.autoLockSetting.value;
                int originIntValue = 0;
                try {
                    originIntValue = Integer.valueOf(originValue);
                } catch (NumberFormatException e) {
                    logger.debug(e.getMessage());
                }
                appPreferences.setAutoLockSec(originIntValue);
                appPreferences.flushIfDirty();
                item.getData().value = originValue;
            } else {
                item.getData().value = originValue;
            }
        }
        // When the broker default was substituted, that default is recorded, so the value just
        // saved does not count as changed on save.
        mInitValueMap.put("autoLock", originValue);
    }

    private void initTransactionReveal(TransactionRevealType transactionRevealType) {
        setItemStringValue(getSettingItem("transactionReveal"), String.valueOf(transactionRevealType.getValue()));
        mInitValueMap.put("transactionReveal", String.valueOf(transactionRevealType.getValue()));
    }

    private void initDragChangePrice(boolean enable) {
        setItemBoolValue(getSettingItem("dragChangePrice"), enable);
        mInitValueMap.put("dragChangePrice", toBoolValue(enable));
    }

    private void setItemBoolValue(SettingItemData item, boolean enable) {
        if (item != null && item.getData() != null) {
            // Switches encode on as "1" and off as "0", the form the presenter's isOn checks.
            item.getData().value = enable ? "1" : "0";
        }
    }

    private void setItemStringValue(SettingItemData item, String value) {
        if (item != null && item.getData() != null) {
            item.getData().value = value;
        }
    }

    /**
     * Returns the list itself, the same one the autoLock options were built from.
     */
    public List<SettingOptionData> getAutoLockTimeList() {
        return mAutoLockTimeList;
    }

    /**
     * Returns the map itself, so the next initSettings changes what callers see.
     */
    public Map<String, String> getInitValueMap() {
        return mInitValueMap;
    }

    public void setAllItemsEnabled(boolean enable) {
        for (SettingItemData item : mItemMap.values()) {
            // The master switch is found by its hint and never toggled here, so it stays usable
            // while the other items are disabled.
            if (item.getHint().equalsIgnoreCase("lightingOrder")) continue;
            item.setEnabled(enable);
        }
    }

    private String toBoolValue(boolean val) {
        return val ? "1" : "0";
    }
}
