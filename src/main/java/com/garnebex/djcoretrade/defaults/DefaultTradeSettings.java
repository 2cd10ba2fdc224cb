/*
 * Builds default trade settings for a broker from the broker configuration set through
 * setBrokerConfig, and falls back to built-in values wherever a broker has no section or a section
 * cannot be parsed. fillTradeDefaultSetting is the main entry: it checks the broker id, then calls
 * the per-topic getters for confirm flags, buy/sell direction, odd-lot mode, account types,
 * time-in-force, price types, volumes and reset rules, and copies each result into a
 * TradeSettingData. Account-type and time-in-force results are cached in two static maps keyed by
 * broker id and product type, so each is computed once per key. The other getters recompute on
 * every call. The broker config is static shared state and must be set before any lookup with a
 * valid or non-empty broker id, because the getters dereference it directly.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.OddLotMode;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeLimit;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for trade default settings
 */
public class DefaultTradeSettings {
    private static final Logger logger = LoggerFactory.getLogger(DefaultTradeSettings.class);

    /**
     * Shared by every getter below; it stays null until setBrokerConfig runs, and the getters call
     * mBrokerConfig.brokers.findBroker without a null check.
     */
    private static BrokerConfiguration mBrokerConfig = null;

    /**
     * Set broker config.
     */
    public static void setBrokerConfig(BrokerConfiguration config) {
        // Replacing the config does not clear the two caches below, so keys that were already
        // computed keep the results built from the previous config.
        mBrokerConfig = config;
    }

    /**
     * Cache for getDefaultTradeOTItem, keyed by broker id, "_" and the product type's string form;
     * entries are only added, never removed.
     */
    private static Map<String, DefaultTradeOTItem> mDefaultTradeOTItemMap = new HashMap<>();

    /**
     * Cache for getDefaultTradeConditionItem, using the same key scheme as the map above; entries
     * are only added, never removed.
     */
    private static Map<String, DefaultTradeConditionItem> mDefaultTradeConditionItemMap = new HashMap<>();

    /**
     * Get default order action reset action map.
     *
     * @return the map
     */
    public static Map<String, Map<EventType, Map<String, Pair2<String[], String[]>>>> getOrderActionResetActionListMap() {
        // Outer key is the broker tsid (plus TradeDefaults.INVALID_BROKER), middle key is the
        // event type, inner key is the item id, and the value pairs the item's list entries with
        // its disable entries. The whole map is rebuilt on every call; nothing is cached.
        Map<String, Map<EventType, Map<String, Pair2<String[], String[]>>>> resultMap = new HashMap<>();

        // default action map
        putFallbackOrderActions(TradeDefaults.INVALID_BROKER, resultMap);

        // Each broker gets exactly one entry: its own reset items if it has the section, otherwise
        // a copy of the fallback actions under its tsid.
        for (Broker broker : TradeDefaults.getBrokerList()) {
            if (broker.tradeDefaultSetting.defaultOrderActionForReset != null) {
                Map<EventType, Map<String, Pair2<String[], String[]>>> actionMap = new HashMap<>();

                List<TradeDefaultSetting.OrderActionForReset.OrderActionResetItem> itemList = broker.tradeDefaultSetting.defaultOrderActionForReset.itemList;

                // First pass: create an empty inner map for each recognised event type, so the
                // second pass can look it up. An orderAction that EventType.fromValue does not
                // recognise gets no map, and its items are skipped later.
                for (TradeDefaultSetting.OrderActionForReset.OrderActionResetItem item : itemList) {
                    HashMap<String, Pair2<String[], String[]>> pair2Map = new HashMap<>();

                    // When two items share an orderAction, the later one replaces the inner map
                    // with a fresh empty one; this is harmless because filling only happens in the
                    // second pass.
                    EventType type = EventType.fromValue(item.orderAction);

                    if (type != null) {

                        actionMap.put(type, pair2Map);
                    }
                }

                // Second pass: fill the inner maps. A repeated orderItem under the same event
                // overwrites the earlier pair.
                for (TradeDefaultSetting.OrderActionForReset.OrderActionResetItem item : itemList) {
                    if (item != null && EventType.fromValue(item.orderAction) != null) {
                        Map<String, Pair2<String[], String[]>> pair2Map =
                                actionMap.get(EventType.fromValue(item.orderAction));
                        // A null list becomes a one-element array holding an empty string rather
                        // than an empty array. For example, list "0,2" splits to {"0","2"}, and
                        // null gives {""}. The disable field below follows the same rule.
                        String[] list = {};
                        if (item.list != null) {
                            list = item.list.split(",");
                        } else {
                            String[] l = {""};
                            list = l;
                        }

                        String[] disable = {};
                        if (item.disable != null) {
                            disable = item.disable.split(",");
                        } else {
                            String[] d = {""};
                            disable = d;
                        }

                        Pair2<String[], String[]> pair2 = new Pair2<>(list, disable);
                        pair2Map.put(item.orderItem, pair2);
                    }
                }

                // Stored under the broker's tsid, which is the key fillTradeDefaultSetting later
                // uses to pick this broker's entry.
                resultMap.put(broker.tsid, actionMap);
            } else {
                // The broker has no reset section, so it receives the same built-in actions as the
                // INVALID_BROKER key.
                putFallbackOrderActions(broker.tsid, resultMap);
            }

        }

        return resultMap;
    }

    /**
     * Puts a fixed action map under fallbackKey. Every pair's list is {"0","1","2"}. Only
     * SEND_ORDER item "0" has a non-empty disable ({"1"}); every other disable is {""}.
     */
    private static void putFallbackOrderActions(String fallbackKey, Map<String, Map<EventType,
            Map<String, Pair2<String[], String[]>>>> resultMap) {
        Map<EventType, Map<String, Pair2<String[], String[]>>> actionMap = new HashMap<>();

        Map<String, Pair2<String[], String[]>> pair2Map = new HashMap<>();
        // SEND_ORDER covers items "0", "1" and "2".
        String[] list = {"0", "1", "2"};
        String[] disable = {"1"};
        pair2Map.put("0", new Pair2<String[], String[]>(list, disable));
        String[] list1 = {"0", "1", "2"};
        String[] disable1 = {""};
        pair2Map.put("1", new Pair2<String[], String[]>(list1, disable1));
        String[] list2 = {"0", "1", "2"};
        String[] disable2 = {""};
        pair2Map.put("2", new Pair2<String[], String[]>(list2, disable2));
        actionMap.put(EventType.SEND_ORDER, pair2Map);

        // CHANGE_PRODUCT covers only items "1" and "2"; there is no "0" entry here.
        Map<String, Pair2<String[], String[]>> pair2Map1 = new HashMap<>();
        String[] list3 = {"0", "1", "2"};
        String[] disable3 = {""};
        pair2Map1.put("1", new Pair2<String[], String[]>(list3, disable3));
        String[] list4 = {"0", "1", "2"};
        String[] disable4 = {""};
        pair2Map1.put("2", new Pair2<String[], String[]>(list4, disable4));
        actionMap.put(EventType.CHANGE_PRODUCT, pair2Map1);

        // ON_CLEAR covers items "0", "1" and "2", none with anything disabled.
        Map<String, Pair2<String[], String[]>> pair2Map3 = new HashMap<>();
        String[] list7 = {"0", "1", "2"};
        String[] disable7 = {""};
        pair2Map3.put("0", new Pair2<String[], String[]>(list7, disable7));
        String[] list8 = {"0", "1", "2"};
        String[] disable8 = {""};
        pair2Map3.put("1", new Pair2<String[], String[]>(list8, disable8));
        String[] list9 = {"0", "1", "2"};
        String[] disable9 = {""};
        pair2Map3.put("2", new Pair2<String[], String[]>(list9, disable9));
        actionMap.put(EventType.ON_CLEAR, pair2Map3);

        // Overwrites any entry already stored under this key.
        resultMap.put(fallbackKey, actionMap);
    }

    /**
     * Get DefaultTradeOTItem data for given broker
     */
    public static DefaultTradeOTItem getDefaultTradeOTItem(String brokerId, ProductType tradeType) {

        // Null and empty ids are folded together, so both share one cache key and both skip the
        // broker lookup.
        if (DjHelper.isNullOrEmpty(brokerId)) {
            brokerId = "";
        }

        // For example, broker "A1" and Stock give key "A1_" followed by Stock's string form, while
        // a null id gives "_" followed by it.
        String key = brokerId + "_" + tradeType;
        DefaultTradeOTItem resultItem = mDefaultTradeOTItemMap.get(key);
        if (resultItem == null) {
            resultItem = new DefaultTradeOTItem();

            Broker broker = null;

            // With an empty id the broker stays null, and only the product-type defaults are used.
            if (!DjHelper.isNullOrEmpty(brokerId)) {
                broker = mBrokerConfig.brokers.findBroker(brokerId);
            }

            // The default account type is the first entry in the product type's list, or
            // AccountType.None when that list is empty.
            List<AccountType> ots = TradeDefaults.getOTTypesForTradeType(tradeType);
            AccountType ot;
            if (ots.size() > 0) {
                ot = ots.get(0);
            } else ot = AccountType.None;

            // Stays true unless a matching broker item sets enable to something other than "1".
            boolean enable = true;

            // Only the first item whose tradeType equals tradeType.getVersionCode() is used,
            // because of the break below. If the broker has this section but no item matches, the
            // cached item keeps the product-type defaults.
            if (broker != null && broker.tradeDefaultSetting.defaultTradeOT != null) {
                // Prefills with the product-type defaults, so these values remain when no
                // configured item matches.
                resultItem.tradeType = tradeType;
                resultItem.list = ots;
                resultItem.ot = ot;
                resultItem.enable = enable;
                for (TradeDefaultSetting.TradeOTSetting.TradeOTItem item :
                        broker.tradeDefaultSetting.defaultTradeOT.itemList) {
                    if (item != null && item.tradeType == tradeType.getVersionCode()) {
                        if (item.list != null) {

                            // The list from TradeDefaults is cleared in place and refilled; the
                            // same list object becomes resultItem.list.
                            ots.clear();

                            String[] ots_string = item.list.split(",");

                            logger.debug("key={}, getDefaultTradeOTItem, ots={}", key, ots_string);

                            // Stock entries are decoded against the STK_CASH version code, and
                            // futures/options entries against FUTOPT. For any other product type
                            // nothing is added, so ots stays empty.
                            for (String ot_string : ots_string) {
                                if (tradeType == ProductType.Stock) {
                                    ots.add(AccountType.fromCodeString(AccountType.STK_CASH.getVersionCode(), ot_string));
                                } else if (tradeType == ProductType.Future || tradeType == ProductType.FutureM
                                        || tradeType == ProductType.Option || tradeType == ProductType.OptionM) {
                                    ots.add(AccountType.fromCodeString(AccountType.FUTOPT.getVersionCode(), ot_string));
                                }
                            }
                        }

                        if (item.enable != null) {
                            // Case-insensitive comparison: "1" enables, and any other non-null
                            // text such as "0" or "" disables.
                            enable = "1".compareToIgnoreCase(item.enable) == 0;
                        }

                        // A numeric ot is decoded by product type as above. A missing or
                        // non-numeric ot falls back to the first parsed entry. For example, list
                        // "2,1" with ot null gives ot from "2".
                        if (item.ot != null && TradeUtil.isNumeric(item.ot)) {
                            if (tradeType == ProductType.Stock) {
                                ot = AccountType.fromCodeString(AccountType.STK_CASH.getVersionCode(), item.ot);
                            } else if (tradeType == ProductType.Future || tradeType == ProductType.FutureM
                                    || tradeType == ProductType.Option || tradeType == ProductType.OptionM) {
                                ot = AccountType.fromCodeString(AccountType.FUTOPT.getVersionCode(), item.ot);
                            }
                        } else {
                            if (ots.size() > 0) {
                                ot = ots.get(0);
                            } else ot = AccountType.None;
                        }


                        // The stored tradeType is decoded from the item's own code rather than
                        // copied from the argument.
                        resultItem.tradeType = ProductType.fromValue(item.tradeType);
                        resultItem.list = ots;
                        resultItem.ot = ot;
                        resultItem.enable = enable;

                        break;
                    }
                }
            } else {
                resultItem.tradeType = tradeType;
                resultItem.list = ots;
                resultItem.ot = ot;
                resultItem.enable = enable;
            }

            // Stored even when no broker data was used, so later calls with this key skip the
            // lookup entirely.
            mDefaultTradeOTItemMap.put(key, resultItem);
        }

        return resultItem;
    }

    public static DefaultTradeConditionItem getDefaultTradeConditionItem(String brokerId, ProductType tradeType) {

        if (DjHelper.isNullOrEmpty(brokerId)) {
            brokerId = "";
        }

        // Same key scheme and null/empty folding as getDefaultTradeOTItem, but looked up in a
        // separate cache.
        String key = brokerId + "_" + tradeType;
        DefaultTradeConditionItem resultItem = mDefaultTradeConditionItemMap.get(key);
        if (resultItem == null) {
            resultItem = new DefaultTradeConditionItem();

            Broker broker = null;

            if (!DjHelper.isNullOrEmpty(brokerId)) {
                broker = mBrokerConfig.brokers.findBroker(brokerId);
            }

            // Cleared and refilled in place when a matching item has a list; otherwise returned as
            // the result list.
            List<TimeInForce> conds = TradeDefaults.getTradeConditionsForType(tradeType);
            // Without a matching item the default stays ROD, even when the product-type list
            // starts with a different entry.
            TimeInForce cond = TimeInForce.ROD;
            boolean enable = true;
            // Set when no broker section or no matching item exists. In either case the
            // product-type defaults are stored, so a missing item still yields a filled result.
            boolean need_default = false;

            if (broker != null && broker.tradeDefaultSetting.defaultTradeCondition != null) {

                // The loop stops at the first item whose tradeType equals the product type's
                // version code; later items with the same code are ignored.
                boolean is_find = false;
                for (TradeDefaultSetting.TradeConditionSetting.TradeConditionItem item :
                        broker.tradeDefaultSetting.defaultTradeCondition.itemList) {
                    if (item != null && item.tradeType == tradeType.getVersionCode()) {
                        is_find = true;

                        if (item.list != null) {
                            // Each comma-separated entry is decoded with TimeInForce.fromString,
                            // in the order given.
                            conds.clear();

                            String[] conds_string = item.list.split(",");

                            logger.debug("key={}, getDefaultTradeConditionItem, conds={}", key, conds_string);

                            for (String cond_string : conds_string) {
                                conds.add(TimeInForce.fromString(cond_string));
                            }
                        }

                        if (item.enable != null) {
                            // Only "1", compared ignoring case, keeps the condition enabled.
                            enable = "1".compareToIgnoreCase(item.enable) == 0;
                        }

                        // An item without cond falls back to the first parsed entry, or
                        // TimeInForce.None if the list is empty. For example, list "IOC,ROD" with
                        // no cond makes cond the decoded "IOC".
                        if (item.cond != null) {
                            cond = TimeInForce.fromString(item.cond);
                        } else {
                            if (conds.size() > 0) cond = conds.get(0);
                            else cond = TimeInForce.None;
                        }

                        resultItem.tradeType = ProductType.fromValue(item.tradeType);
                        resultItem.list = conds;
                        resultItem.cond = cond;
                        resultItem.enable = enable;

                        break;
                    }

                }
                // No item matched, so the product-type defaults are filled in below.
                if (!is_find) need_default = true;
            } else need_default = true;

            if (need_default) {
                resultItem.tradeType = tradeType;
                resultItem.list = conds;
                resultItem.cond = cond;
                resultItem.enable = enable;
            }

            // Cached whether or not a broker item matched.
            mDefaultTradeConditionItemMap.put(key, resultItem);
        }

        return resultItem;
    }

    /**
     * Every product type except None and Oversea starts as true. Broker items then override single
     * types, and types the broker omits stay true.
     */
    private static Map<ProductType, Boolean> getTradeNewConfirmMap(String brokerId) {
        Map<ProductType, Boolean> confirmMap = new HashMap<>();

        for (ProductType type : ProductType.values()) {
            if (type == ProductType.None || type == ProductType.Oversea) {
                continue;
            }
            confirmMap.put(type, true);
        }

        // An invalid broker returns the all-true map without touching mBrokerConfig.
        if (!TradeDefaults.isBrokerValid(brokerId)) {
            return confirmMap;
        }

        // isBrokerValid has passed, and the result is dereferenced without a null check.
        Broker broker = mBrokerConfig.brokers.findBroker(brokerId);

        TradeDefaultSetting.TradeNewConfirmSetting config = broker.tradeDefaultSetting.tradeNewConfirm;

        if (config != null && config.itemList != null) {
            for (TradeDefaultSetting.TradeNewConfirmSetting.TradeNewConfirmItem item : config.itemList) {
                ProductType productType = null;
                // tradeType is a numeric string; non-numeric text is logged at debug level and the
                // item is skipped, as is a code ProductType.fromValue maps to null.
                try {
                    productType = ProductType.fromValue(Integer.valueOf(item.tradeType));
                } catch (NumberFormatException e) {
                    logger.debug(e.getMessage());
                }
                if (productType != null) {
                    // Only the exact string "1" sets true.
                    confirmMap.put(productType, item.confirm.equals("1"));
                }
            }
        }

        return confirmMap;
    }

    /**
     * Returns the default buy/sell direction paired with the selectable directions. Without a
     * tradeBSDirect section this is Reverse with [Same, Reverse].
     */
    public static Pair2<ReverseMode, List<ReverseMode>> getBSDefaultTradeDirectPair(Broker broker) {
        ReverseMode reverseMode = ReverseMode.Reverse;
        List<ReverseMode> reverseModeList = new ArrayList<>();
        reverseModeList.add(ReverseMode.Same);
        reverseModeList.add(ReverseMode.Reverse);

        // Each link of the chain is null-checked, so a null broker simply yields the defaults.
        if (broker != null && broker.tradeDefaultSetting != null && broker.tradeDefaultSetting.tradeBSDirect != null) {
            try {
                reverseMode = ReverseMode.fromValue(broker.tradeDefaultSetting.tradeBSDirect.direct);

                if (broker.tradeDefaultSetting.tradeBSDirect.list != null) {
                    String[] list_string = broker.tradeDefaultSetting.tradeBSDirect.list.split(",");

                    // A configured list replaces the defaults entirely; an absent list keeps
                    // [Same, Reverse] even when direct was changed.
                    reverseModeList.clear();

                    for (String reverseModeItem : list_string) {
                        reverseModeList.add(ReverseMode.fromValue(reverseModeItem));
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the values assigned so far are returned. A failure
                // while parsing the list leaves only the entries parsed before it.
                logger.error("getBSDefaultTradePriceTypePair error, ex.msg={}", e.getMessage());
            }
        }

        return new Pair2<>(reverseMode, reverseModeList);
    }

    /**
     * Same pattern as the direction pair: default NONE with every OddLotMode value selectable,
     * overridden by the defaultTradeStockTT section.
     */
    private static Pair2<OddLotMode, List<OddLotMode>> getDefaultTradeStockPair(Broker broker) {
        OddLotMode modeLot = OddLotMode.NONE;

        List<OddLotMode> oddLotModeList = new ArrayList<>();
        // The default list holds all enum values in declaration order.
        for (OddLotMode modeLotItem : OddLotMode.values()) {
            oddLotModeList.add(modeLotItem);
        }

        if (broker != null && broker.tradeDefaultSetting != null
                && broker.tradeDefaultSetting.defaultTradeStockTT != null) {
            try {
                // defaultValue is decoded first, so if it throws, the full default list is kept.
                modeLot = OddLotMode.fromValue(broker.tradeDefaultSetting.defaultTradeStockTT.defaultValue);

                if (broker.tradeDefaultSetting.defaultTradeStockTT.list != null) {
                    String[] list_string = broker.tradeDefaultSetting.defaultTradeStockTT.list.split(",");

                    oddLotModeList.clear();

                    for (String modeLotItem : list_string) {
                        oddLotModeList.add(OddLotMode.fromValue(modeLotItem));
                    }
                }
            } catch (Exception e) {
                logger.error("getDefaultTradeStockPair error, ex.msg={}", e.getMessage());
            }
        }

        return new Pair2<>(modeLot, oddLotModeList);
    }

    /**
     * Get default price type for given broker
     */
    public static Pair2<Pair2<QuoteField, List<QuoteField>>,
            Pair2<QuoteField, List<QuoteField>>> getBSDefaultTradePriceTypePair(String brokerId) {

        // Both sides default to Price, with their own fresh list so that clearing one side cannot
        // affect the other.
        QuoteField pt_b = QuoteField.Price;
        List<QuoteField> ptList_b = getQuoteFieldsFor(OrderSide.B);

        QuoteField pt_s = QuoteField.Price;
        List<QuoteField> ptList_s = getQuoteFieldsFor(OrderSide.S);

        // An invalid broker, a missing broker or a missing defaultTradePriceType section all reach
        // the final return with these defaults.
        if (TradeDefaults.isBrokerValid(brokerId)) {
            Broker broker = mBrokerConfig.brokers.findBroker(brokerId);

            if (broker != null) {
                try {
                    TradeDefaultSetting.TradePriceTypeSetting config = broker.tradeDefaultSetting.defaultTradePriceType;
                    if (config != null) {
                        // Items are matched on tradeBSFlag. A later item for the same side
                        // overrides an earlier one, and items for neither side are ignored.
                        for (TradeDefaultSetting.TradePriceTypeSetting.TradePriceTypeItem item : config.itemList) {
                            if (item != null) {
                                // fromString is called again in the else branch for the same flag;
                                // the B and S branches are exclusive.
                                if (OrderSide.fromString(item.tradeBSFlag) == OrderSide.B) {
                                    pt_b = QuoteField.fromValue(item.priceType);

                                    // A null or empty list keeps the side's default choices but
                                    // still applies the priceType above.
                                    if (!DjHelper.isNullOrEmpty(item.list)) {
                                        String[] ptList_b_string = item.list.split(",");

                                        ptList_b.clear();
                                        for (String ptItem_b : ptList_b_string) {
                                            // Entries that QuoteField.fromValue maps to null are
                                            // dropped. For example, "1,x,3" keeps only the two
                                            // recognised values, assuming "x" is not one.
                                            QuoteField ptEnum = QuoteField.fromValue(ptItem_b);
                                            if (ptEnum != null) {
                                                ptList_b.add(ptEnum);
                                            }
                                        }
                                    }
                                } else if (OrderSide.fromString(item.tradeBSFlag) == OrderSide.S) {
                                    pt_s = QuoteField.fromValue(item.priceType);

                                    if (!DjHelper.isNullOrEmpty(item.list)) {
                                        String[] ptList_s_string = item.list.split(",");


                                        ptList_s.clear();
                                        for (String ptItem_s : ptList_s_string) {
                                            QuoteField ptEnum = QuoteField.fromValue(ptItem_s);
                                            if (ptEnum != null) {
                                                ptList_s.add(ptEnum);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Same shape as the fallback return below; it is reached only when the
                        // section exists and no exception was thrown.
                        return new Pair2<>(new Pair2<>(pt_b, ptList_b),
                                new Pair2<>(pt_s, ptList_s));
                    }
                } catch (Exception e) {
                    // On an exception the loop stops, and the final return below uses whatever
                    // each side had reached.
                    logger.error("getBSDefaultTradePriceTypePair error, ex.msg={}", e.getMessage());
                }
            }
        }

        // The outer pair's first element is the buy side and its second is the sell side;
        // fillTradeDefaultSetting reads them in that order.
        return new Pair2<>(new Pair2<>(pt_b, ptList_b),
                new Pair2<>(pt_s, ptList_s));

    }

    /**
     * Builds a new list on every call. Both sides currently get [Clear, Price, Bid, Ask], and any
     * other side gets an empty list.
     */
    private static List<QuoteField> getQuoteFieldsFor(OrderSide side) {
        List<QuoteField> ptList = new ArrayList<>();

        if (side == OrderSide.B) {
            ptList.add(QuoteField.Clear);
            ptList.add(QuoteField.Price);
            ptList.add(QuoteField.Bid);
            ptList.add(QuoteField.Ask);
        } else if (side == OrderSide.S) {
            ptList.add(QuoteField.Clear);
            ptList.add(QuoteField.Price);
            ptList.add(QuoteField.Bid);
            ptList.add(QuoteField.Ask);
        }

        return ptList;
    }

    /**
     * Get volume default TradeLimit param for given broker, tradeType, tt
     */
    public static TradeLimit getDefaultVolumeItem(String brokerId, ProductType tradeType,
                                                  com.garnebex.djcoretrade.data.order.ProductType tt) {

        // Either type being null gives null; with both present the result is never null.
        if (tradeType == null || tt == null) {
            return null;
        }

        // Stays an unfilled TradeLimit when the broker is invalid, unknown or has no volume
        // section or item list.
        TradeLimit volumeItem = new TradeLimit();
        if (TradeDefaults.isBrokerValid(brokerId)) {
            Broker broker = mBrokerConfig.brokers.findBroker(brokerId);

            if (broker != null) {
                TradeDefaultSetting.TradeVolumeSetting config = broker.tradeDefaultSetting.defaultTradeVolume;

                if (config != null && config.itemList != null) {
                    // The broker id is passed on only so the exception fallback can build its
                    // volume-map key.
                    volumeItem = getDefaultVolumeItemFromList(config.itemList, brokerId, tradeType, tt);
                }
            }
        }


        return volumeItem;
    }

    /**
     * Returns the first item matching both the product type and the order product type, with its
     * fields parsed into a TradeLimit. It returns null only when both types are null, and returns
     * an unfilled TradeLimit when nothing matches without error.
     */
    public static TradeLimit getDefaultVolumeItemFromList(
            List<TradeDefaultSetting.TradeVolumeSetting.TradeVolumeItem> volumeItemList,
            String brokerId, ProductType tradeType, com.garnebex.djcoretrade.data.order.ProductType tt) {

        if (tradeType == null && tt == null) {
            return null;
        }

        TradeLimit volumeItem = new TradeLimit();

        try {
            // A null list throws here and goes to the fallback in the catch block.
            for (TradeDefaultSetting.TradeVolumeSetting.TradeVolumeItem item : volumeItemList) {
                if (item != null && ProductType.fromValue(item.tradeType) == tradeType
                        && com.garnebex.djcoretrade.data.order.ProductType.fromCode(item.ttType) == tt) {
                    volumeItem.tradeType = ProductType.fromValue(item.tradeType);
                    volumeItem.tt = com.garnebex.djcoretrade.data.order.ProductType.fromCode(item.ttType);
                    // min, max and volume must be numeric; parseInt throws on null or other text,
                    // which sends control to the fallback.
                    volumeItem.min = Integer.parseInt(item.min);
                    volumeItem.max = Integer.parseInt(item.max);
                    volumeItem.volume = Integer.parseInt(item.volume);

                    // defaultMax is optional and left unset when empty; text that is present but
                    // not numeric throws and triggers the fallback.
                    if (!DjHelper.isNullOrEmpty(item.defaultMax)) {
                        volumeItem.defaultMax = Integer.valueOf(item.defaultMax);
                    }

                    return volumeItem;
                }
            }
        } catch (Exception e) {
            // The fallback overwrites tradeType, tt, volume, min and max, so partially parsed
            // values from the failing item do not survive.
            logger.error("getDefaultVolumeItem error, ex.msg={}", e.getMessage());



            volumeItem.tradeType = tradeType;
            volumeItem.tt = tt;

            Map<String, String> volumeMap = TradeDefaults.getTradeVolumeMap();
            // The last argument to buildVolumeKey is a fixed 1; how the key is composed is up to
            // TradeDefaults.
            String vKey = TradeDefaults.buildVolumeKey(brokerId, tradeType.getVersionCode(), tt.getVersionCode(), 1);
            // A missing or non-numeric map value gives volume 1.
            volumeItem.volume = TradeUtil.isNumeric(volumeMap.get(vKey)) ? Integer.parseInt(volumeMap.get(vKey)) : 1;
            volumeItem.min = Integer.parseInt("1");

            // The fallback max is 999 for stock odd lots, 100 for futures, 200 for options and 499
            // otherwise. For example, Stock with STK_NORMAL after a parse error ends with min 1,
            // max 499 and volume from the map or 1.
            if (tradeType == ProductType.Stock &&
                    tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                volumeItem.max = Integer.parseInt("999");
            } else if (tt == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE) {
                volumeItem.max = Integer.parseInt("100");
            } else if (tt == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION) {
                volumeItem.max = Integer.parseInt("200");
            } else {
                volumeItem.max = Integer.parseInt("499");
            }


        }

        return volumeItem;
    }


    /**
     * Works on a new TradeSettingData, so the caller gets its own object.
     */
    public static TradeSettingData getTradeDefaultSetting(String brokerId) {
        return fillTradeDefaultSetting(brokerId, new TradeSettingData());
    }

    /**
     * Fills the given object in place and returns it. Invalid brokers (the XQ member's system
     * among them) get it back with only the fallback reset rules of TradeDefaults.
     */
    public static TradeSettingData fillTradeDefaultSetting(String brokerId, TradeSettingData tradeSettingData) {

        // For an invalid id only mOrderActionResetActionMap is set, and every other field keeps
        // its initial value.
        if (!TradeDefaults.isBrokerValid(brokerId)) {
            tradeSettingData.mOrderActionResetActionMap = TradeDefaults.getResetFieldMap().get(TradeDefaults.INVALID_BROKER);
            return tradeSettingData;
        }

        // Looked up once and shared by the direction, odd-lot and max-volume steps below.
        Broker broker = mBrokerConfig.brokers.findBroker(brokerId);

        // The confirm map is rebuilt on each call, while the account-type and condition items
        // below come from the per-key caches.
        tradeSettingData.confirmMap = getTradeNewConfirmMap(brokerId);


        Pair2<ReverseMode, List<ReverseMode>> tradeBSDirectPair = getBSDefaultTradeDirectPair(broker);
        tradeSettingData.mBSDirect = tradeBSDirectPair.first;
        tradeSettingData.mBSDirectList = tradeBSDirectPair.second;

        Pair2<OddLotMode, List<OddLotMode>> defaultTradeStockPair = getDefaultTradeStockPair(broker);
        tradeSettingData.mDefaultTradeStockTT = defaultTradeStockPair.first;
        tradeSettingData.mDefaultTradeStockTTList = defaultTradeStockPair.second;


        // Only Stock account types are copied here. The result lists come from the caches, so the
        // same list objects are shared across calls.
        DefaultTradeOTItem defaultStockItem = getDefaultTradeOTItem(brokerId, ProductType.Stock);
        if (defaultStockItem != null) {
            tradeSettingData.mDefaultStockOT = defaultStockItem.ot;
            tradeSettingData.mDefaultStockOTList = defaultStockItem.list;
        }


        DefaultTradeConditionItem defaultSTKConditionItem = getDefaultTradeConditionItem(brokerId, ProductType.Stock);
        if (defaultSTKConditionItem != null) {
            tradeSettingData.mDefaultStockCond = defaultSTKConditionItem.cond;
            tradeSettingData.mDefaultStockCondList = defaultSTKConditionItem.list;
        }


        DefaultTradeConditionItem defaultFUTConditionItem = getDefaultTradeConditionItem(brokerId, ProductType.Future);
        if (defaultFUTConditionItem != null) {
            tradeSettingData.mDefaultFutureCond = defaultFUTConditionItem.cond;
            tradeSettingData.mDefaultFutureCondList = defaultFUTConditionItem.list;
        }






        // Set unconditionally, whatever the broker configuration says.
        tradeSettingData.mEnableConfirmUI = true;


        DefaultTradeConditionItem defaultOptConditionItem = getDefaultTradeConditionItem(brokerId, ProductType.Option);
        if (defaultOptConditionItem != null) {
            tradeSettingData.mDefaultOptionCond = defaultOptConditionItem.cond;
            tradeSettingData.mDefaultOptionCondList = defaultOptConditionItem.list;
        }


        // The first element is the buy side and the second is the sell side.
        Pair2<Pair2<QuoteField, List<QuoteField>>,
                Pair2<QuoteField, List<QuoteField>>> priceTypePair = getBSDefaultTradePriceTypePair(brokerId);

        tradeSettingData.mTradePriceType_B = priceTypePair.first.first;
        tradeSettingData.mTradePriceType_BList = priceTypePair.first.second;

        tradeSettingData.mTradePriceType_S = priceTypePair.second.first;
        tradeSettingData.mTradePriceType_SList = priceTypePair.second.second;




        // getDefaultVolumeItem never returns null here because both types are given, so each range
        // pair is always assigned. min and max stay as TradeLimit's initial values when the broker
        // has no matching volume item.
        TradeLimit defaultSTKVolumePair = getDefaultVolumeItem(brokerId, ProductType.Stock,
                com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL);
        if (defaultSTKVolumePair != null) {
            tradeSettingData.mDefaultSTKQty = defaultSTKVolumePair.volume;
            tradeSettingData.mDefaultSTKRangePair = new Pair2<>(defaultSTKVolumePair.min, defaultSTKVolumePair.max);
        }

        TradeLimit defaultSTKOddVolumePair = getDefaultVolumeItem(brokerId, ProductType.Stock,
                com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
        if (defaultSTKOddVolumePair != null) {
            tradeSettingData.mDefaultSTKOddQty = defaultSTKOddVolumePair.volume;
            tradeSettingData.mDefaultSTKOddRangePair =
                    new Pair2<>(defaultSTKOddVolumePair.min, defaultSTKOddVolumePair.max);
        }

        TradeLimit defaultFUTVolumePair = getDefaultVolumeItem(brokerId, ProductType.Future,
                com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
        if (defaultFUTVolumePair != null) {
            tradeSettingData.mDefaultFUTQty = defaultFUTVolumePair.volume;
            tradeSettingData.mDefaultFUTRangePair =
                    new Pair2<>(defaultFUTVolumePair.min, defaultFUTVolumePair.max);
        }

        TradeLimit defaultOPTVolumePair = getDefaultVolumeItem(brokerId, ProductType.Option,
                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
        if (defaultOPTVolumePair != null) {
            tradeSettingData.mDefaultOPTQty = defaultOPTVolumePair.volume;
            tradeSettingData.mDefaultOPTRangePair =
                    new Pair2<>(defaultOPTVolumePair.min, defaultOPTVolumePair.max);
        }

        // For overseas futures only the range is stored; no default quantity field is set.
        TradeLimit defaultOverseaFUTVolumePair = getDefaultVolumeItem(brokerId, ProductType.OverseaFuture,
                com.garnebex.djcoretrade.data.order.ProductType.OF_FUTURE);
        if (defaultOverseaFUTVolumePair != null) {
            tradeSettingData.mDefaultOverseaFUTRangePair =
                    new Pair2<>(defaultOverseaFUTVolumePair.min, defaultOverseaFUTVolumePair.max);
        }

        // Reset fields come from TradeDefaults by broker id, and may be null if that map has no
        // entry for it.
        tradeSettingData.mOrderActionResetActionMap = TradeDefaults.getResetFieldMap().get(brokerId);
        // Builds the reset list map for every broker and keeps only this broker's entry.
        tradeSettingData.mOrderActionResetActionListMap = getOrderActionResetActionListMap().get(brokerId);




        // Off unless the broker's volume section sets checkMaxVolume to "1" below.
        tradeSettingData.mMaxQtyEnable = false;

        // Each max quantity starts as the upper bound of its range pair; the range pairs are all
        // assigned above, so these reads have a value.
        tradeSettingData.mMaxSTKQty = tradeSettingData.mDefaultSTKRangePair.second;

        tradeSettingData.mMaxSTKOddQty = tradeSettingData.mDefaultSTKOddRangePair.second;

        tradeSettingData.mMaxFUTQty = tradeSettingData.mDefaultFUTRangePair.second;

        tradeSettingData.mMaxOPTQty = tradeSettingData.mDefaultOPTRangePair.second;

        // Oversea futures follow the same rule as the other maximums.
        tradeSettingData.mMaxOverseaFUTQty = tradeSettingData.mDefaultOverseaFUTRangePair.second;

        if (broker != null && broker.tradeDefaultSetting != null &&
                broker.tradeDefaultSetting.defaultTradeVolume != null) {
            TradeDefaultSetting.TradeVolumeSetting volumeConfig = broker.tradeDefaultSetting.defaultTradeVolume;

            // Only the exact string "1" enables the max check; null or anything else leaves it
            // false.
            tradeSettingData.mMaxQtyEnable =
                    "1".equals(volumeConfig.checkMaxVolume);

            List<TradeDefaultSetting.TradeVolumeSetting.TradeVolumeItem> volumeItems = volumeConfig.itemList;
            // A null item list returns early, keeping the range maxima assigned above.
            if (volumeItems == null) {
                return tradeSettingData;
            }

            // The list lookup returns non-null whenever its types are given, so each maximum below
            // becomes the matching item's defaultMax. When nothing matches, it is the defaultMax
            // of an unfilled or fallback TradeLimit.
            TradeLimit stkVItem = getDefaultVolumeItemFromList(
                    volumeItems, brokerId, ProductType.Stock, com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL);
            if (stkVItem != null) {
                tradeSettingData.mMaxSTKQty = stkVItem.defaultMax;
            }

            TradeLimit oddStkVItem = getDefaultVolumeItemFromList(
                    volumeItems, brokerId, ProductType.Stock, com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
            if (oddStkVItem != null) {
                tradeSettingData.mMaxSTKOddQty = oddStkVItem.defaultMax;
            }

            TradeLimit futVItem = getDefaultVolumeItemFromList(
                    volumeItems, brokerId, ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
            if (futVItem != null) {
                tradeSettingData.mMaxFUTQty = futVItem.defaultMax;
            }

            TradeLimit optVItem = getDefaultVolumeItemFromList(
                    volumeItems, brokerId, ProductType.Option, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
            if (optVItem != null) {
                tradeSettingData.mMaxOPTQty = optVItem.defaultMax;
            }

            TradeLimit overseaFutVItem = getDefaultVolumeItemFromList(volumeItems,
                    brokerId, ProductType.OverseaFuture, com.garnebex.djcoretrade.data.order.ProductType.OF_FUTURE);
            if (overseaFutVItem != null) {
                tradeSettingData.mMaxOverseaFUTQty = overseaFutVItem.defaultMax;
            }
        }

        // The same object that was passed in, now filled in place.
        return tradeSettingData;
    }
}
