/*
 * Builds the rows of a trade-settings screen from the app's settings configuration and a copy of
 * the stored trade settings, and tracks each built row by its tag. The constructor loads the
 * settings copy, turns three configuration lists into option-row maps keyed by value, builds the
 * visible groups, and then writes the current setting into each row. Building the groups fills
 * mItemMap and attaches each row's selectable options, and the value-writing pass reads rows back
 * from mItemMap, so groups must be built first. updateTradeSettingData repeats only the last two
 * steps. The three option-row maps keep what the constructor built.
 */
package com.garnebex.djcoreapp.controller.setting.presenter;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.settings.NameValueItem;
import com.garnebex.djcore.data.settings.OptionEntry;
import com.garnebex.djcore.data.settings.OptionItem;
import com.garnebex.djcore.data.settings.SettingEntry;
import com.garnebex.djcore.data.settings.SettingSection;
import com.garnebex.djcore.data.tradesetting.TradeSettingTags;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingListGroup;
import com.garnebex.djcoreapp.controller.setting.data.SettingRowData;
import com.garnebex.djcoreapp.controller.setting.data.SettingValueItem;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.NumberedValueOption;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.OddLotMode;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> Trade setting controller</p>
 */
public class TradeSettingController {
    /**
     * The settings being shown; the constructor sets it from loadTradeSettingData, which may give
     * null, and updateTradeSettingData replaces it.
     */
    private TradeSettingData mTradeSettingData;
    private List<SettingGroup> mSettingGroupList;

    /**
     * Maps each displayed entry's tag to its row item. buildSettingGroups clears and refills it,
     * so it only holds rows of the latest group list.
     */
    private Map<String, SettingValueItem> mItemMap = new HashMap<>();

    /**
     * Value-keyed option rows shared by every item that uses them, built once in the constructor.
     * The buy/sell direction map depends on the settings data loaded at that point.
     */
    private Map<String, SettingRowData> mTradeDirectionMap;
    private Map<String, SettingRowData> mDefaultTradePriceMap;
    private Map<String, SettingRowData> mResetActionMap;

    protected SettingValues mValueHelper;
    private Context mContext;

    /**
     * Dimension resource ids that give every option row, and every generated option, its pixel
     * width and height.
     */
    private static final int OPTION_WIDTH_RES = AppResources.DimenRes.dimen_size_50dp;
    private static final int OPTION_HEIGHT_RES = AppResources.DimenRes.dimen_size_28dp;

    /**
     * fillItemValue reads mTradeDirectionMap, buildPriceTypeOptions reads mDefaultTradePriceMap,
     * and buildResetActionOptions reads mResetActionMap. All three are needed by
     * buildSettingGroups, so the row maps must be built before the groups.
     */
    public TradeSettingController(Context context) {
        mContext = context;
        mValueHelper = new SettingValues(context);
        mTradeSettingData = this.loadTradeSettingData();
        SettingsConfig settings = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        mTradeDirectionMap = buildTradeDirectionMap(settings, mTradeSettingData);
        mDefaultTradePriceMap = buildDefaultTradePriceMap(settings);
        mResetActionMap = buildResetActionMap(settings);
        mSettingGroupList = buildSettingGroups(mTradeSettingData, settings);
        applyTradeSettingValues(mTradeSettingData);
    }

    /**
     * The group list and mItemMap are rebuilt from scratch, so row items handed out earlier are no
     * longer reachable through setItemValue. The direction, price and reset-action row maps are
     * not rebuilt.
     */
    public void updateTradeSettingData(TradeSettingData data) {
        mTradeSettingData = data;
        SettingsConfig settings = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        mSettingGroupList = buildSettingGroups(mTradeSettingData, settings);
        applyTradeSettingValues(mTradeSettingData);
    }

    public List<SettingGroup> getSettingGroupList() {
        return mSettingGroupList;
    }

    public TradeSettingData getTradeSettingData() {
        return mTradeSettingData;
    }

    /**
     * Finds the row by an exact, case-sensitive tag match in mItemMap. Gives false without
     * changing anything when no displayed row has that tag, for example one hidden by
     * configuration or isItemEnabled.
     */
    public boolean setItemValue(String tag, String value) {
        SettingValueItem item = getItem(tag);
        if (item != null) {
            item.setSettingValue(value);
            return true;
        }
        return false;
    }

    /**
     * Keeps a configured direction option only if it is visible and its value, converted through
     * ReverseMode.fromValue, is one of the modes the settings data allows. When data or its list
     * is null, every option is skipped and the map is empty.
     */
    private Map<String, SettingRowData> buildTradeDirectionMap(SettingsConfig settings, TradeSettingData data) {
        Map<String, SettingRowData> map = new LinkedHashMap<>();
        for (OptionItem item : settings.getTradeBSDirectItems()) {
            if (!item.visible) {
                continue;
            }
            List<ReverseMode> modeSet = data != null ? data.mBSDirectList : null;

            if (modeSet == null || !modeSet.contains(ReverseMode.fromValue(item.value))) {
                continue;
            }
            SettingRowData row = new SettingRowData();
            row.id = item.id;
            row.name = item.name;
            row.value = item.value;
            row.width = mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
            row.height = mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
            // The LinkedHashMap keeps configuration order. A repeated value replaces the earlier
            // row but keeps the first position.
            map.put(row.value, row);
        }
        return map;
    }

    /**
     * Only visible price options are kept. Keys are the configured value strings, which
     * buildPriceTypeOptions later looks up by QuoteField name.
     */
    private Map<String, SettingRowData> buildDefaultTradePriceMap(SettingsConfig settings) {
        Map<String, SettingRowData> map = new LinkedHashMap<>();
        for (OptionEntry item : settings.getTradePTItems()) {
            if (!item.visible) {
                continue;
            }
            SettingRowData row = new SettingRowData();
            row.id = item.id;
            row.name = item.name;
            row.value = item.value;
            row.width = mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
            row.height = mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
            map.put(row.value, row);
        }
        return map;
    }

    /**
     * Unlike the other two maps, no visibility filter is applied; every configured reset action
     * becomes a row keyed by its value.
     */
    private Map<String, SettingRowData> buildResetActionMap(SettingsConfig settings) {
        Map<String, SettingRowData> map = new LinkedHashMap<>();
        for (NameValueItem item : settings.getResetActionItems()) {
            SettingRowData row = new SettingRowData();
            row.id = item.id;
            row.name = item.name;
            row.value = item.value;
            row.width = mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
            row.height = mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
            map.put(row.value, row);
        }
        return map;
    }

    /**
     * A section is copied without its items, and only the entries that pass isItemEnabled are
     * copied into it. The group therefore describes only what is shown. Sections whose entries
     * were all filtered out are dropped from the result.
     */
    private List<SettingGroup> buildSettingGroups(TradeSettingData data, SettingsConfig settings) {
        mItemMap.clear();

        List<SettingGroup> groups = new ArrayList<>();
        for (SettingSection section : settings.getTradeSettingItemGroups()) {
            if (!section.visible) {
                continue;
            }
            SettingSection filteredSection = section.copyWithoutItems();

            SettingListGroup group = new SettingListGroup(filteredSection);
            for (SettingEntry item : section.items) {
                if (!isItemEnabled(item)) {
                    continue;
                }
                SettingEntry filteredItem = item.copy();
                filteredSection.items.add(filteredItem);
                SettingValueItem valueItem = createItem(data, filteredItem);
                group.addItem(valueItem);

                // Keyed by the entry's own tag string. getItem needs an exact match of that
                // string, while fillItemValue compares tags ignoring case.
                mItemMap.put(item.tag, valueItem);
            }

            if (!group.getSettingItems().isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * @return is Item Display
     */
    protected boolean isItemEnabled(SettingEntry item) {
        if (!item.visible) {
            return false;
        }
        // Three tags depend on runtime state in addition to visibility. The overseas-future
        // confirm row and the overseas-future maximum volume row show only when
        // TradeUtil.isFeatureDisabled() is true. The stock condition row shows only when
        // TradeUtil.hasTradeableHolding() is true.
        if (item.tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_OVERSEA_FUTURE_TRADE_CONFIRM))) {
            return TradeUtil.isFeatureDisabled();
        }
        if (item.tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_TRADE_STOCK_CONDITION))) {
            return TradeUtil.hasTradeableHolding();
        }
        if (item.tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_MAX_OVERSEA_FUTURE_VOLUME))) {
            return TradeUtil.isFeatureDisabled();
        }
        return true;
    }

    private SettingValueItem createItem(TradeSettingData data, SettingEntry item) {
        SettingValueItem value = new SettingValueItem(item);
        fillItemValue(item.tag, data, item, value);
        return value;
    }

    /**
     * Chooses the option source by comparing the tag, ignoring case, with resource text, and the
     * first matching branch wins. Tags that match no branch, such as the volume fields, get no
     * option map. With null data, no row gets options.
     */
    protected void fillItemValue(String tag, TradeSettingData data, SettingEntry item, SettingValueItem value) {
        if (data == null) {
            return;
        }
        if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_STOCK_TRADE_CONFIRM))
                || tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_FUTURE_TRADE_CONFIRM))
                || tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_OPTION_TRADE_CONFIRM))
                || tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_OVERSEA_FUTURE_TRADE_CONFIRM))) {
            // The four product confirm switches share one enable/disable option map from the value
            // helper.
            value.setOptionMap(mValueHelper.getEnableDisableValueMap());

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_BUY_SELL_DIRECTION))) {
            value.setOptionMap(mTradeDirectionMap);

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_DEFAULT_TRADE_STOCK_TYPE))) {
            value.setOptionMap(buildDefaultTypeOptions(data, item));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_TRADE_STOCK_ORDER_TYPE))) {
            value.setOptionMap(buildOrderTypeOptions(data, item));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_TRADE_STOCK_CONDITION))) {
            value.setOptionMap(buildConditionOptions(data.mDefaultStockCondList, item));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_TRADE_FUTURE_CONDITION))) {
            value.setOptionMap(buildConditionOptions(data.mDefaultFutureCondList, item));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_TRADE_OPTION_CONDITION))) {
            value.setOptionMap(buildConditionOptions(data.mDefaultOptionCondList, item));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_BUY_PRICE_TYPE))) {
            value.setOptionMap(buildPriceTypeOptions(data.mTradePriceType_BList));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_SELL_PRICE_TYPE))) {
            value.setOptionMap(buildPriceTypeOptions(data.mTradePriceType_SList));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_SYMBOL))) {
            // Each reset-action row passes the same event and key string to both calls. Its
            // selectable options and its disabled option keys therefore come from the first and
            // second halves of the same pair.
            value.setOptionMap(buildResetActionOptions(data, EventType.SEND_ORDER, "0"));
            value.setDisableOptionKeySet(getResetActionValues(data, EventType.SEND_ORDER, "0"));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_QTY))) {
            value.setOptionMap(buildResetActionOptions(data, EventType.SEND_ORDER, "1"));
            value.setDisableOptionKeySet(getResetActionValues(data, EventType.SEND_ORDER, "1"));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_PRICE))) {
            value.setOptionMap(buildResetActionOptions(data, EventType.SEND_ORDER, "2"));
            value.setDisableOptionKeySet(getResetActionValues(data, EventType.SEND_ORDER, "2"));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_QTY))) {
            value.setOptionMap(buildResetActionOptions(data, EventType.CHANGE_PRODUCT, "1"));
            value.setDisableOptionKeySet(getResetActionValues(data, EventType.CHANGE_PRODUCT, "1"));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_PRICE))) {
            value.setOptionMap(buildResetActionOptions(data, EventType.CHANGE_PRODUCT, "2"));
            value.setDisableOptionKeySet(getResetActionValues(data, EventType.CHANGE_PRODUCT, "2"));

        } else if (tag.equalsIgnoreCase(getText(TradeSettingTags.TAG_MAX_ORDER_QTY_SWITCH))) {
            value.setOptionMap(mValueHelper.getEnableDisableValueMap());

        }
    }

    //預設交易種類
    private Map<String, ? extends ValueOption> buildDefaultTypeOptions(TradeSettingData data, SettingEntry item) {
        Map<String, ValueOption> map = new LinkedHashMap<>();
        if (item == null || item.valueList == null || item.valueList.isEmpty()) {
            return map;
        }
        for (final OddLotMode mode : data.mDefaultTradeStockTTList) {
            if (!item.valueList.contains(String.valueOf(mode.getValue()))) {
                continue;
            }

            // The label is resolved through the value helper each time it is read. The minimum and
            // maximum values return the option width and height dimensions in pixels.
            map.put(mode.getValue(), new NumberedValueOption() {
                @Override
                public String getLabel() {
                    return mValueHelper.getTradeStockTypeText(mContext, mode);
                }

                @Override
                public String getValue() {
                    return mode.getValue();
                }

                @Override
                public int getMinValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
                }

                @Override
                public int getMaxValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
                }

            });
        }
        return map;
    }

    //預設委託類別
    private Map<String, ? extends ValueOption> buildOrderTypeOptions(TradeSettingData data, SettingEntry item) {
        Map<String, ValueOption> map = new LinkedHashMap<>();
        if (item == null || item.valueList == null || item.valueList.isEmpty()) {
            return map;
        }
        for (final AccountType mode : data.mDefaultStockOTList) {
            if (!item.valueList.contains(String.valueOf(mode.getVersionCode()))) {
                continue;
            }
            final String valueStr = String.valueOf(mode.getVersionCode());
            map.put(String.valueOf(mode.getVersionCode()), new NumberedValueOption() {
                @Override
                public String getLabel() {
                    return mValueHelper.getOrderTypeText(mContext, mode);
                }

                @Override
                public String getValue() {
                    return valueStr;
                }

                @Override
                public int getMinValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
                }

                @Override
                public int getMaxValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
                }

            });
        }
        return map;
    }

    //預設交易條件
    private Map<String, ? extends ValueOption> buildConditionOptions(List<TimeInForce> data, SettingEntry item) {
        Map<String, ValueOption> map = new LinkedHashMap<>();
        if (item == null || item.valueList == null || item.valueList.isEmpty()) {
            return map;
        }
        for (final TimeInForce mode : data) {
            if (!item.valueList.contains(String.valueOf(mode.getVersionCode()))) {
                continue;
            }
            final String valueStr = String.valueOf(mode.getVersionCode());
            map.put(String.valueOf(mode.getVersionCode()), new NumberedValueOption() {
                @Override
                public String getLabel() {
                    return mValueHelper.getConditionText(mContext, mode);
                }

                @Override
                public String getValue() {
                    return valueStr;
                }

                @Override
                public int getMinValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_WIDTH_RES);
                }

                @Override
                public int getMaxValue() {
                    return mContext.getResources().getDimensionPixelSize(OPTION_HEIGHT_RES);
                }

            });
        }
        return map;
    }

    //買賣別預設交易價格
    private Map<String, ? extends ValueOption> buildPriceTypeOptions(List<QuoteField> data) {
        Map<String, ValueOption> map = new LinkedHashMap<>();
        for (QuoteField field : data) {
            SettingRowData row = mDefaultTradePriceMap.get(field.getName());
            if (row == null) {
                continue;
            }
            map.put(row.getValue(), row);
        }
        return map;
    }

    //委託成功後的動作
    private Map<String, ? extends ValueOption> buildResetActionOptions(TradeSettingData data, EventType event, String orderType) {
        Pair2<String[], String[]> pair = getOrderActionResetAction(data, event, orderType);
        if (pair == null || pair.first == null) {
            return null;
        }
        Map<String, ValueOption> map = new LinkedHashMap<>();
        for (String type : pair.first) {
            SettingRowData row = mResetActionMap.get(type);
            if (row != null) {
                map.put(type, row);
            }
        }
        return map;
    }

    //委託成功後的動作，不可選擇的選項
    private Set<String> getResetActionValues(TradeSettingData data, EventType event, String orderType) {
        Pair2<String[], String[]> pair = getOrderActionResetAction(data, event, orderType);
        if (pair == null || pair.second == null) {
            return null;
        }
        return new HashSet<String>(Arrays.asList(pair.second));
    }

    //委託成功後的動作列表
    private Pair2<String[], String[]> getOrderActionResetAction(TradeSettingData data, EventType event, String orderType) {
        Map<EventType, Map<String, Pair2<String[], String[]>>> eventMap = data.mOrderActionResetActionListMap;
        if (eventMap == null) {
            return null;
        }
        Map<String, Pair2<String[], String[]>> orderActionMap = eventMap.get(event);
        if (orderActionMap == null || orderActionMap.isEmpty()) {
            return null;
        }
        return orderActionMap.get(orderType);
    }

    /**
     * Load trade setting data
     */
    protected TradeSettingData loadTradeSettingData() {
        // Works on copy() of whatever the helper holds, not on the instance it returns. A null
        // result from the helper stays null, and later steps that check for null then leave rows
        // without options or values.
        TradeSettingData data = getTradeSettingRepository().getTradeSettingData();
        data = data != null ? data.copy() : null;
        return data;
    }

    /**
     * Protected so subclasses can supply settings from another source; loadTradeSettingData goes
     * through it.
     */
    protected TradeSettingHelper getTradeSettingRepository() {
        return TradeSettingHelper.getInstance();
    }

    /**
     * Every tag comparison and mItemMap lookup in this class uses the resource text from here, so
     * the tags in the configuration must match these strings.
     */
    public String getText(int resId) {
        return mContext.getString(resId);
    }

    /**
     * get setting item
     */
    protected SettingValueItem getItem(String tag) {
        return mItemMap.get(tag);
    }

    /**
     * Each block acts only when the row was actually built, because hidden or filtered entries are
     * absent from mItemMap. This runs after buildSettingGroups, so the values written here land on
     * rows that already carry their options.
     */
    protected void applyTradeSettingValues(TradeSettingData data) {
        if (data == null) {
            return;
        }
        //交易確認
        SettingValueItem stockConfirm = getItem(getText(TradeSettingTags.TAG_STOCK_TRADE_CONFIRM));
        if (stockConfirm != null) {
            setConfirmValue(ProductType.Stock, data, stockConfirm);
        }
        SettingValueItem futureConfirm = getItem(getText(TradeSettingTags.TAG_FUTURE_TRADE_CONFIRM));
        if (futureConfirm != null) {
            setConfirmValue(ProductType.Future, data, futureConfirm);
        }
        SettingValueItem optionConfirm = getItem(getText(TradeSettingTags.TAG_OPTION_TRADE_CONFIRM));
        if (optionConfirm != null) {
            setConfirmValue(ProductType.Option, data, optionConfirm);
        }
        SettingValueItem oseaFutureConfirm = getItem(getText(TradeSettingTags.TAG_OVERSEA_FUTURE_TRADE_CONFIRM));
        if (oseaFutureConfirm != null) {
            setConfirmValue(ProductType.OverseaFuture, data, oseaFutureConfirm);
        }

        //買賣互換設定
        SettingValueItem bsDirecttion = getItem(getText(TradeSettingTags.TAG_BUY_SELL_DIRECTION));
        if (bsDirecttion != null) {
            setBuySellDirectionValue(data, bsDirecttion);
        }

        //預設交易種類
        SettingValueItem stockType = getItem(getText(TradeSettingTags.TAG_DEFAULT_TRADE_STOCK_TYPE));
        if (stockType != null) {
            setDefaultTradeStockTypeValue(data, stockType);
        }

        //預設委託類別
        SettingValueItem stockOrderType = getItem(getText(TradeSettingTags.TAG_TRADE_STOCK_ORDER_TYPE));
        if (stockOrderType != null) {
            setOrderTypeValue(data, stockOrderType);
        }

        //預設交易條件
        SettingValueItem stockCond = getItem(getText(TradeSettingTags.TAG_TRADE_STOCK_CONDITION));
        if (stockCond != null) {
            // Every condition row passes its current value together with the list it must belong
            // to. A value outside that list leaves the row's value untouched.
            setConditionValue(data.mDefaultStockCond, data.mDefaultStockCondList, stockCond);
        }
        SettingValueItem futureCond = getItem(getText(TradeSettingTags.TAG_TRADE_FUTURE_CONDITION));
        if (futureCond != null) {
            setConditionValue(data.mDefaultFutureCond, data.mDefaultFutureCondList, futureCond);
        }
        SettingValueItem optCond = getItem(getText(TradeSettingTags.TAG_TRADE_OPTION_CONDITION));
        if (optCond != null) {
            setConditionValue(data.mDefaultOptionCond, data.mDefaultOptionCondList, optCond);
        }

        //買賣別預設交易價格
        SettingValueItem bPriceType = getItem(getText(TradeSettingTags.TAG_BUY_PRICE_TYPE));
        if (bPriceType != null) {
            setPriceTypeValue(data.mTradePriceType_B, data.mTradePriceType_BList, bPriceType);
        }
        SettingValueItem sPriceType = getItem(getText(TradeSettingTags.TAG_SELL_PRICE_TYPE));
        if (sPriceType != null) {
            setPriceTypeValue(data.mTradePriceType_S, data.mTradePriceType_SList, sPriceType);
        }

        //預設交易量
        SettingValueItem stkQty = getItem(getText(TradeSettingTags.TAG_STOCK_VOLUME));
        if (stkQty != null) {
            // Quantity rows are written as plain decimal strings without range checks; they have
            // no option map in fillItemValue.
            setIntValue(data.mDefaultSTKQty, stkQty);
        }
        SettingValueItem oddQty = getItem(getText(TradeSettingTags.TAG_STOCK_ODD_VOLUME));
        if (oddQty != null) {
            setIntValue(data.mDefaultSTKOddQty, oddQty);
        }
        SettingValueItem futQty = getItem(getText(TradeSettingTags.TAG_FUTURE_VOLUME));
        if (futQty != null) {
            setIntValue(data.mDefaultFUTQty, futQty);
        }
        SettingValueItem optQty = getItem(getText(TradeSettingTags.TAG_OPTION_VOLUME));
        if (optQty != null) {
            setIntValue(data.mDefaultOPTQty, optQty);
        }

        //委託成功後的動作
        SettingValueItem sendOrderStockName = getItem(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_SYMBOL));
        if (sendOrderStockName != null) {
            // The current clear mode is read from mOrderActionResetActionMap, a map kept apart
            // from the list map that supplied this row's options and disabled keys.
            setOrderActionValue(data, EventType.SEND_ORDER, TradeFieldId.FIELD_ID_SYMBOL_NAME, sendOrderStockName);
        }

        SettingValueItem sendOrderQty = getItem(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_QTY));
        if (sendOrderQty != null) {
            setOrderActionValue(data, EventType.SEND_ORDER, TradeFieldId.FIELD_ID_QTY, sendOrderQty);
        }

        SettingValueItem sendOrderPrice = getItem(getText(TradeSettingTags.TAG_AFTER_SEND_ORDER_PRICE));
        if (sendOrderPrice != null) {
            setOrderActionValue(data, EventType.SEND_ORDER, TradeFieldId.FIELD_ID_PRICE, sendOrderPrice);
        }

        //切換商品後的動作
        SettingValueItem changeProductQty = getItem(getText(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_QTY));
        if (changeProductQty != null) {
            setOrderActionValue(data, EventType.CHANGE_PRODUCT, TradeFieldId.FIELD_ID_QTY, changeProductQty);
        }
        SettingValueItem changeProductPrice = getItem(getText(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_PRICE));
        if (changeProductPrice != null) {
            setOrderActionValue(data, EventType.CHANGE_PRODUCT, TradeFieldId.FIELD_ID_PRICE, changeProductPrice);
        }

        //最大委託量
        SettingValueItem maxQtySwitch = getItem(getText(TradeSettingTags.TAG_MAX_ORDER_QTY_SWITCH));
        if (maxQtySwitch != null) {
            // The value helper turns the boolean into the string used by the enable/disable option
            // map that fillItemValue attached to this row.
            maxQtySwitch.setSettingValue(mValueHelper.toValueString(data.mMaxQtyEnable));
        }
        SettingValueItem maxStkQty = getItem(getText(TradeSettingTags.TAG_MAX_STOCK_VOLUME));
        if (maxStkQty != null) {
            setIntValue(data.mMaxSTKQty, maxStkQty);
        }

        SettingValueItem maxStkOddQty = getItem(getText(TradeSettingTags.TAG_MAX_STOCK_ODD_VOLUME));
        if (maxStkOddQty != null) {
            setIntValue(data.mMaxSTKOddQty, maxStkOddQty);
        }

        SettingValueItem maxFutQty = getItem(getText(TradeSettingTags.TAG_MAX_FUTURE_VOLUME));
        if (maxFutQty != null) {
            setIntValue(data.mMaxFUTQty, maxFutQty);
        }
        SettingValueItem maxOptQty = getItem(getText(TradeSettingTags.TAG_MAX_OPTION_VOLUME));
        if (maxOptQty != null) {
            setIntValue(data.mMaxOPTQty, maxOptQty);
        }

        SettingValueItem maxOseaFutQty = getItem(getText(TradeSettingTags.TAG_MAX_OVERSEA_FUTURE_VOLUME));
        if (maxOseaFutQty != null) {
            setIntValue(data.mMaxOverseaFUTQty, maxOseaFutQty);
        }
    }

    /**
     * A product missing from confirmMap leaves the row's value as it was. Otherwise true becomes
     * "1" and false becomes "0".
     */
    private void setConfirmValue(ProductType type, TradeSettingData data, SettingValueItem item) {
        Boolean isConfirm = data.confirmMap.get(type);
        if (isConfirm != null) {
            item.setSettingValue(isConfirm ? "1" : "0");
        }
    }

    /**
     * The current direction is written only when it is one of the allowed modes, the same list
     * that buildTradeDirectionMap filtered its options against.
     */
    private void setBuySellDirectionValue(TradeSettingData data, SettingValueItem item) {
        List<ReverseMode> list = data.mBSDirectList;
        ReverseMode value = data.mBSDirect;
        if (value != null && list != null && list.contains(value)) {
            item.setSettingValue(value.getValue());
        }
    }

    /**
     * Requires the mode to be in the data's list and in the entry's valueList, the same two
     * filters buildDefaultTypeOptions applies. The selected value therefore always has a matching
     * option.
     */
    private void setDefaultTradeStockTypeValue(TradeSettingData data, SettingValueItem item) {
        OddLotMode value = data.mDefaultTradeStockTT;
        List<OddLotMode> list = data.mDefaultTradeStockTTList;
        if (value != null && list != null && list.contains(value)) {
            SettingEntry itemData = item.getData();
            if (itemData.valueList != null && itemData.valueList.contains(value.getValue())) {
                item.setSettingValue(value.getValue());
            }
        }
    }

    /**
     * Same double check as the stock type, using the version code string. For example, code 3 is
     * written as "3" only if both the list and valueList allow it.
     */
    private void setOrderTypeValue(TradeSettingData data, SettingValueItem item) {
        AccountType value = data.mDefaultStockOT;
        List<AccountType> list = data.mDefaultStockOTList;
        if (value != null && list != null && list.contains(value)) {
            SettingEntry itemData = item.getData();
            if (itemData.valueList != null && itemData.valueList.contains(String.valueOf(value.getVersionCode()))) {
                item.setSettingValue(String.valueOf(value.getVersionCode()));
            }
        }
    }

    /**
     * Shared by stock, future and option conditions. The value must be in its list, and its
     * version code string must be in the entry's valueList.
     */
    private void setConditionValue(TimeInForce value, List<TimeInForce> list, SettingValueItem item) {
        if (value != null && list != null && list.contains(value)) {
            SettingEntry itemData = item.getData();
            if (itemData.valueList != null && itemData.valueList.contains(String.valueOf(value.getVersionCode()))) {
                item.setSettingValue(String.valueOf(value.getVersionCode()));
            }
        }
    }

    /**
     * Writes the field name, which is the key format buildPriceTypeOptions used, so the selection
     * matches an option key. This holds only when the name has a visible row in
     * mDefaultTradePriceMap.
     */
    private void setPriceTypeValue(QuoteField value, List<QuoteField> list, SettingValueItem item) {
        if (value != null && list != null && list.contains(value)) {
            item.setSettingValue(value.getName());
        }
    }

    /**
     * Protected so subclasses can change how quantities are shown; for example, 1000 is written as
     * "1000".
     */
    protected void setIntValue(int value, SettingValueItem item) {
        item.setSettingValue(String.valueOf(value));
    }

    /**
     * A missing event or field entry leaves the row's value unchanged. Otherwise the clear mode's
     * value string becomes the selection.
     */
    private void setOrderActionValue(TradeSettingData data, EventType event, TradeFieldId fieldId, SettingValueItem item) {
        ClearMode action = findOrderAction(data, event, fieldId);
        if (action != null) {
            item.setSettingValue(action.getValue());
        }
    }

    /**
     * Walks event, then field id, in the data's nested map and gives null at the first missing
     * level.
     */
    private ClearMode findOrderAction(TradeSettingData data, EventType event, TradeFieldId fieldId) {
        Map<EventType, Map<TradeFieldId, ClearMode>> events = data.mOrderActionResetActionMap;
        if (events == null) {
            return null;
        }
        Map<TradeFieldId, ClearMode> map = events.get(event);
        if (map == null) {
            return null;
        }
        return map.get(fieldId);
    }
}
