/*
 * Holds one broker configuration, set through setBrokerConfig, and turns each broker's trade
 * default settings into lookup tables and answers for the trade screens. These cover which fields
 * to clear or reset after an event, quantity-pattern and volume maps keyed by a composite string,
 * day-trade visibility, the first buy/sell tab, default time-in-force and account type, and
 * oversea area lookups. Most methods read mBrokerConfig.brokers directly, so setBrokerConfig must
 * run with a config whose brokers is filled before they are called; only getDefaultBroker checks
 * for a missing config. The TT, OT and condition item getters build each result once per TSID and
 * trade type and keep it in static maps that no method here clears. The oversea area helpers,
 * except getAreaLimitChecks, read brokers from TradeDataManager's trade cache instead of
 * mBrokerConfig.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.EmgTTType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.TradeBSSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.TradeConditionSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.OrderActionForClear;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.OrderActionForReset;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.TradeOTSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.PTPriceFieldSetting.PTPriceFieldItem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.TradeTTSetting;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.TradeDefaultSetting.TradeVolumeSetting.TradeVolumeItem;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

import static com.garnebex.djcore.data.trade.ProductType.EmgStock;
import static com.garnebex.djcore.data.trade.ProductType.Future;
import static com.garnebex.djcore.data.trade.ProductType.FutureM;
import static com.garnebex.djcore.data.trade.ProductType.Option;
import static com.garnebex.djcore.data.trade.ProductType.OptionM;
import static com.garnebex.djcore.data.trade.ProductType.Oversea;
import static com.garnebex.djcore.data.trade.ProductType.Stock;
import static com.garnebex.djcore.util.DjHelper.isNullOrEmpty;
import static com.garnebex.djcoretrade.event.EventType.ON_CLEAR;
import static com.garnebex.djcoretrade.data.order.AccountType.FUTOPT;
import static com.garnebex.djcoretrade.data.order.AccountType.F_AUTO;
import static com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE;
import static com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET;
import static com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_CASH;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT;
import static com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
import static com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_ODD;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD;
import static com.garnebex.djcoretrade.data.order.ProductType.SUB_HK;
import static com.garnebex.djcoretrade.data.order.ProductType.SUB_JP;
import static com.garnebex.djcoretrade.data.order.ProductType.SUB_SHHK;
import static com.garnebex.djcoretrade.data.order.ProductType.SUB_SZHK;
import static com.garnebex.djcoretrade.data.order.ProductType.SUB_US;
import static com.garnebex.djcoretrade.defaults.TradeFieldId.FIELD_ID_BUTTON_GROUP;
import static com.garnebex.djcoretrade.defaults.TradeFieldId.FIELD_ID_INFO;
import static com.garnebex.djcoretrade.defaults.TradeFieldId.FIELD_ID_PRICE;
import static com.garnebex.djcoretrade.defaults.TradeFieldId.FIELD_ID_QTY;
import static com.garnebex.djcoretrade.defaults.TradeFieldId.FIELD_ID_SYMBOL_NAME;

// 交易預設值與支援規則集中在此。
// - 券商設定來自 BrokerConfiguration（以 TSID 取得券商）。
// - 清除 / 重置欄位、下單量、TT/OT、委託條件等預設值與支援清單都從這裡讀取。
public class TradeDefaults {
    private static final Logger logger = LoggerFactory.getLogger(TradeDefaults.class);

    /**
     * Fallback TSID key: the clear, reset and volume maps store their built-in entries under it,
     * and putDefaultAdjustVolume uses it when the default broker is missing or invalid.
     */
    public static final String INVALID_BROKER = Omits.OmitString;
    /**
     * TSID that getDefaultBroker looks up, and the TSID the item getters use to build their cache
     * key when they get no account.
     */
    public static final String DEFAULT_BROKER_TSID = "";
    /**
     * Only source of broker data for most methods here; nothing is read from it until
     * setBrokerConfig has stored a config.
     */
    private static BrokerConfiguration mBrokerConfig;
    /**
     * Value a broker may give as tradeBSFlag; getInitTabType compares it ignoring case and
     * rewrites it to OrderSide.None's name before parsing.
     */
    protected static final String VALUE_BROKER_TAB_TYPE_NONE = "None";
    /**
     * Cache for getDefaultTradeTTItem, keyed by TSID + '_' + tradeType; an entry, once built, is
     * returned as is on every later call.
     */
    private static Map<String, DefaultTradeTTItem> mDefaultTradeTTItemMap = new HashMap<String, DefaultTradeTTItem>();
    /**
     * Cache for getDefaultTradeOTItem, keyed the same way as the TT cache.
     */
    private static Map<String, DefaultTradeOTItem> mDefaultTradeOTItemMap = new HashMap<String, DefaultTradeOTItem>();
    /**
     * Cache for getDefaultTradeConditionItem, built from the broker's main trade-condition
     * setting.
     */
    private static Map<String, DefaultTradeConditionItem> mDefaultTradeConditionItemMap = new HashMap<String, DefaultTradeConditionItem>();
    /**
     * Separate cache for the confirm-UI condition items, so that they and the main condition items
     * can share a key without overwriting each other.
     */
    private static Map<String, DefaultTradeConditionItem> mDefaultConfirmUISettingTradeConditionItemMap = new HashMap<String, DefaultTradeConditionItem>();

    /**
     * Tab returned by getInitTabType when no account, broker or parsable setting applies; it is
     * public and not final, so other code can change it.
     */
    public static OrderSide DEFAULT_INIT_TAB_TYPE = OrderSide.None;

    // 設定 broker config 作為全域預設來源。
    public static void setBrokerConfig(BrokerConfiguration config) {
        mBrokerConfig = config;
    }

    /**
     * Returns null and logs which part is missing when there is no config or no broker list;
     * otherwise returns whatever findBroker gives for DEFAULT_BROKER_TSID, which may itself be
     * null.
     */
    public static Broker getDefaultBroker() {
        if ((mBrokerConfig == null) || (mBrokerConfig.brokers == null)) {
            if (mBrokerConfig == null) {
                logger.error("getDefaultBroker, mBrokerConfig=null");
            } else if (mBrokerConfig.brokers == null) {
                logger.error("getDefaultBroker, mBrokerConfig.brokers=null");
            }
            return null;
        }

        return mBrokerConfig.brokers.findBroker(DEFAULT_BROKER_TSID);
    }

    /**
     * Needs mBrokerConfig to be set. Gives the configured brokers plus the default broker at the
     * end when one is found, and an empty list when the config has no broker list. Callers that
     * put results by tsid let the later entry win, so the default broker's settings come last.
     */
    public static List<Broker> getBrokerList() {
        if (mBrokerConfig.brokers != null) {
            // Copies the configured list into a new ArrayList, so the default broker is added to
            // the copy and not to the config's own list.
            List<Broker> brokerList = new ArrayList(mBrokerConfig.brokers.brokers);

            Broker broker = getDefaultBroker();
            if (broker != null) {
                brokerList.add(broker);
            }

            return brokerList;
        }

        return new ArrayList<>();
    }

    /**
     * Builds TSID -> (event -> fields to clear). INVALID_BROKER gets the built-in rule first, then
     * each broker is handled in two passes: the first makes one list per known event, the second
     * adds or removes the symbol, quantity and price fields. For example, items {ON_CLEAR, "2",
     * "1"} and {ON_CLEAR, "1", "0"} give ON_CLEAR -> [BUTTON_GROUP, INFO, PRICE].
     */
    public static Map<String, Map<EventType, List<TradeFieldId>>> getClearFieldMap() {
        Map<String, Map<EventType, List<TradeFieldId>>> tsidFieldMap = new HashMap<>();
        // 先放入 INVALID_BROKER 的預設清除規則。
        putDefaultClearFields(tsidFieldMap);

        List<Broker> brokerList = getBrokerList();
        for (Broker broker : brokerList) {
            Map<EventType, List<TradeFieldId>> fieldIdList = new HashMap<>();
            // Each item names an event value (orderAction), a field code (orderItem: "0" symbol,
            // "1" quantity, "2" price) and an isClear flag.
            List<OrderActionForClear.OrderActionItem> orderActionForClearItem = broker.tradeDefaultSetting.defaultOrderActionForClear.itemList;
            for (OrderActionForClear.OrderActionItem item : orderActionForClearItem) {
                List<TradeFieldId> tidList = new ArrayList<>();

                // ON_CLEAR 固定清掉 button group 與 info 欄位。
                if (item.orderAction.equals(ON_CLEAR.getValue())) {
                    tidList.add(FIELD_ID_BUTTON_GROUP);
                    tidList.add(FIELD_ID_INFO);
                }

                // An action with no matching EventType gets no list, and the second pass then
                // skips its items. Repeats of one action just replace the list with a fresh seeded
                // one, so each event has one list when the second pass starts.
                EventType eventType = EventType.fromValue(item.orderAction);
                if (eventType != null) {
                    fieldIdList.put(eventType, tidList);
                }
            }

            // This pass runs only after every event's list exists. Items are applied in config
            // order, so a later "0" item removes a field that an earlier "1" item added.
            for (OrderActionForClear.OrderActionItem item : orderActionForClearItem) {
                List<TradeFieldId> tidList = fieldIdList.get(EventType.fromValue(item.orderAction));
                if (tidList == null) continue;
                // isClear values other than "1" and "0" change nothing. List.remove drops only the
                // first copy, so a field added by two "1" items is still listed once after a
                // single "0".
                if (item.isClear.equals("1")) {
                    if (item.orderItem.equals("2")) {
                        tidList.add(FIELD_ID_PRICE);
                    } else if (item.orderItem.equals("1")) {
                        tidList.add(FIELD_ID_QTY);
                    } else if (item.orderItem.equals("0")) {
                        tidList.add(FIELD_ID_SYMBOL_NAME);
                    }
                } else if (item.isClear.equals("0")) {
                    if (item.orderItem.equals("2")) {
                        tidList.remove(FIELD_ID_PRICE);
                    } else if (item.orderItem.equals("1")) {
                        tidList.remove(FIELD_ID_QTY);
                    } else if (item.orderItem.equals("0")) {
                        tidList.remove(FIELD_ID_SYMBOL_NAME);
                    }
                }
            }

            // A broker whose actions all fail to parse still gets an entry, with an empty event
            // map.
            tsidFieldMap.put(broker.tsid, fieldIdList);
        }

        return tsidFieldMap;
    }

    /**
     * Built-in clear rule: under INVALID_BROKER, ON_CLEAR clears all five fields; no other event
     * is listed.
     */
    private static void putDefaultClearFields(Map<String, Map<EventType, List<TradeFieldId>>> map) {
        Map<EventType, List<TradeFieldId>> clearFieldMap = new HashMap<>();
        List<TradeFieldId> fieldIdList = new ArrayList<>();
        fieldIdList.add(FIELD_ID_BUTTON_GROUP);
        fieldIdList.add(FIELD_ID_INFO);
        fieldIdList.add(FIELD_ID_PRICE);
        fieldIdList.add(FIELD_ID_QTY);
        fieldIdList.add(FIELD_ID_SYMBOL_NAME);
        clearFieldMap.put(EventType.ON_CLEAR, fieldIdList);
        map.put(INVALID_BROKER, clearFieldMap);
    }

    /**
     * Same two-pass scheme as getClearFieldMap, but each field maps to a ClearMode taken from the
     * item's resetAction instead of being listed or not. Brokers with no reset setting get the
     * built-in rule under their own tsid, so every listed broker ends up with an entry.
     */
    public static Map<String, Map<EventType, Map<TradeFieldId, ClearMode>>> getResetFieldMap() {
        Map<String, Map<EventType, Map<TradeFieldId, ClearMode>>> tsidFieldMap = new HashMap<>();
        // 先放入 INVALID_BROKER 的預設重置規則。
        putDefaultResetFields(INVALID_BROKER, tsidFieldMap);
        List<Broker> brokerList = getBrokerList();
        for (Broker broker : brokerList) {
            if (broker.tradeDefaultSetting.defaultOrderActionForReset != null) {
                Map<EventType, Map<TradeFieldId, ClearMode>> fieldIdList = new HashMap<>();
                List<OrderActionForReset.OrderActionResetItem> orderActionForResetItem = broker.tradeDefaultSetting.defaultOrderActionForReset.itemList;
                for (OrderActionForReset.OrderActionResetItem item : orderActionForResetItem) {
                    Map<TradeFieldId, ClearMode> tidList = new HashMap<>();

                    // As in the clear map, button group and info are set to CLEAR for ON_CLEAR,
                    // and the field codes below cannot reach them.
                    if (item.orderAction.equals(ON_CLEAR.getValue())) {
                        tidList.put(FIELD_ID_BUTTON_GROUP, ClearMode.CLEAR);
                        tidList.put(FIELD_ID_INFO, ClearMode.CLEAR);
                    }

                    EventType eventType = EventType.fromValue(item.orderAction);
                    if (eventType != null) {
                        fieldIdList.put(eventType, tidList);
                    }
                }

                for (OrderActionForReset.OrderActionResetItem item : orderActionForResetItem) {
                    // Second pass: the map for the item's event exists only if the first pass saw
                    // a known EventType for that action.
                    Map<TradeFieldId, ClearMode> tidList = fieldIdList.get(EventType.fromValue(item.orderAction));
                    if (tidList == null) continue;
                    TradeFieldId fieldId = null;
                    // Only codes "0", "1" and "2" name a field; any other orderItem leaves fieldId
                    // null and is skipped.
                    if (item.orderItem.equals("0")) {
                        fieldId = FIELD_ID_SYMBOL_NAME;
                    } else if (item.orderItem.equals("2")) {
                        fieldId = FIELD_ID_PRICE;
                    } else if (item.orderItem.equals("1")) {
                        fieldId = FIELD_ID_QTY;
                    }

                    if (fieldId != null) {
                        // Whatever ClearMode.fromValue returns is stored unchecked; a later item
                        // for the same event and field overwrites an earlier one.
                        tidList.put(fieldId, ClearMode.fromValue(item.resetAction));
                    }
                }

                tsidFieldMap.put(broker.tsid, fieldIdList);
            } else {
                putDefaultResetFields(broker.tsid, tsidFieldMap);
            }

        }
        return tsidFieldMap;
    }

    /**
     * Built-in reset rule, stored under the given TSID and replacing any entry already there.
     * SEND_ORDER keeps symbol and price and clears quantity; CHANGE_PRODUCT sets quantity and
     * price to DEFAULT and does not list symbol; ON_CLEAR clears all five fields.
     */
    private static void putDefaultResetFields(String TSID, Map<String, Map<EventType, Map<TradeFieldId, ClearMode>>> map) {
        Map<EventType, Map<TradeFieldId, ClearMode>> resetFieldMap = new HashMap<>();

        Map<TradeFieldId, ClearMode> orderFieldIdMap = new HashMap<>();
        orderFieldIdMap.put(FIELD_ID_SYMBOL_NAME, ClearMode.KEEP);
        orderFieldIdMap.put(FIELD_ID_QTY, ClearMode.CLEAR);
        orderFieldIdMap.put(FIELD_ID_PRICE, ClearMode.KEEP);
        resetFieldMap.put(EventType.SEND_ORDER, orderFieldIdMap);

        Map<TradeFieldId, ClearMode> tpFieldIdMap = new HashMap<>();
        tpFieldIdMap.put(FIELD_ID_QTY, ClearMode.DEFAULT);
        tpFieldIdMap.put(FIELD_ID_PRICE, ClearMode.DEFAULT);

        resetFieldMap.put(EventType.CHANGE_PRODUCT, tpFieldIdMap);

        Map<TradeFieldId, ClearMode> tcFieldIdMap = new HashMap<>();
        tcFieldIdMap.put(FIELD_ID_SYMBOL_NAME, ClearMode.CLEAR);
        tcFieldIdMap.put(FIELD_ID_QTY, ClearMode.CLEAR);
        tcFieldIdMap.put(FIELD_ID_PRICE, ClearMode.CLEAR);
        tcFieldIdMap.put(FIELD_ID_BUTTON_GROUP, ClearMode.CLEAR);
        tcFieldIdMap.put(FIELD_ID_INFO, ClearMode.CLEAR);
        resetFieldMap.put(EventType.ON_CLEAR, tcFieldIdMap);

        map.put(TSID, resetFieldMap);
    }

    // Volume Adjustment
    // key: TSID_tradeType_ttType[_isEmgTTTypeNormal] -> QtyPatternType 名稱
    public static Map<String, String> getTradeVolumeAdjustMap() {
        // Starts from the built-in pattern names and lets each broker's volume items add or
        // overwrite keys. An item with no adjustType gets the name that getQtyPatternType derives
        // from its tradeType and ttType code; an explicit adjustType string is stored unchecked.
        Map<String, String> map = new HashMap<>();
        putDefaultAdjustVolume(map);
        List<Broker> brokerList = getBrokerList();
        for (final Broker broker : brokerList) {
            // Brokers with no volume item list add nothing, so their lookups can only hit the
            // built-in keys.
            if (broker != null && broker.tradeDefaultSetting.defaultTradeVolume.itemList != null) {
                List<TradeVolumeItem> itemList = broker.tradeDefaultSetting.defaultTradeVolume.itemList;
                for (final TradeVolumeItem item : itemList) {
                    if (item == null) continue;
                    String key = buildVolumeKey(broker.tsid, item.tradeType, item.ttType, item.isEmgTTTypeNormal);
                    // For example, a Stock item whose ttType is STK_ODD's code and whose
                    // adjustType is null stores QTY_PATTERN_TYPE_1's name under its key.
                    if (item.adjustType == null) {
                        map.put(key, getQtyPatternType(item.tradeType,
                                com.garnebex.djcoretrade.data.order.ProductType.fromCode(item.ttType),
                                item.isEmgTTTypeNormal).getName());
                    } else {
                        map.put(key, item.adjustType);
                    }
                }
            }
        }
        return map;
    }

    /**
     * tradeType is a ProductType version code. Stock normal and after-hours map to pattern 0 and
     * odd lots to pattern 1. An emerging stock whose TT is STK_EMG maps to 0 when its normal flag
     * is 1 and to 1 otherwise. Futures and options map to 0, and an oversea TT to 2 when no
     * earlier branch matched its trade type.
     */
    private static QtyRuleCenter.QtyPatternType getQtyPatternType(int tradeType, com.garnebex.djcoretrade.data.order.ProductType tt, int isEmgTTTypeNormal) {
        if (tradeType == Stock.getVersionCode()) {
            if (tt == STK_NORMAL) {
                return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_0;
            }
            if (tt == STK_ODD) {
                return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_1;
            }
            if (tt == STK_AFTER) {
                return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_0;
            }
        } else if (tradeType == EmgStock.getVersionCode()) {
            if (tt == STK_EMG) {
                if (isEmgTTTypeNormal == 1) {
                    return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_0;
                }
                return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_1;
            }
        } else if (tradeType == Future.getVersionCode()
                || tradeType == FutureM.getVersionCode()
                || tradeType == Option.getVersionCode()
                || tradeType == OptionM.getVersionCode()) {
            return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_0;
        } else if (TradeUtil.isOverseaType(tt)) {
            return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_2;
        }

        // Every case not matched above ends here, including a Stock or EmgStock code paired with a
        // TT its branch does not list, which falls out of that branch and never reaches the
        // oversea test.
        return QtyRuleCenter.QtyPatternType.QTY_PATTERN_TYPE_0;
    }

    // key: TSID_tradeType_ttType[_isEmgTTTypeNormal] -> volume
    public static Map<String, String> getTradeVolumeMap() {
        // Same key scheme as getTradeVolumeAdjustMap, but it maps keys to the broker's volume
        // string as given. The only built-in entry is INVALID_BROKER -> "1".
        Map<String, String> map = new HashMap<>();
        putDefaultVolume(map);
        List<Broker> brokerList = getBrokerList();
        for (final Broker broker : brokerList) {
            if (broker != null && broker.tradeDefaultSetting.defaultTradeVolume.itemList != null) {
                List<TradeVolumeItem> itemList = broker.tradeDefaultSetting.defaultTradeVolume.itemList;
                for (final TradeVolumeItem item : itemList) {
                    if (item == null) continue;
                    // A later item or broker with the same key overwrites the earlier value; the
                    // volume string is stored without parsing, even if null.
                    map.put(buildVolumeKey(broker.tsid, item.tradeType, item.ttType, item.isEmgTTTypeNormal), item.volume);
                }
            }
        }
        return map;
    }

    /**
     * Only the EmgStock trade type gets the fourth part, so its normal and non-normal entries have
     * different keys. For any other trade type the flag is ignored: TSID "X", trade code 4 and TT
     * code 2 give "X_4_2" whatever flag is passed.
     */
    public static String buildVolumeKey(String TSID, int tradeType, int ttType, int isEmgTTTypeNormal) {
        if (tradeType == ProductType.EmgStock.getVersionCode()) {
            return TSID + "_" + tradeType + "_" + ttType + "_" + isEmgTTTypeNormal;
        }

        return TSID + "_" + tradeType + "_" + ttType;
    }

    /**
     * A single plain key with no trade or TT parts; callers that miss the composite key can fall
     * back to INVALID_BROKER's "1".
     */
    private static void putDefaultVolume(Map<String, String> map) {
        map.put(INVALID_BROKER, String.valueOf(1));
    }

    /**
     * Writes a pattern name for each trade and TT pair the app knows by default: stock normal, odd
     * and after-hours, both emerging flags, the four futures and options types, and five oversea
     * sub-markets. All are written under one TSID.
     */
    private static void putDefaultAdjustVolume(Map<String, String> map) {
        Broker defaultBroker = getDefaultBroker();
        // Uses the default broker's tsid only when isBrokerValid accepts it; otherwise the entries
        // go under INVALID_BROKER.
        String TSID = (defaultBroker != null) ? defaultBroker.tsid : INVALID_BROKER;
        if (!isBrokerValid(TSID)) {
            TSID = INVALID_BROKER;
        }
        // Stock keys leave out the flag, so 0 matters here only as an argument to
        // getQtyPatternType.
        int isEmgTTTypeNormal = 0;
        map.put(buildVolumeKey(TSID, Stock.getVersionCode(), STK_NORMAL.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Stock.getVersionCode(), STK_NORMAL, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Stock.getVersionCode(), STK_ODD.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Stock.getVersionCode(), STK_ODD, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Stock.getVersionCode(), STK_AFTER.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Stock.getVersionCode(), STK_AFTER, isEmgTTTypeNormal).getName());

        // Both emerging entries are written: flag 1 gives pattern 0 and flag 0 gives pattern 1,
        // each under its own four-part key.
        isEmgTTTypeNormal = 1;
        map.put(buildVolumeKey(TSID, EmgStock.getVersionCode(), STK_EMG.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(EmgStock.getVersionCode(), STK_EMG, isEmgTTTypeNormal).getName());
        isEmgTTTypeNormal = 0;
        map.put(buildVolumeKey(TSID, EmgStock.getVersionCode(), STK_EMG.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(EmgStock.getVersionCode(), STK_EMG, isEmgTTTypeNormal).getName());

        isEmgTTTypeNormal = 0;
        // The futures and options entries all map to pattern 0; FutureM and OptionM reuse the
        // F_FUTURE and F_OPTION TT codes with their own trade codes.
        map.put(buildVolumeKey(TSID, Future.getVersionCode(), F_FUTURE.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Future.getVersionCode(), F_FUTURE, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, FutureM.getVersionCode(), F_FUTURE.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(FutureM.getVersionCode(), F_FUTURE, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Option.getVersionCode(), F_OPTION.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Option.getVersionCode(), F_OPTION, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, OptionM.getVersionCode(), F_OPTION.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(OptionM.getVersionCode(), F_OPTION, isEmgTTTypeNormal).getName());
        // The Oversea trade code matches none of the first three branches of getQtyPatternType, so
        // TradeUtil.isOverseaType on the sub-market decides between pattern 2 and the final
        // pattern 0.
        map.put(buildVolumeKey(TSID, Oversea.getVersionCode(), SUB_HK.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Oversea.getVersionCode(), SUB_HK, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Oversea.getVersionCode(), SUB_US.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Oversea.getVersionCode(), SUB_US, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Oversea.getVersionCode(), SUB_JP.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Oversea.getVersionCode(), SUB_JP, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Oversea.getVersionCode(), SUB_SHHK.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Oversea.getVersionCode(), SUB_SHHK, isEmgTTTypeNormal).getName());
        map.put(buildVolumeKey(TSID, Oversea.getVersionCode(), SUB_SZHK.getVersionCode(), isEmgTTTypeNormal), getQtyPatternType(Oversea.getVersionCode(), SUB_SZHK, isEmgTTTypeNormal).getName());
    }

    // 賣出分頁、一般盤、券商與帳號皆可當沖且商品可當沖時才顯示當沖。
    public static boolean isShowSellDayTrade(OrderSide tabType, com.garnebex.djcoretrade.data.order.ProductType tt, TradeAccount account, boolean canSymbolDayTrade) {
        // An account with an unknown or empty TSID, or a null account, always gives false; the
        // broker is looked up only after isBrokerValid has found it.
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                logger.debug("TRACE_DAY_TRADE, isShowDayTrade, tabType={}, tradeType={}, account.getDayTradeFlag={}, broker.supportDayTrade={}, canSymbolDayTrade={}",
                        tabType, tt, account.getDayTradeFlag(), broker.supportDayTrade, canSymbolDayTrade);
            }
            // All five must hold: sell tab, broker supportDayTrade of 1, account flag exactly
            // DAYTRADE_YES (buy-first does not count), a symbol that can day-trade, and
            // STK_NORMAL. A sell on an odd-lot TT with everything else true returns false.
            if (tabType == OrderSide.S && broker.supportDayTrade == 1
                    && account.getDayTradeFlag() == DayTradeType.DAYTRADE_YES && canSymbolDayTrade
                    && tt == STK_NORMAL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same account, broker and symbol checks as isShowSellDayTrade, without the tab or TT tests.
     * The && chain calls findBroker only after isBrokerValid has passed.
     */
    public static boolean isDayTradeAvailable(TradeAccount account, boolean canSymbolDayTrade) {
        return account != null && isBrokerValid(account.getTSID())
                && mBrokerConfig.brokers.findBroker(account.getTSID()).supportDayTrade == 1
                && account.getDayTradeFlag() == DayTradeType.DAYTRADE_YES && canSymbolDayTrade;
    }

    // 股票買進分頁、一般盤現股，且商品標記為不可當沖時的判斷。
    public static boolean isShowBuyDayTrade(ProductType tradeType, OrderSide tabType, com.garnebex.djcoretrade.data.order.ProductType tt, AccountType ot,
            TradeAccount account, Boolean canSymbolDayTrade) {
        // canSymbolDayTrade is a Boolean that the test below unboxes, so a null value returns
        // false before that point.
        if (account != null && isBrokerValid(account.getTSID()) && canSymbolDayTrade != null) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                logger.debug("TRACE_DAY_TRADE, isShowDayTrade, tabType={}, tradeType={}, account.getDayTradeFlag={}, broker.supportDayTrade={}, canSymbolDayTrade={}",
                        tabType, tradeType, account.getDayTradeFlag(), broker.supportDayTrade, canSymbolDayTrade);
            }
            // Unlike the sell check, this needs a symbol that cannot day-trade. It also needs the
            // Stock trade type, the buy tab, broker support, an account flag of DAYTRADE_YES or
            // DAYTRADE_YES_BUY_FIRST, STK_NORMAL and the STK_CASH account type.
            if (tradeType == Stock && tabType == OrderSide.B
                    && broker.supportDayTrade == 1 && (account.getDayTradeFlag() == DayTradeType.DAYTRADE_YES
                    || account.getDayTradeFlag() == DayTradeType.DAYTRADE_YES_BUY_FIRST) && !canSymbolDayTrade
                    && tt == STK_NORMAL
                    && ot == STK_CASH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the brokers' supported types as a bit mask of ProductType version codes. Each
     * force-disable flag clears its type's bits with AND NOT: a mask holding EmgStock's bit loses
     * only that bit when mForceDisableEmgStock is set.
     */
    public static int getSupportedTradeTypes() {
        int brokerSupportedTradeTypes = mBrokerConfig.brokers.getSupportTypes();

        if (AppConfig.mForceDisableEmgStock) {
            brokerSupportedTradeTypes &= ~ProductType.EmgStock.getVersionCode();
        }
        if (AppConfig.mForceDisableOversea) {
            brokerSupportedTradeTypes &= ~ProductType.Oversea.getVersionCode();
        }

        return brokerSupportedTradeTypes;
    }

    /**
     * Scans every default buy/sell item with no break, so the last item matching tradeType decides
     * the tab. Any exception, such as a missing setting block, is logged and gives
     * DEFAULT_INIT_TAB_TYPE.
     */
    public static OrderSide getInitTabType(TradeAccount account, ProductType tradeType) {
        OrderSide result = DEFAULT_INIT_TAB_TYPE;

        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            try {
                TradeBSSetting setting = broker.tradeDefaultSetting.defaultTradeBS;
                if (setting.itemList != null) {
                    for (TradeBSSetting.TradeBSItem item : setting.itemList) {
                        if (item.tradeType == tradeType.getVersionCode()) {
                            if (item.tradeBSFlag != null && item.tradeBSFlag.equalsIgnoreCase(VALUE_BROKER_TAB_TYPE_NONE)) {
                                // Writes the normalized value back into the shared config item, so
                                // later calls see OrderSide.None's name instead of the config
                                // text.
                                item.tradeBSFlag = OrderSide.None.getName();
                            }
                            result = OrderSide.fromString(item.tradeBSFlag);
                        }
                    }

                }
            } catch (Exception ex) {
                logger.error("getInitTabType, ex.msg={}", ex.getMessage());
                return DEFAULT_INIT_TAB_TYPE;
            }
        }
        // Also covers a flag that OrderSide.fromString turns into null.
        if (result == null) {
            result = DEFAULT_INIT_TAB_TYPE;
        }

        return result;
    }

    /**
     * A TimeInForce stored under DEFAULT_COND wins when trade settings are enabled. Otherwise the
     * broker's matching condition items are scanned and the last one whose code is FOK, IOC or AON
     * sets the result. Other codes leave it unchanged.
     */
    public static TimeInForce getDefaultTradeCondition(TradeAccount account, ProductType tradeType) {
        if (TradeUtil.isTradeSettingEnabled()) {
            TradeSettingKey key = TradeSettingKey.DEFAULT_COND;
            Object value = TradeSettingHelper.getInstance().getSettingValue(tradeType, key);
            // instanceof is false for null, so a missing or wrongly typed setting falls through to
            // the broker config.
            if (value != null && (value instanceof TimeInForce)) {
                return (TimeInForce) value;
            }
        }

        // ROD stays the result when the account or broker is unknown, when no item matches, or
        // when every matching code is some other value.
        TimeInForce result = TimeInForce.ROD;

        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            try {
                TradeConditionSetting setting = broker.tradeDefaultSetting.defaultTradeCondition;
                if (setting.itemList != null) {
                    for (TradeConditionSetting.TradeConditionItem item : setting.itemList) {
                        if (item.tradeType == tradeType.getVersionCode()) {
                            // A code that does not parse throws, the empty catch ends the scan,
                            // and the result keeps the value reached so far.
                            if (Integer.parseInt(item.cond) == TimeInForce.FOK.getVersionCode()) {
                                result = TimeInForce.FOK;
                            } else if (Integer.parseInt(item.cond) == TimeInForce.IOC.getVersionCode()) {
                                result = TimeInForce.IOC;
                            } else if (Integer.parseInt(item.cond) == TimeInForce.AON.getVersionCode()) {
                                result = TimeInForce.AON;
                            }
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }

        return result;
    }

    // 以最後一筆符合 tradeType 的設定為準。
    public static boolean isDefaultConditionEnabled(TradeAccount account, ProductType tradeType) {
        // Starts as enabled. A matching item with enable "1" (any case) sets true and any other
        // value sets false; a null enable throws, and the catch keeps the value reached so far.
        boolean result = true;
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            try {
                TradeConditionSetting setting = broker.tradeDefaultSetting.defaultTradeCondition;
                if (setting.itemList != null) {
                    for (TradeConditionSetting.TradeConditionItem item : setting.itemList) {
                        if (item.tradeType == tradeType.getVersionCode()) {
                            if (item.enable.compareToIgnoreCase("1") == 0) {
                                result = true;
                                continue;
                            }
                            result = false;
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * A stored DEFAULT_STOCK_OT setting wins when trade settings are enabled. Otherwise the
     * broker's defaultTradeStockOT code picks margin long or margin short; any other code, or one
     * that does not parse, leaves STK_CASH.
     */
    public static AccountType getDefaultStockOT(ProductType tradeType, TradeAccount account) {
        if (TradeUtil.isTradeSettingEnabled()) {
            TradeSettingKey key = TradeSettingKey.DEFAULT_STOCK_OT;
            Object value = TradeSettingHelper.getInstance().getSettingValue(tradeType, key);
            if (value != null && (value instanceof AccountType)) {
                return (AccountType) value;
            }
        }

        AccountType result = AccountType.STK_CASH;
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            try {
                if (Integer.parseInt(broker.tradeDefaultSetting.defaultTradeStockOT) == AccountType.STK_MARGIN_LONG.getVersionCode()) {
                    result = AccountType.STK_MARGIN_LONG;
                } else if (Integer.parseInt(broker.tradeDefaultSetting.defaultTradeStockOT) == AccountType.STK_MARGIN_SHORT.getVersionCode()) {
                    result = AccountType.STK_MARGIN_SHORT;
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Central guard for the per-account methods. It needs mBrokerConfig to be set, a broker list,
     * a non-empty TSID and a broker found for it.
     */
    public static boolean isBrokerValid(String TSID) {
        return mBrokerConfig.brokers != null && !isNullOrEmpty(TSID) && mBrokerConfig.brokers.findBroker(TSID) != null;
    }

    /**
     * Gives "" for a null account, an unknown TSID or a null tradeType; otherwise whatever the
     * broker's findPreOrderMsg returns for the trade type's code.
     */
    public static String getBrokerTradeTypeName(TradeAccount account, ProductType tradeType) {
        String result = "";

        if (account != null && isBrokerValid(account.getTSID())) {
            if (tradeType != null) {
                Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
                if (broker != null) {
                    result = broker.findPreOrderMsg(tradeType.getVersionCode());
                }
            }
        }
        return result;
    }

    /**
     * Gives "" unless the account's TSID names a configured broker.
     */
    public static String getBrokerName(TradeAccount account) {
        String result = "";

        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                result = broker.name;
            }
        }

        return result;
    }

    /**
     * Pairs each non-empty field id, in list order, with the broker's currency name for it. An
     * empty TSID, an empty list or an unknown broker gives an empty list; the broker is looked up
     * again for each id.
     */
    public static List<Pair2<String, String>> getBrokerFieldPairs(String TSID, List<String> fieldIdList) {
        List<Pair2<String, String>> result = new ArrayList<>();
        if (!isNullOrEmpty(TSID) && fieldIdList != null && fieldIdList.size() > 0) {
            for (String fieldId : fieldIdList) {
                Broker broker = mBrokerConfig.brokers.findBroker(TSID);
                if (broker != null && !isNullOrEmpty(fieldId)) {
                    result.add(Pair2.of(fieldId, broker.getCurrencyName(fieldId)));
                }
            }
        }

        return result;
    }

    /**
     * String.split drops trailing empty strings, so "a,b," gives [a, b] while ",a" gives ["", a].
     * Null or empty text gives an empty list; the result is always a new ArrayList the caller may
     * change.
     */
    public static List<String> splitToList(String text) {
        List<String> resultList = new ArrayList<>();
        if (!isNullOrEmpty(text)) {
            String[] tmp = text.split(",");
            resultList = new ArrayList<>(Arrays.asList(tmp));
        }

        return resultList;
    }

    /**
     * Returns the broker's own list object, so changes a caller makes land in the config. Unknown
     * brokers get a new empty list.
     */
    public static List<String> getSupportCurrencyList(String TSID) {
        OverseaSetting overseaSetting = getOverseaSetting(TSID);
        if (overseaSetting != null) {
            return overseaSetting.supportCurrencyList;
        }
        return new ArrayList<>();
    }

    /**
     * Omits.OmitInt marks a broker with no oversea setting, or an unknown TSID.
     */
    public static int getDefaultCurrency(String TSID) {
        OverseaSetting overseaSetting = getOverseaSetting(TSID);
        if (overseaSetting != null) {
            return overseaSetting.defaultCurrency;
        }
        return Omits.OmitInt;
    }

    /**
     * The -1 limit keeps trailing empty strings, so "a,," gives [a, "", ""] and "" gives [""].
     * Only null text gives an empty list.
     */
    public static List<String> splitToListKeepEmpty(String text) {
        List<String> resultList = new ArrayList<>();
        if (text != null) {
            String[] tmp = text.split(",", -1);
            resultList = new ArrayList<>(Arrays.asList(tmp));
        }

        return resultList;
    }

    /**
     * Splits exactly as splitToList does, dropping trailing empty strings and giving an empty list
     * for null or empty text.
     */
    public static List<String> splitCsv(String text) {
        List<String> resultList = new ArrayList<>();
        if (!isNullOrEmpty(text)) {
            String[] tmp = text.split(",");
            resultList = new ArrayList<>(Arrays.asList(tmp));
        }

        return resultList;
    }

    /**
     * Also identical in behaviour to splitToList.
     */
    public static List<String> splitCsvValues(String text) {
        List<String> resultList = new ArrayList<>();
        if (!isNullOrEmpty(text)) {
            String[] tmp = text.split(",");
            resultList = new ArrayList<>(Arrays.asList(tmp));
        }

        return resultList;
    }

    /**
     * Null for an empty TSID, an unknown broker, or a broker whose oversea setting is itself null.
     */
    public static OverseaSetting getOverseaSetting(String TSID) {
        if (!isNullOrEmpty(TSID)) {
            Broker broker = mBrokerConfig.brokers.findBroker(TSID);
            if (broker != null) {
                return broker.overseaSetting;
            }
        }
        return null;
    }

    /**
     * Reads the broker from TradeDataManager's trade cache, not from mBrokerConfig. Returns the
     * first area, in list order, whose exchange list holds exchangeId, or null.
     */
    public static OverseaSetting.ExchangeCodeType getOverseaAreaByExch(String TSID, int exchangeId) {
        if (!isNullOrEmpty(TSID)) {
            Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(TSID);
            if (broker != null && broker.overseaSetting != null) {
                for (OverseaSetting.ExchangeCodeType item : broker.overseaSetting.areaList) {
                    for (Integer exch : item.exchList) {
                        // exch is an Integer, so == here compares with the int parameter after
                        // unboxing, not by reference.
                        if (exch == exchangeId) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds an area's position by name, again from the trade cache, so the index fits that cache's
     * area list. Omits.OmitInt means no area or no match.
     */
    public static int getAreaIndex(String TSID, OverseaSetting.ExchangeCodeType areaItem) {
        if (areaItem != null && !isNullOrEmpty(TSID)) {
            Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(TSID);
            if (broker != null) {
                List<OverseaSetting.ExchangeCodeType> areaList = broker.overseaSetting.areaList;
                for (int i = 0; i < areaList.size(); i++) {
                    OverseaSetting.ExchangeCodeType item = areaList.get(i);
                    // Matches by name, not by object, so an area object from another source still
                    // finds its slot.
                    if (item != null && item.name.equals(areaItem.name)) return i;
                }
            }
        }
        return Omits.OmitInt;
    }

    /**
     * The reverse of getAreaIndex: null for a null index, an empty TSID, an unknown broker, or an
     * index not below the list size.
     */
    public static OverseaSetting.ExchangeCodeType getAreaByIndex(String TSID, Integer areaIndex) {
        if (areaIndex != null && !isNullOrEmpty(TSID)) {
            Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(TSID);
            if (broker != null && areaIndex < broker.overseaSetting.areaList.size()) {
                return broker.overseaSetting.areaList.get(areaIndex);
            }
        }
        return null;
    }

    /**
     * Builds and caches the TT choices for one TSID and trade type. It starts from the built-in
     * list and its first entry, then applies only the first broker item for this trade type, which
     * may replace the list, the enable flag and the default TT. The same cached object is returned
     * on every later call.
     */
    public static DefaultTradeTTItem getDefaultTradeTTItem(TradeAccount account, ProductType tradeType) {
        String TSID = (account != null) ? account.getTSID() : DEFAULT_BROKER_TSID;
        String identifier = TSID + '_' + tradeType;

        DefaultTradeTTItem item = mDefaultTradeTTItemMap.get(identifier);
        if (item == null) {
            item = new DefaultTradeTTItem();
            Broker broker = null;
            // An empty TSID skips the lookup, so the item is built from the built-in TT list
            // alone.
            if (!isNullOrEmpty(TSID)) {
                broker = mBrokerConfig.brokers.findBroker(TSID);
            }

            List<com.garnebex.djcoretrade.data.order.ProductType> productTypes = getEnabledTTTypes(tradeType);
            // For example, Stock starts as [STK_NORMAL, STK_AFTER, STK_ODD] (plus STK_QUOTE_ODD
            // when the feature is on) with STK_NORMAL as default; trade types with no built-in
            // list start empty with ProductType.None.
            com.garnebex.djcoretrade.data.order.ProductType defaultTT = (productTypes.size() > 0) ? productTypes.get(0) : com.garnebex.djcoretrade.data.order.ProductType.None;
            boolean enabled = true;
            if (broker != null && broker.tradeDefaultSetting.defaultTradeTT != null) {
                TradeTTSetting defaultTradeTT = broker.tradeDefaultSetting.defaultTradeTT;
                for (TradeTTSetting.TradeTTItem ttItem : defaultTradeTT.itemList) {
                    // 只處理第一筆符合當前 tradeType 的設定。
                    if (ttItem == null) continue;
                    // Null entries are skipped; the first non-null item whose trade code matches
                    // decides the result, and break stops the scan.
                    if (ttItem.tradeType == tradeType.getVersionCode()) {

                        if (ttItem.list != null) {
                            // The built-in list is cleared in place and refilled, in config order,
                            // from the comma-separated TT names.
                            productTypes.clear();
                            String[] tts = ttItem.list.split(",");
                            logger.debug("key={}, getDefaultTradeTTItem, tts={}", identifier, tts);
                            for (String t : tts) {
                                productTypes.add(com.garnebex.djcoretrade.data.order.ProductType.fromString(t));
                            }
                        }


                        // A missing enable counts as enabled; only a non-null value other than "1"
                        // (any case) disables the choice.
                        if (ttItem.enable == null || ttItem.enable.compareToIgnoreCase("1") == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                        // An explicit TT is used even when it is not in the list; without one, the
                        // first listed TT, or None for an empty list, is the default.
                        if (ttItem.tt != null) {
                            defaultTT = com.garnebex.djcoretrade.data.order.ProductType.fromString(ttItem.tt);
                        } else {
                            defaultTT = (productTypes.size() > 0) ? productTypes.get(0) : com.garnebex.djcoretrade.data.order.ProductType.None;
                        }

                        // The trade type is taken back from the item's code, not from the
                        // argument.
                        item.tradeType = ProductType.fromValue(ttItem.tradeType);
                        item.list = productTypes;
                        item.tt = defaultTT;
                        item.enable = enabled;

                        break;
                    }
                }
            }
            // item.list is still null only when no broker item matched, so the built-in values are
            // filled in and marked enabled.
            if (item.list == null) {
                item.tradeType = tradeType;
                item.list = productTypes;
                item.tt = defaultTT;
                item.enable = true;
            }

            mDefaultTradeTTItemMap.put(identifier, item);
        }

        return item;
    }

    /**
     * Returns a new list on every call, so getDefaultTradeTTItem can clear and refill it without
     * touching other results.
     */
    private static List<com.garnebex.djcoretrade.data.order.ProductType> getEnabledTTTypes(ProductType tradeType) {
        List<com.garnebex.djcoretrade.data.order.ProductType> list = new ArrayList<>();

        if (tradeType == Stock) {
            list.add(STK_NORMAL);
            list.add(STK_AFTER);
            list.add(STK_ODD);
            if (TradeUtil.isFeatureEnabled()) {
                list.add(STK_QUOTE_ODD);
            }
        } else if (tradeType == EmgStock) {
            list.add(STK_EMG);
            list.add(STK_ODD);
        }

        return list;
    }

    public static DefaultTradeOTItem getDefaultTradeOTItem(TradeAccount account, ProductType tradeType) {
        // 券商設定的 OT 清單與預設值會覆蓋商品的預設 OT 類型。
        String TSID = (account != null) ? account.getTSID() : DEFAULT_BROKER_TSID;
        // Same caching and first-match rules as getDefaultTradeTTItem, but the entries are account
        // types.
        String identifier = TSID + '_' + tradeType;

        DefaultTradeOTItem item = mDefaultTradeOTItemMap.get(identifier);
        if (item == null) {
            item = new DefaultTradeOTItem();
            Broker broker = null;
            if (!isNullOrEmpty(TSID)) {
                broker = mBrokerConfig.brokers.findBroker(TSID);
            }

            List<AccountType> accountTypes = getOTTypesForTradeType(tradeType);
            AccountType defaultOT = accountTypes.size() > 0 ? accountTypes.get(0) : AccountType.None;
            boolean enabled = true;

            if (broker != null && broker.tradeDefaultSetting.defaultTradeOT != null) {
                TradeOTSetting defaultTradeOT = broker.tradeDefaultSetting.defaultTradeOT;
                for (TradeOTSetting.TradeOTItem otItem : defaultTradeOT.itemList) {
                    if (otItem == null) continue;
                    if (otItem.tradeType == tradeType.getVersionCode()) {

                        // When a list is given, each code is read in the stock group for Stock and
                        // in the futures/options group for the four futures and options types. For
                        // any other trade type the list is cleared and nothing is added.
                        if (otItem.list != null) {
                            accountTypes.clear();
                            String[] ots = otItem.list.split(",");
                            logger.debug("key={}, getDefaultTradeOTItem, ots={}", identifier, ots);
                            for (String ot : ots) {
                                if (tradeType == Stock) {
                                    accountTypes.add(AccountType.fromCodeString(STK_CASH.getVersionCode(), ot));
                                } else if (tradeType == Future || tradeType == FutureM || tradeType == Option || tradeType == OptionM) {
                                    accountTypes.add(AccountType.fromCodeString(FUTOPT.getVersionCode(), ot));
                                }
                            }
                        }

                        if (otItem.enable == null || otItem.enable.compareToIgnoreCase("1") == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }

                        // A default OT is used only when it is numeric; otherwise the first listed
                        // type, or None, becomes the default.
                        if (otItem.ot != null && TradeUtil.isNumeric(otItem.ot)) {
                            if (tradeType == Stock) {
                                defaultOT = AccountType.fromCodeString(STK_CASH.getVersionCode(), otItem.ot);
                            } else if (tradeType == Future || tradeType == FutureM || tradeType == Option || tradeType == OptionM) {
                                defaultOT = AccountType.fromCodeString(FUTOPT.getVersionCode(), otItem.ot);
                            }
                        } else {
                            defaultOT = (accountTypes.size() > 0) ? accountTypes.get(0) : AccountType.None;
                        }

                        item.tradeType = ProductType.fromValue(otItem.tradeType);
                        item.list = accountTypes;
                        item.ot = defaultOT;
                        item.enable = enabled;

                        break;
                    }
                }
            }
            if (item.list == null) {
                item.tradeType = tradeType;
                item.list = accountTypes;
                item.ot = defaultOT;
                item.enable = true;
            }

            mDefaultTradeOTItemMap.put(identifier, item);
        }
        return item;
    }

    /**
     * Stock and Future include a day-trade type; FutureM, Option and OptionM get only auto, open
     * and offset; every other trade type gets an empty list. The first entry is the default when a
     * broker gives no OT.
     */
    public static List<AccountType> getOTTypesForTradeType(ProductType tradeType) {
        List<AccountType> list = new ArrayList<>();

        if (tradeType == Stock) {
            list.add(STK_CASH);
            list.add(STK_MARGIN_LONG);
            list.add(STK_MARGIN_SHORT);
            list.add(STK_DAYTRADE); // 當沖
        } else if (tradeType == Future) {
            list.add(F_AUTO);
            list.add(F_OPENINT);
            list.add(F_OFFSET);
            list.add(F_DAYTRADE); // 當沖
        } else if (tradeType == FutureM) {
            list.add(F_AUTO);
            list.add(F_OPENINT);
            list.add(F_OFFSET);
        } else if (tradeType == Option) {
            list.add(F_AUTO);
            list.add(F_OPENINT);
            list.add(F_OFFSET);
        } else if (tradeType == OptionM) {
            list.add(F_AUTO);
            list.add(F_OPENINT);
            list.add(F_OFFSET);
        }

        return list;
    }

    /**
     * Same caching and first-match rules as the TT and OT getters, for time-in-force values read
     * from the broker's main trade-condition setting.
     */
    public static DefaultTradeConditionItem getDefaultTradeConditionItem(TradeAccount account, ProductType tradeType) {
        String TSID = (account != null) ? account.getTSID() : DEFAULT_BROKER_TSID;
        String identifier = TSID + '_' + tradeType;

        DefaultTradeConditionItem item = mDefaultTradeConditionItemMap.get(identifier);
        if (item == null) {
            item = new DefaultTradeConditionItem();
            Broker broker = null;
            if (!isNullOrEmpty(TSID)) {
                broker = mBrokerConfig.brokers.findBroker(TSID);
            }

            List<TimeInForce> conditionList = getTradeConditionsForType(tradeType);
            // Without a matching item the default stays ROD for every trade type, and is not taken
            // from the built-in list's first entry.
            TimeInForce defaultCondition = TimeInForce.ROD;
            boolean enabled = true;
            if (broker != null && broker.tradeDefaultSetting.defaultTradeCondition != null) {
                TradeConditionSetting defaultTradeCondition = broker.tradeDefaultSetting.defaultTradeCondition;
                for (TradeConditionSetting.TradeConditionItem condItem : defaultTradeCondition.itemList) {
                    if (condItem == null) continue;

                    if (condItem.tradeType == tradeType.getVersionCode()) {
                        if (condItem.list != null) {
                            conditionList.clear();
                            String[] conds = condItem.list.split(",");
                            logger.debug("key={}, getDefaultTradeConditionItem, conds={}", identifier, conds);
                            for (String cond : conds) {
                                conditionList.add(TimeInForce.fromString(cond));
                            }
                        }

                        if (condItem.enable == null || condItem.enable.compareToIgnoreCase("1") == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }

                        if (condItem.cond != null) {
                            defaultCondition = TimeInForce.fromString(condItem.cond);
                        } else {
                            // The list's first entry becomes the default only when a matching item
                            // exists but gives no cond.
                            defaultCondition = (conditionList.size() > 0) ? conditionList.get(0) : TimeInForce.None;
                        }

                        item.tradeType = ProductType.fromValue(condItem.tradeType);
                        item.list = conditionList;
                        item.cond = defaultCondition;
                        item.enable = enabled;

                        break;
                    }
                }
            }
            if (item.list == null) {
                item.tradeType = tradeType;
                item.list = conditionList;
                item.cond = defaultCondition;
                item.enable = true;
            }

            mDefaultTradeConditionItemMap.put(identifier, item);
        }

        return item;
    }

    /**
     * Same as getDefaultTradeConditionItem, but the items come from the confirm-UI block, and the
     * results go in their own cache.
     */
    public static DefaultTradeConditionItem getDefaultConfirmUITradeConditionItem(TradeAccount account, ProductType tradeType) {
        String TSID = (account != null) ? account.getTSID() : DEFAULT_BROKER_TSID;
        String identifier = TSID + '_' + tradeType;

        DefaultTradeConditionItem item = mDefaultConfirmUISettingTradeConditionItemMap.get(identifier);
        if (item == null) {
            item = new DefaultTradeConditionItem();
            Broker broker = null;
            if (!isNullOrEmpty(TSID)) {
                broker = mBrokerConfig.brokers.findBroker(TSID);
            }

            List<TimeInForce> conditionList = getTradeConditionsForType(tradeType);
            TimeInForce defaultCondition = TimeInForce.ROD;
            boolean enabled = true;
            // Needs both the main condition block and the confirm-UI condition list; if either is
            // missing, the built-in list with ROD is used.
            if (broker != null && broker.tradeDefaultSetting.defaultTradeCondition != null
                    && broker.tradeDefaultSetting.defaultConfirmUISetting != null
                    && broker.tradeDefaultSetting.defaultConfirmUISetting.defaultTradeCondition != null
                    && broker.tradeDefaultSetting.defaultConfirmUISetting.defaultTradeCondition.itemList != null) {
                TradeConditionSetting defaultTradeCondition = broker.tradeDefaultSetting.defaultConfirmUISetting.defaultTradeCondition;
                for (TradeConditionSetting.TradeConditionItem condItem : defaultTradeCondition.itemList) {
                    if (condItem == null) continue;

                    if (condItem.tradeType == tradeType.getVersionCode()) {
                        if (condItem.list != null) {
                            conditionList.clear();
                            String[] conds = condItem.list.split(",");
                            logger.debug("key={}, getDefaultTradeConditionItem, conds={}", identifier, conds);
                            for (String cond : conds) {
                                conditionList.add(TimeInForce.fromString(cond));
                            }
                        }

                        if (condItem.enable == null || condItem.enable.compareToIgnoreCase("1") == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }

                        if (condItem.cond != null) {
                            defaultCondition = TimeInForce.fromString(condItem.cond);
                        } else {
                            defaultCondition = (conditionList.size() > 0) ? conditionList.get(0) : TimeInForce.None;
                        }

                        item.tradeType = ProductType.fromValue(condItem.tradeType);
                        item.list = conditionList;
                        item.cond = defaultCondition;
                        item.enable = enabled;

                        break;
                    }
                }
            }
            if (item.list == null) {
                item.tradeType = tradeType;
                item.list = conditionList;
                item.cond = defaultCondition;
                item.enable = true;
            }

            mDefaultConfirmUISettingTradeConditionItemMap.put(identifier, item);
        }

        return item;
    }

    /**
     * Order matters: when a broker item lists no conditions and gives no cond, the first entry
     * here becomes the default.
     */
    public static List<TimeInForce> getTradeConditionsForType(ProductType tradeType) {
        List<TimeInForce> list = new ArrayList<>();

        if (tradeType == Future) {
            list.add(TimeInForce.ROD);
            list.add(TimeInForce.IOC);
            list.add(TimeInForce.FOK);
        } else if (tradeType == FutureM) {
            list.add(TimeInForce.ROD);
            list.add(TimeInForce.IOC);
            list.add(TimeInForce.FOK);
        } else if (tradeType == Option) {
            list.add(TimeInForce.ROD);
            list.add(TimeInForce.IOC);
            list.add(TimeInForce.FOK);
        } else if (tradeType == OptionM) {
            // OptionM's built-in list has no ROD.
            list.add(TimeInForce.IOC);
            list.add(TimeInForce.FOK);
        } else if (tradeType == Stock) {
            list.add(TimeInForce.ROD);
            list.add(TimeInForce.IOC);
            list.add(TimeInForce.FOK);
        }

        return list;
    }

    /**
     * Looks up the broker's single default price-field item and returns its field id when the
     * item's price type matches. An account with an unknown TSID falls back to the broker found
     * under "", the same TSID as DEFAULT_BROKER_TSID.
     */
    public static int getDefaultPtPriceFieldId(TradeAccount account, PriceType priceType) {
        String TSID = "";
        if (account != null && isBrokerValid(account.getTSID())) {
            TSID = account.getTSID();
        }

        Broker broker = mBrokerConfig.brokers.findBroker(TSID);
        if (broker != null && priceType != null && broker.tradeDefaultSetting.defaultPTPriceField != null
                && broker.tradeDefaultSetting.defaultPTPriceField.item != null) {
            PTPriceFieldItem item = broker.tradeDefaultSetting.defaultPTPriceField.item;

            // One item is compared, not a list, so only one price type per broker can have a
            // default field.
            if (item.ptType == priceType.getVersionCode()) {
                if (TradeUtil.isNumeric(item.fieldId)) {
                    return Integer.parseInt(item.fieldId);

                }
            }
        }
        // -1 means no broker, no item, a different price type, or a field id that is not numeric.
        return -1;
    }

    /**
     * Maps a normal/non-normal flag string to the broker's emerging-stock TT string, matched
     * ignoring case. A broker with no EmgTTTypeList gives STK_EMG's code as a string; no match, or
     * no broker, gives null.
     */
    public static String getEmgTTType(TradeAccount account, String isEmgTTTypeNormal) {
        String TSID = "";
        if (account != null) {
            TSID = account.getTSID();
        }

        Broker broker = mBrokerConfig.brokers.findBroker(TSID);
        if (broker != null) {
            List<EmgTTType> emgTtTypes = broker.EmgTTTypeList;
            if (emgTtTypes == null) {
                return String.valueOf(com.garnebex.djcoretrade.data.order.ProductType.STK_EMG.getVersionCode());
            }

            for (EmgTTType item : emgTtTypes) {
                if (item == null) continue;
                if (item.isEmgTTTypeNormal.compareToIgnoreCase(isEmgTTTypeNormal) == 0) {
                    return item.tt;
                }
            }
        }

        return null;
    }

    /**
     * Tells whether a TT is an emerging-stock TT for the broker. With a list, any item whose tt
     * equals the TT's code counts; without one, only STK_EMG counts. A null TT or an unknown
     * broker gives false.
     */
    public static boolean isEmgTTType(String TSID, com.garnebex.djcoretrade.data.order.ProductType TT) {
        if (TT != null) {
            // A null TSID is looked up as "", the same TSID as DEFAULT_BROKER_TSID.
            if (TSID == null) TSID = "";
            Broker broker = mBrokerConfig.brokers.findBroker(TSID);
            if (broker != null) {
                List<EmgTTType> emgTtTypes = broker.EmgTTTypeList;
                if (emgTtTypes != null) {
                    for (EmgTTType item : emgTtTypes) {
                        if (item == null) continue;
                        if (item.tt.compareToIgnoreCase(String.valueOf(TT.getVersionCode())) == 0) {
                            return true;
                        }
                    }
                } else {
                    // Both sides are the decimal strings of int codes, so this is plain code
                    // equality.
                    if (String.valueOf(TT.getVersionCode()).compareToIgnoreCase(String.valueOf(STK_EMG.getVersionCode())) == 0) {
                        return true;
                    }
                }

            }

        }
        return false;
    }

    /**
     * Warnings stay on unless a configured broker sets symWarningNotice to something other than
     * "1".
     */
    public static boolean isSymWarningEnabled(TradeAccount account) {
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                if (broker.tradeDefaultSetting.symWarningNotice == null)
                    return true;
                return broker.tradeDefaultSetting.symWarningNotice.equals("1");
            }
        }

        return true;
    }

    /**
     * The broker's orderPendingDelay is read as seconds and returned in milliseconds: "3" gives
     * 3000. With no broker, or a value that does not parse, the delay stays 2 s, which is 2000.
     */
    public static int getOrderPendingDelayMs(TradeAccount account) {
        int sec = 2;
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                try {
                    sec = Integer.parseInt(broker.tradeDefaultSetting.orderPendingDelay);
                } catch (Exception ignored) {
                }
            }
        }
        return sec * 1000;
    }

    /**
     * Unknown accounts and brokers count as enabled; only a configured broker's isEnabled can
     * return false.
     */
    public static boolean isBrokerEnabled(TradeAccount account) {
        if (account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                return broker.isEnabled();
            }
        }

        return true;
    }

    /**
     * Returns (maxVolumeCheck, maxPriceCheck) for the first area whose name matches areaString
     * ignoring case. It reads mBrokerConfig, not the trade cache that the other area helpers use.
     */
    public static Pair2<String, String> getAreaLimitChecks(TradeAccount account, String areaString) {
        if (!isNullOrEmpty(areaString) && account != null && isBrokerValid(account.getTSID())) {
            Broker broker = mBrokerConfig.brokers.findBroker(account.getTSID());
            if (broker != null) {
                List<OverseaSetting.ExchangeCodeType> areaList = broker.overseaSetting.areaList;
                if (areaList != null) {
                    for (OverseaSetting.ExchangeCodeType item : areaList) {
                        if (item == null) continue;
                        if (item.name.equalsIgnoreCase(areaString)) {
                            return new Pair2<>(item.maxVolumeCheck, item.maxPriceCheck);
                        }
                    }
                }
            }
        }
        // Two empty strings mean no area, no broker or no match.
        return new Pair2<>("", "");
    }
}
