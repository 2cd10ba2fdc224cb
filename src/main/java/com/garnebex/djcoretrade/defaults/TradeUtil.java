/*
 * Static helpers for the trade module, with no state of their own. They classify market types,
 * sub-types and order product types into trade categories, account types, exchanges and lot sizes,
 * and test those categories against the broker-supported bitmask and per-exchange system status.
 * Broker text, names, oversea areas and filter model IDs come from the broker configuration cached
 * in TradeDataManager, and account lists come from AccountService, so answers reflect whatever
 * those singletons hold at call time. Several builders turn symbol details or oversea items into
 * SymbolQuery objects, using getParentCode, resolveDisplayNameWithSymbol and getLotSize along the
 * way. The rest wraps SharedPreferences access, number parsing and formatting, and picks regular
 * or odd-lot quote fields for order prices and leg spreads.
 */
package com.garnebex.djcoretrade.defaults;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.PrefsEditorWriter;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.cert.CAInfo;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.symbol.SymbolUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Trade元件工具方法集合
 */
public class TradeUtil {

    /**
     * Log tag used by isTradeable and isTradeUIShown when they log why a symbol is or isn't
     * tradeable.
     */
    private final static String TAG = "TradeUtil";

    /**
     * Value that isBAQueueSupported looks for among the values of the UI config's symbol summary
     * mapping; the key that maps to it is parsed as the numeric view ID.
     */
    private static final String BAQUEUE = "BAQueue";

    // billing相關
    public static final String BILLING_SUB_DAY_TRADE_NAME = "billing_sub_day_trade";
    /**
     * Each billing _TYPE key is its matching _NAME key with "_filter" appended. The three
     * hist-match filter keys (sub, st, fo) have no name of their own and share the single
     * BILLING_HIST_MATCH_NAME.
     */
    public static final String BILLING_SUB_DAY_TRADE_TYPE = "billing_sub_day_trade_filter";
    public static final String BILLING_SUB_DEBIT_CREDIT_NAME = "billing_sub_debit_credit";
    public static final String BILLING_SUB_DEBIT_CREDIT_TYPE = "billing_sub_debit_credit_filter";
    public static final String BILLING_FO_DAY_TRADE_NAME = "billing_fo_day_trade";
    public static final String BILLING_FO_DAY_TRADE_TYPE = "billing_fo_day_trade_filter";
    public static final String BILLING_FO_DEBIT_CREDIT_NAME = "billing_fo_debit_credit";
    public static final String BILLING_FO_DEBIT_CREDIT_TYPE = "billing_fo_debit_credit_filter";
    public static final String BILLING_FO_EQUITY_NAME = "billing_fo_equity";
    public static final String BILLING_FO_EQUITY_TYPE = "billing_fo_equity_filter";
    public static final String BILLING_PREF_NAME = "billing_pref";
    public static final String BILLING_REALIZED_GAIN_NAME = "billing_realized_gain";
    public static final String BILLING_REALIZED_GAIN_TYPE = "billing_realized_gain_filter";
    public static final String BILLING_UNREALIZED_GAIN_NAME = "billing_unrealized_gain";
    public static final String BILLING_UNREALIZED_GAIN_TYPE = "billing_unrealized_gain_filter";
    public static final String BILLING_STATE_ACC_NAME = "billing_state_acc";
    public static final String BILLING_STATE_ACC_TYPE = "billing_state_acc_filter";
    public static final String BILLING_SUB_HIST_MATCH_TYPE = "billing_sub_hist_match_filter";
    public static final String BILLING_ST_HIST_MATCH_TYPE = "billing_st_hist_match_filter";
    public static final String BILLING_FO_HIST_MATCH_TYPE = "billing_fo_hist_match_filter";
    public static final String BILLING_HIST_MATCH_NAME = "billing_hist_match";
    public static final String BILLING_SUB_MONTH_TRADE_NAME = "billing_sub_month_trade";
    public static final String BILLING_SUB_MONTH_TRADE_TYPE = "billing_sub_month_trade_filter";

    /**
     * 狀態filter kind類型常數值
     */
    public static final String FILTER_CAN_BE_MODIFIED_KIND_VALUE = "1";
    /**
     * Paired with FILTER_KIND_KEY: "1" is the can-be-modified status filter value and "-1" the
     * default one, both kept as strings.
     */
    public static final String FILTER_DEFAULT_KIND_VALUE = "-1";

    /**
     * Filter type for the order query, 也認為是狀態filter key值
     */
    public static final String FILTER_KIND_KEY = "kind";
    public static final String QUERY_FILTER_TYPE = "filter_type";
    public static final String STOCK_FILTER_TYPE = "stock_filter_type";
    public static final String SUB_FILTER_TYPE = "sub_filter_type";
    public static final String FU_FILTER_TYPE = "fu_filter_type";
    public static final String FUTURE_FILTER_TYPE = "future_filter_type";
    public static final String OVERSEA_FILTER_TYPE = "oversea_filter_type";

    public static final String SUMMARY_FILTER_TYPE = "summary_filter_type";
    public static final String FILTER_TYPE_SUM = "filter_type_sum";
    public static final String FU_FILTER_TYPE_SUM = "fu_filter_type_sum";

    /**
     * Filter string separator
     */
    public static final String FILTER_SEPARATOR = ",";
    public static final String FILTER_EQUAL = ":";

    /**
     * 數量上下限預設值
     */
    public static final String DEFALUT_QTY_UPLIMIT_OPTION_INDEX = "200";    // 選擇權指數
    /**
     * Quantity limits are kept as strings, unlike DEFAULT_QTY and the int markers below, so they
     * must be parsed before any arithmetic.
     */
    public static final String DEFALUT_QTY_UPLIMIT_FUTURE_INDEX = "100";    // 一般指數
    public static final String DEFALUT_QTY_UPLIMIT_SET = "499";            // 買賣組合單
    public static final String DEFALUT_QTY_UPLIMIT_ODD = "999";            // 盤中零股
    public static final String DEFAULT_QTY_DOWNLIMIT = "1";
    public static final int NO_UPLIMIT_QTY = 0;
    /**
     * getOrderPrice compares the typed price against this empty string, so an empty price means
     * none was entered and no limit price is returned.
     */
    public static final String DEFAULT_PRICE = "";
    public static final int DEFAULT_QTY = 1;
    public static final int INVALID_QTY = -1;
    /**
     * Returned by parseIntOrInvalid for blank input and, as the text "-1", by getLotSize when the
     * product type has no lot size; isInvalid tests for the same -1.
     */
    public static final int INVALID_LOTSIZE = -1;

    /**
     * MIMA規則
     */
    public static final String MIMA_RULE_VOICE = "1";
    public static final String MIMA_RULE_NET = "";

    /**
     * Preference Related
     */
    public static final String QUERY_PREF_NAME = "trade_order_query";
    public static final String HOLDING_PREF_NAME = "trade_holding_query";
    public static final String MATCH_PREF_NAME = "trade_match_query";
    /**
     * Same file name as MATCH_PREF_NAME, so values stored under either constant land in one
     * preference file and their keys share one namespace.
     */
    public static final String MATCH_AVG_PREF_NAME = "trade_match_query";

    /**
     * Shares the value -1 with INVALID_QTY and INVALID_LOTSIZE.
     */
    public static final int INVALID_INTEGER = -1;

    public static boolean isTradeable(int supportType, int quote, int rank) {
        // The broker's supported types and the symbol's trade type are bit flags, so one AND
        // decides it: with supportType 0b0110 and a symbol type code of 0b0100 the result is
        // 0b0100, non-zero, so the symbol is tradeable, while a code sharing no bit gives 0 and
        // false. The binary strings are logged to show which bits met.
        int symbolType = getTradeType(quote, rank).getVersionCode();
        Log.d(TAG, "isTradeable: (broker support type)"
            + Integer.toBinaryString(supportType)
            + " & (symbol trade type)"
            + Integer.toBinaryString(symbolType));
        return (supportType & symbolType) != 0;
    }

    /**
     * 從symbolId中看可不可以交易
     */
    public static boolean isSymbolTradeable(String symbolId, boolean isRank) {
        // Null or empty IDs, and IDs from which no exchange can be parsed, are not tradeable;
        // otherwise the answer is the SystemStatus flag kept for that exchange's numeric ID.
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            Exchange exchange = SymbolId.parseExchange(symbolId, isRank);
            if (exchange != null) {
                int exchCode = exchange.getID();
                return SystemStatus.getInstance().isStatusFlagSet(exchCode);
            }
        }
        return false;
    }

    public static boolean isPositiveNumber(String number) {
        // "0" is turned away by the string compare before Integer.valueOf runs; the value must
        // then also be above zero, so "10" gives true while "-3" and "abc" give false.
        return isNumeric(number)
            && number.compareToIgnoreCase(String.valueOf(0)) != 0
            && Integer.valueOf(number) > 0;
    }

    public static String multiplyQty(String lot, int qty) {
        // The lot text is parsed as int and multiplied, for example "1000" with qty 3 gives
        // "3000"; a non-numeric lot or a qty of zero or below yields "0" rather than an error.
        if (isNumeric(lot) && isPositive(qty)) {
            return String.valueOf(Integer.parseInt(lot) * qty);
        } else {
            return String.valueOf(0);
        }
    }

    public static String divideQty(String lot, int qty) {
        // Integer division truncates: "1500" divided by 1000 gives "1", and "999" by 1000 gives
        // "0", the same text as for invalid input, so the two can't be told apart from the result.
        if (isNumeric(lot) && isPositive(qty)) {
            return String.valueOf(Integer.parseInt(lot) / qty);
        } else {
            return String.valueOf(0);
        }
    }

    public static int parseIntOrInvalid(String value) {
        // Null, empty, or anything QuoteFormatUtil treats as a blank quote value maps to -1
        // instead of throwing, so an absent lot size still fits in an int.
        if (value == null || value.length() <= 0 || QuoteFormatUtil.isBlankValue(value)) {
            return TradeUtil.INVALID_LOTSIZE;
        } else {
            return Integer.parseInt(value);
        }
    }

    public static boolean isTradeableSymbol(StockDetail stockDetail) {
        // Delegates with the detail's market type, its sub-symbol type as rank, its exchange,
        // trade ID and display name.
        return isTradeUIShown(
            stockDetail.getMarketType(),
            stockDetail.getSubSymbolType(),
            stockDetail.getMarket(),
            stockDetail.getTradeId(),
            stockDetail.getDisplayName()  // fuName
        );
    }

    /**
     * Checks run in order and the first failing one returns false: a build without trade mode,
     * then a product type not among the broker-supported types, then per-type rules. Oversea
     * symbols pass only if some trade system's broker lists the symbol's exchange ID in one of its
     * oversea areas; a null exchange gives false. All other types need a non-empty trade ID,
     * except TW_FUTURE with rank 1.
     */
    public static boolean isTradeUIShown(MarketType quote, int rank, Exchange detail,
                                         String tradeID, String fuName) {
        // 無交易模式
        if (!AppContextHolder.getAppBuildInfo().isTradeMode()) {
            Log.d(TAG, "isTradeUIShown: buildInfo.isTradeMode = false");
            return false;
        }

        // The cached broker configuration is read only by the oversea branch below.
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        // 此證券不可交易
        if (!isTradeable(TradeDefaults.getSupportedTradeTypes(), quote.getVersionCode(), rank)) {
            Log.d(TAG, "isTradeUIShown: isTradeable = false");
            return false;
        }

        if (getTradeType(quote.getVersionCode(), rank) == ProductType.Oversea) {
            if (detail != null) {
                // Scans every trade system ID the trade manager reports and every area of its
                // broker; the first exchange code equal to the symbol's exchange ID returns true
                // at once.
                for (String brokerId : DataAgentFactory.getTradeManager(null).getTSIDList()) {
                    Broker broker = config.brokers.findBroker(brokerId);
                    if (broker != null && broker.overseaSetting != null &&
                        broker.overseaSetting.areaList != null) {
                        for (ExchangeCodeType type : broker.overseaSetting.areaList) {
                            for (Integer code : type.exchList) {
                                if (code == detail.getID()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }

        // 台指期特殊condition
        boolean isTwFuture = quote == MarketType.TW_FUTURE && rank == 1;
        // TW_FUTURE with rank 1 is let through without a trade ID; every other non-oversea type
        // must carry one or the trade UI stays hidden.
        if (!isTwFuture && DjHelper.isNullOrEmpty(tradeID)) {
            Log.d(TAG, "isTradeUIShown: " + fuName + " getTradeID = null");
            return false;
        }
        return true;
    }

    /**
     * 將 {@link MarketType} & sst 代號轉換成交易種類
     */
    public static ProductType getTradeType(int quote, int rank) {
        // Market types not named in the switch keep None, which toMarketCategory maps to
        // AccountType.None and getMarketOfType to null. TW_FUTURE with rank 1 gives FutureM and
        // with any other rank Future; STOCK, unlike TW_STOCK, is treated as oversea.
        ProductType type = ProductType.None;
        switch (MarketType.fromValue(quote)) {
            case TW_STOCK: // 一般股票
                type = ProductType.Stock;
                break;
            case STOCK:
                type = ProductType.Oversea;
                break;
            case TW_FUTURE: // 期貨
                type = (rank == 1) ? ProductType.FutureM : ProductType.Future;
                break;
            case TW_OPTION: // 選擇權
                type = ProductType.Option;
                break;
            case TW_EMGSTOCK:
                type = ProductType.EmgStock;
                break;
        }
        return type;
    }

    /**
     * 將 {@link OrderTradeType} 轉換成交易種類
     */
    public static ProductType getTradeTypeOf(TradeAccount account,
                                             com.garnebex.djcoretrade.data.order.ProductType type,
                                             String field1,
                                             String field2) {
        // A null account gives an empty TSID, which is still passed to the emerging-stock check.
        String tsId = (account != null) ? account.getTSID() : "";
        // The broker-specific emerging-stock mapping is tested first, so a product type the broker
        // configures as emerging returns EmgStock even where the switch below would say Stock.
        if (TradeDefaults.isEmgTTType(tsId, type)) {
            return ProductType.EmgStock;
        }

        // Oversea sub-types are tested next; they are not among the switch cases, so without this
        // check they would fall through to None.
        if (TradeUtil.isOverseaType(type)) { // must be matched prior
            return ProductType.Oversea;
        }

        switch (type) {
            case STK_NORMAL:
            case STK_ODD:
            case STK_QUOTE_ODD:
            case STK_AFTER:
            case STK_EMG:
            case STK_EMG_ODD:
                return ProductType.Stock;
            case F_FUTURE:
                // Both extra fields non-empty selects the M variant; if either is null or empty
                // the plain Future or Option is returned.
                if (!DjHelper.isNullOrEmpty(field1) && !DjHelper.isNullOrEmpty(field2)) {
                    return ProductType.FutureM;
                }
                return ProductType.Future;
            case F_OPTION:
                if (!DjHelper.isNullOrEmpty(field1) && !DjHelper.isNullOrEmpty(field2)) {
                    return ProductType.OptionM;
                }
                return ProductType.Option;
        }
        return ProductType.None;
    }

    /**
     * 將交易種類轉換成帳號類別
     */
    public static AccountType toMarketCategory(ProductType type) {
        // Stock and emerging stock share the Stock account type, all four futures and options
        // variants the Future one, and oversea uses Sub; None and any other value give
        // AccountType.None.
        switch (type) {
            case Stock:
            case EmgStock:
                return AccountType.Stock;
            case Future:
            case FutureM:
            case Option:
            case OptionM:
                return AccountType.Future;
            case Oversea:
                return AccountType.Sub;
        }
        return AccountType.None;
    }

    /**
     * Give a trade type, get if its flag is enabled in broker
     */
    public static boolean isTradeTypeEnabled(ProductType tradeType) {
        // Same flag test as isTradeable, but starting from a known ProductType rather than from a
        // market type and rank.
        return ProductType.containsFlag(tradeType, TradeDefaults.getSupportedTradeTypes());
    }

    /**
     * 是否是台期小台
     */
    public static boolean isFutureMini(int quote, int rank) {
        // True only for TW_FUTURE with rank 1, the one case getTradeType turns into FutureM;
        // isTwFutureMini tests the same pair directly without the conversion.
        return ProductType.FutureM == getTradeType(quote, rank);
    }

    /**
     * @return "seq,CommonName"
     */
    public static String getCertInfo(TradeAccount acct) {
        // An empty string comes back when there is no account, no certificate result or no result
        // data. The data is cast to CAInfo, so a result carrying another type throws
        // ClassCastException.
        if (acct != null) {
            ICertOperationResult result = CertCenter.getInstance().getCertDataForTrade(acct);
            if (result != null) {
                final CAInfo info = (CAInfo) result.resultData();
                if (info != null) {
                    return info.SeqNO() + "," + info.CommonName();
                }
            }
        }
        return "";
    }

    /**
     * 取得交易的確認日期文字
     */
    public static String getTradeConfirmDate(Context context,
                                             com.garnebex.djcoretrade.data.order.ProductType productType) {
        // Only futures and options orders get a confirm-date text; other types, and a theme that
        // defines no text, give an empty string.
        if (isFuture(productType)) {
            // 期權期貨的確認文字描述
            ThemeManager themeMgr = ThemeManager.getInstance();
            String text = themeMgr.getUIText(ResourceIds.StringRes.string_custom_trade_confirm_date_fo);
            if (!DjHelper.isNullOrEmpty(text)) {
                return text;
            }
        }
        return "";
    }

    /**
     * 從交易類別來判斷是否是期貨類別
     */
    private static boolean isFuture(com.garnebex.djcoretrade.data.order.ProductType type) {
        // Null counts as not futures; only F_FUTURE and F_OPTION do.
        return (type != null) && (type == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE || type == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
    }

    public static String getPrefString(Context context, String fileName,
                                       String prefName, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The result starts as the default so that it is what gets returned when getString throws
        // and the exception is swallowed.
        String result = defaultValue;
        try {
            // if changed XML stored primitive map to string with 'value', may
            // let this exception occurred
            result = pref.getString(prefName, defaultValue);
        } catch (ClassCastException ex) {
            // 型別不符時回傳預設值
        }
        return result;
    }

    /**
     * A value stored under this key with another type, such as the string "5", is not converted;
     * getInt throws ClassCastException and the default is returned.
     */
    public static int getPrefInt(Context context, String fileName, String prefName, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        int result = defaultValue;
        try {
            result = pref.getInt(prefName, defaultValue);
        } catch (ClassCastException ex) {
            // 型別不符時回傳預設值
        }
        return result;
    }

    public static void putPrefInt(Context context, String fileName, String prefName, int value) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(prefName, value);
        // commit writes synchronously and blocks until the file is saved; putPrefString uses apply
        // instead, which returns before the disk write finishes.
        ed.commit();
    }

    public static void putPrefString(Context context, String fileName, String prefName, String value) {
        SharedPreferences.Editor ed = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // The write is queued with apply, unlike putPrefInt and putPrefStringEditor, which commit
        // synchronously.
        PrefsEditorWriter.putString(ed, prefName, value).apply();
    }

    /**
     * Same read logic as getPrefString: a stored value of another type yields the default.
     */
    public static String getPrefStringCompat(Context context, String fileName, String prefName, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String result = defaultValue;
        try {
            // if changed XML stored primitive map to string with 'value', may let this exception occurred
            result = pref.getString(prefName, defaultValue);
        } catch (ClassCastException ex) {
            // 型別不符時回傳預設值
        }
        return result;
    }

    public static void putPrefStringEditor(Context context, String fileName, String prefName, String value) {
        SharedPreferences.Editor ed =(context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit());
        PrefsEditorWriter.putString(ed, prefName, value);
        // commit is called on ed itself, so the write is synchronous and finished when this method
        // returns.
        ed.commit();
    }

    /**
     * 清空整個preference file內容
     */
    public static void clearPrefs(Context context, String fileName) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // clear removes every key in the file, not only those written by these helpers; commit
        // makes the removal synchronous.
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            ed.clear();
            ed.commit();
        }
    }

    public static boolean isNumeric(String str) {
        try {
            // Double.parseDouble decides: "12", "-3.5", " 7 " (surrounding whitespace is trimmed),
            // "1e3" and "Infinity" all count as numeric; "NaN" parses but is rejected on the next
            // line; null and "" throw and give false.
            final double value = Double.parseDouble(str);
            return !Double.isNaN(value);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "1" or "true" (any case) give true, "0" or "false" give false; anything else gives the
     * default.
     */
    public static boolean toBoolean(String str, boolean defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        // Surrounding whitespace is ignored, so " TRUE " gives true, while "yes" or "2" fall
        // through to the default.
        String value = str.trim();
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equals("0") || value.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    public static boolean isInteger(String str) {
        try {
            // Integer.valueOf accepts only whole numbers in int range with an optional sign: "42"
            // and "-7" pass, while "4.0", "3000000000" and null fail.
            Integer.valueOf(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判斷此商品的摘要畫面是否包含BAQueue
     */
    public static boolean isBAQueueSupported(int quote, int rank, int status) {
        // The UI config is fetched from the shared object store and cast. Mapping values are
        // searched for "BAQueue", and if several keys map to it, the last one met in iteration
        // order wins.
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        String id = "";
        Map<String, String> mapping = uiConfig.getSymbolSummaryMapping();
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            if (entry.getValue().equals(BAQUEUE)) {
                id = entry.getKey();
            }
        }

        // The matching key is parsed as the view ID and looked for among the summary views
        // configured for this market type, rank and status; the first hit ends the loop with true.
        int intid = Integer.valueOf(id).intValue();
        boolean support = false;
        int[] types = uiConfig.getSymbolSummaryViews(quote, rank, status);
        for (int type : types) {
            if (type == intid) {
                support = true;
                break;
            }
        }

        return support;
    }

    /**
     * Get the display name (a formatted string) of broker
     * @param tradeAcct account
     * @return  券商名稱與帳號, 以空白分隔
     */
    public static String getBrokerDisplayName(TradeAccount tradeAcct) {
        // The broker name is prefixed only in default-broker builds, and only when the cached
        // config has a named broker for the account's TSID; every other case returns the bare
        // display account ID. Example: broker name "X" and display AID "123" give "X 123".
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        Broker broker = config.brokers.findBroker(tradeAcct.getTSID());
        if (AppContextHolder.getAppBuildInfo().isDefaultBroker() && broker != null) {
            if (!DjHelper.isNullOrEmpty(broker.name)) {
                return String.format("%s %s", broker.name, tradeAcct.getDisplayAID());
            }
            return tradeAcct.getDisplayAID();
        }
        return tradeAcct.getDisplayAID();
    }

    /**
     * 取得券商短名稱與帳號
     */
    public static String getBrokerShortName(TradeAccount tradeAcct) {
        // Unlike getBrokerDisplayName this ignores the build type: any broker with a short name
        // gets it prefixed, separated by one space.
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        Broker broker = config.brokers.findBroker(tradeAcct.getTSID());
        if (broker != null && !DjHelper.isNullOrEmpty(broker.shortName)) {
            return String.format("%s %s", broker.shortName, tradeAcct.getDisplayAID());
        } else {
            return tradeAcct.getDisplayAID();
        }
    }

    /**
     * Return the mapping of trade type to {@link Exchange}.
     * @param type  {@link ProductType}
     * @return  {@link Exchange}
     */
    public static Exchange getMarketOfType(ProductType type) {
        // Oversea, None and any other type have no single exchange and return null, so callers
        // need to handle null.
        switch (type) {
            case Stock:
                return Exchange.TW;
            case EmgStock:
                return Exchange.TE;
            case Future:
            case FutureM:
            case Option:
            case OptionM:
                return Exchange.TF;
            default:
                return null;
        }
    }

    /**
     * For DataAgent supported to get quote data
     *
     * @return "TW,TE" etc.
     */
    public static String getMarketCodes(ProductType type) {
        // The list order puts the type's main exchange first: Stock yields TW then TE, EmgStock TE
        // then TW, and every futures and options variant TF alone; oversea and None leave the list
        // empty and return "".
        List<Exchange> marketCodes = new ArrayList<>();
        switch (type) {
            case Stock:
                marketCodes.add(Exchange.TW);
                marketCodes.add(Exchange.TE);
                break;
            case EmgStock:
                marketCodes.add(Exchange.TE);
                marketCodes.add(Exchange.TW);
                break;
            case Future:
            case FutureM:
            case Option:
            case OptionM:
                marketCodes.add(Exchange.TF);
                break;
        }
        String s = "";
        // Codes are joined with a comma only between items, so there is no trailing separator: two
        // items give "A,B" and one gives "A".
        Iterator<Exchange> iterator = marketCodes.iterator();
        while (iterator.hasNext()) {
            Exchange market = iterator.next();
            s += market.getCode();
            if (iterator.hasNext()) {
                s += ",";
            }
        }
        return s;
    }

    /**
     * Returns null for null input. Each code is mapped through Exchange.fromValue, and any result
     * it returns for an unmapped code is added to the list as is.
     */
    public static List<Exchange> toMarketList(List<Integer> codes) {
        if (codes == null) {
            return null;
        }
        // The output keeps the input order and size, one entry per code.
        List<Exchange> list = new ArrayList<>();
        for (Integer code : codes) {
            list.add(Exchange.fromValue(code));
        }
        return list;
    }

    /**
     * 從brokerId獲取券商欄位文字
     */
    public static String getBrokerText(String brokerId, String name, String defaultName){
        // defaultName is returned when the cache or broker list is missing, the broker ID is
        // empty, or no broker matches; a matching broker's password rule, trimmed, replaces it.
        String str = defaultName;
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (config != null && config.brokers != null && !DjHelper.isNullOrEmpty(brokerId)) {
            Broker broker = config.brokers.findBroker(brokerId);
            if (broker != null){
                // A broker without this password rule gives null, which would throw on trim.
                str = (broker.getPasswordRule(name)).trim();
            }
        }
        return str;
    }

    /**
     * 取得指定帳號的券商資訊(TSID)
     *
     * @param account 交易帳號
     * @param name 取指定券商的哪個欄位
     * @param defaultName 預設值
     * @return 券商欄位文字
     */
    public static String getBrokerTextByAccount(TradeAccount account, String name, String defaultName) {
        // The broker is found through the account's TSID and its order text looked up by field
        // name and account type; once a broker matches, its result is returned as is, so the
        // default applies only when no broker is found.
        String str = defaultName;
        if (account == null)
            return str;
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (config != null && config.brokers != null && !DjHelper.isNullOrEmpty(account.getTSID())) {
            Broker broker = config.brokers.findBroker(account.getTSID());
            if (broker != null) {
                str = broker.getOrderText(name, account.getAccType());
            }
        }
        return str;
    }

    /**
     * 取得指定帳號的券商替代資訊(TSID)
     *
     * @param account 交易帳號
     * @param name 取指定券商的哪個欄位
     * @param defaultName 預設值
     * @return 券商欄位替代文字
     */
    public static String getBrokerAltText(TradeAccount account, String name, String defaultName) {
        // Same lookup as getBrokerTextByAccount, but reads the broker's warning-holding text for
        // the field.
        String str = defaultName;
        if (account == null)
            return str;
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (config != null && config.brokers != null && !DjHelper.isNullOrEmpty(account.getTSID())) {
            Broker broker = config.brokers.findBroker(account.getTSID());
            if (broker != null) {
                str = broker.getWarningHoldingText(name, account.getAccType());
            }
        }
        return str;
    }

    /**
     * 有Alt用Alt, 沒有Alt就直接return本來name
     */
    public static String resolveBrokerName(String brokerId, String name) {
        String newName = name;
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
        if (config != null && config.brokers != null && !DjHelper.isNullOrEmpty(brokerId)) {
            Broker broker = config.brokers.findBroker(brokerId);
            // The alternate name is used only when non-empty; otherwise the given name is returned
            // unchanged, as it is when no config or broker is available.
            if (broker != null && !DjHelper.isNullOrEmpty(broker.getCurrencyName(name))) {
                newName = broker.getCurrencyName(name);
            }
        }
        return newName;
    }

    /**
     * 從商品代碼組出商品
     */
    public static SymbolQuery buildQuoteInfoFromCode(String symbolId, String listID) {
        // The full symbol ID serves as both code and name, and its part before the last '.' as the
        // ID, so "1234.TW" gives ID "1234" with code and name "1234.TW". Passing symbolId as
        // tradeId too means an empty symbolId yields an empty ID.
        SymbolQuery info = new SymbolQuery();
        String code = symbolId;
        String prefix = TradeUtil.getParentCode(symbolId, symbolId);
        SymbolInfo baseSymbolInfo = new SimpleSymbolInfo(prefix, code, code); // ID, code, Name
        info.symbolBaseInfo = baseSymbolInfo;
        info.listID = listID;
        return info;
    }

    /**
     * 取出代碼中最後一個'.'之前的部分; symbolId為空時改用tradeId
     */
    public static String getParentCode(String symbolId, String tradeId) {
        // Only the last '.' is cut, so "A.B.C" gives "A.B"; text without a dot is returned whole.
        // tradeId is used only when symbolId is null or empty.
        String code = tradeId;
        String prefix;
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            final int index = symbolId.lastIndexOf('.');
            if (index != -1) {
                prefix = symbolId.substring(0, index);
            } else {
                prefix = symbolId;
            }
        } else {
            final int index = code.lastIndexOf('.');
            if (index != -1) {
                prefix = code.substring(0, index);
            } else {
                prefix = code;
            }
        }
        return prefix;
    }

    /**
     * 如果b不是空的就return b, 否則return a
     */
    public static String firstNonEmpty(String a, String b) {
        // The second argument wins: firstNonEmpty("x", "y") gives "y", firstNonEmpty("x", "")
        // gives "x", and a null or empty a is returned as is when b is empty too.
        return (!DjHelper.isNullOrEmpty(b) ? b : a);
    }

    /**
     * 決定要顯示symbol自己的fullName, 還是顯示外盤fuName
     */
    public static String resolveDisplayName(String symbolName,
                                            String fuName,
                                            String backupName,
                                            MarketType quote,
                                            int rank,
                                            Exchange detail) {
        // 特殊商品或美股優先顯示fuName
        boolean isSpecialSymbol = QuoteFormatUtil.isSpecialStockCode(quote, rank);
        // fuName is preferred for special stock codes or the US exchange, but only when non-empty;
        // otherwise symbolName is returned, or backupName when symbolName is empty.
        boolean needFuName = isSpecialSymbol || (detail != null && detail.equals(Exchange.US));
        if (needFuName && !DjHelper.isNullOrEmpty(fuName)) {
            return fuName;
        }
        return firstNonEmpty(backupName, symbolName);
    }

    /**
     * 決定要顯示symbol自己的fullName, 還是顯示外盤fuName
     */
    public static String resolveDisplayNameWithSymbol(String symbolName,
                                                      String fuName,
                                                      String backupName,
                                                      MarketType quote,
                                                      int rank,
                                                      Exchange detail,
                                                      SymbolInfo si) {
        // Same rule as resolveDisplayName with one more fallback: after symbolName, the
        // SymbolInfo's own name is tried before backupName, which may itself be empty or null.
        boolean isSpecialSymbol = QuoteFormatUtil.isSpecialStockCode(quote, rank);
        boolean needFuName = isSpecialSymbol || (detail != null && detail.equals(Exchange.US));
        if (needFuName && !DjHelper.isNullOrEmpty(fuName)) {
            return fuName;
        }
        if (!DjHelper.isNullOrEmpty(symbolName)) {
            return symbolName;
        }
        if (si != null && !DjHelper.isNullOrEmpty(si.getSymbolName())) {
            return si.getSymbolName();
        }
        return backupName;
    }

    /**
     * 由{@link SymbolInfo}組出 {@link SymbolQuery}
     */
    public static SymbolQuery buildQuoteInfoFromSymbol(String symbolId,
                                                      SymbolInfo symbolBaseInfo,
                                                      String listID) {
        // Only base info and list ID are set; lot size, trade ID and the other query fields keep
        // whatever the SymbolQuery constructor gives them.
        SymbolQuery info = new SymbolQuery();
        info.symbolBaseInfo = symbolBaseInfo;
        info.listID = listID;
        return info;
    }

    /**
     * 從symbolId, stockDetail組出QuoteInfo
     */
    public static SymbolQuery buildQuoteInfo(String symbolId, StockDetail stockDetail, String listID) {
        SymbolQuery info = new SymbolQuery();
        // A null detail returns a new SymbolQuery with neither base info nor list ID set.
        // Otherwise the detail is converted through SymbolUtils, and its display ID, name, market
        // type, sub-type, state and exchange ID fill the TradeSymbolInfo.
        if (stockDetail != null) {
            com.garnebex.djcoretrade.symbol.SymbolInfo cSymbolInfo = SymbolUtils.toSymbolInfo(symbolId, stockDetail);
            TradeSymbolInfo baseSymbolInfo
                    = new TradeSymbolInfo(
                            cSymbolInfo.getSymbolID(),    // symbolId
                            cSymbolInfo.getDispID(),      // code
                            cSymbolInfo.getDispName(),    // name
                            cSymbolInfo.getST(),          // status
                            cSymbolInfo.getSST(),         // subStatus
                            cSymbolInfo.getState(),       // state
                            cSymbolInfo.getExchID());     // exchangeId
            info.symbolBaseInfo = baseSymbolInfo;
            info.listID = listID;
        }

        return info;
    }

    /**
     * 第一個param是商品資訊, 第二個是外盤交易資訊.
     * 有外盤交易代號時把交易資訊的欄位帶到SymbolQuery
     */
    public static SymbolQuery buildQuoteInfoWithTrade(SymbolInfo baseInfo,
                                                     OverseaItem tradable,
                                                     String listID) {

        // 外盤商品, 可能有外盤交易代號
        if (tradable != null && !DjHelper.isNullOrEmpty(tradable.tradeId)) {
            // There are three cases. An oversea item with a trade ID builds the query from the
            // item. No item at all builds it from the base info alone. An item without a trade ID
            // is handled as a plain code, so only its symbol ID and the list ID are used and the
            // base info is dropped.
            return buildQuoteInfoFromTrade(baseInfo, tradable, listID);
        }
        // 其他，沒有外盤交易代號
        else if (tradable == null) {
            return buildQuoteInfoFromTrade(baseInfo, null, listID);
        } else {
            return buildQuoteInfoFromCode(tradable.xqId, listID);
        }
    }

    /**
     * see: {@link #buildQuoteInfoWithTrade(SymbolInfo, OverseaItem, String)}
     */
    public static SymbolQuery buildQuoteInfoFromTrade(SymbolInfo symbolBaseInfo,
                                                     OverseaItem tradable,
                                                     String listID) {
        SymbolQuery info = new SymbolQuery();
        info.symbolBaseInfo = symbolBaseInfo;

        // Market type, sub-type and exchange ID come from the oversea item when present, otherwise
        // from the base info; with neither they stay at ST_NONE, 0 and 0.
        int status  = MarketType.ST_NONE.getVersionCode();
        int subStatus = 0;
        int exchId = 0;
        if (tradable != null) {
            status = tradable.st;
            subStatus = tradable.sst;
            exchId = tradable.exchId;
        } else {
            if (symbolBaseInfo != null) {
                status = symbolBaseInfo.getMarketType();
                subStatus = symbolBaseInfo.getSubType();
                exchId = symbolBaseInfo.getExchangeID();
            }
        }

        if (tradable != null) {
            // The display ID is the item's symbol ID cut at its last '.', or the trade ID when the
            // symbol ID is empty. The name follows resolveDisplayNameWithSymbol with the item's
            // name, its nameC as the fuName and the display ID as last resort. Lot size, previous
            // close, trade ID and currency also come from the item.
            String symbolId = tradable.xqId;
            String tradeId = tradable.tradeId;
            String parentSymbolId = TradeUtil.getParentCode(symbolId, tradeId);
            TradeSymbolInfo symbolInfo = new TradeSymbolInfo(
                symbolId,       // symbolId
                parentSymbolId, // disp id
                TradeUtil.resolveDisplayNameWithSymbol(tradable.name, tradable.nameC, parentSymbolId,
                    MarketType.fromValue(status), subStatus, Exchange.fromValue(exchId), symbolBaseInfo),
                status,
                subStatus,      // subStatus
                0,              // state
                exchId);      // exchId

            // getLotSize with Oversea starts from "1" and takes the item's lotSize text only when
            // it is a positive whole number.
            info.lotSize = TradeUtil.getLotSize(ProductType.Oversea, tradable);
            info.symbolBaseInfo = symbolInfo;
            info.listID = listID;
            info.preClose = tradable.preClose;
            info.tradeID = tradable.tradeId;
            info.currencyCode = tradable.currencyCode;
        } else if (symbolBaseInfo != null && symbolBaseInfo.getDetail() != null) {
            // Without an item, the base info's detail supplies the trade ID and names, and its
            // getFlags value is stored as the lot size text. If the detail is null too, the query
            // keeps only the raw base info set at the top.
            String tradeId = symbolBaseInfo.getDetail().getTradeId();
            String symbolId = TradeUtil.getParentCode(symbolBaseInfo.getSymbolId(), tradeId);
            TradeSymbolInfo symbolInfo = new TradeSymbolInfo(
                symbolBaseInfo.getSymbolId(),   // symbolId
                symbolId,   // disp id
                TradeUtil.resolveDisplayNameWithSymbol(symbolBaseInfo.getDetail().getName(), symbolBaseInfo.getDetail().getPrimaryName(), symbolId,
                    MarketType.fromValue(status), subStatus, Exchange.fromValue(exchId), symbolBaseInfo),
                status,
                subStatus,      // subStatus
                0,              // state
                exchId);      // exchId
            info.symbolBaseInfo = symbolInfo;
            info.listID = listID;
            info.lotSize = String.valueOf(symbolBaseInfo.getDetail().getFlags());
            info.tradeID = tradeId;
        }
        return info;
    }

    public static TradeParams createTradeParams() {
        return new TradeParams();
    }

    public static TradeParams createTradeParamsWithMode(TradeParams.TradeMode mTradeMode) {
        // The mode is assigned straight onto the freshly built params; everything else keeps the
        // TradeParams defaults.
        TradeParams params = createTradeParams();
        params.mTradeMode = mTradeMode;
        return params;
    }

    /**
     * 找到類別內的市場
     */
    public static ExchangeCodeType findOverseaArea(String brokerID,
                                                   com.garnebex.djcoretrade.data.order.ProductType proType) {
        // Returns the first oversea area of the broker whose product-type list holds this product
        // type's code; an empty broker ID, an unknown broker or a missing area list give null.
        if (!DjHelper.isNullOrEmpty(brokerID)) {
            BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();
            Broker broker = config.brokers.findBroker(brokerID);
            if (broker != null && broker.overseaSetting != null && broker.overseaSetting.areaList != null) {
                for (ExchangeCodeType type : broker.overseaSetting.areaList) {
                    for (Integer code : type.ttList) {
                        if (code == proType.getVersionCode()) {
                            return type;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean isTradeableHolding(TradeAccount tradeAccount) {
        // A holding counts as tradeable when TradeDefaults reports the account's broker as
        // enabled; the holdings themselves are not inspected.
        return TradeDefaults.isBrokerEnabled(tradeAccount);
    }

    /**
     * 是否是台期小台
     */
    public static boolean isFutureMiniSymbol(StockDetail stockDetail) {
        // A null detail gives false; otherwise the market type's code and the sub-symbol type go
        // through isTwFutureMini.
        if (stockDetail != null) {
            int quote = stockDetail.getMarketType().getVersionCode();
            return isTwFutureMini(quote, stockDetail.getSubSymbolType());
        }

        return false;
    }

    /**
     * 如果quote & rank組合是台期小台
     */
    public static boolean isTwFutureMini(int quote, int rank) {
        return quote == MarketType.TW_FUTURE.getVersionCode() && rank == 1;
    }

    /**
     * 是否海外類別
     */
    public static boolean isOverseaType(com.garnebex.djcoretrade.data.order.ProductType type) {
        // Exactly five oversea sub-types count: SUB_HK, SUB_US, SUB_JP, SUB_SHHK and SUB_SZHK; any
        // other value, null included, gives false.
        return type == com.garnebex.djcoretrade.data.order.ProductType.SUB_HK
            || type == com.garnebex.djcoretrade.data.order.ProductType.SUB_US
            || type == com.garnebex.djcoretrade.data.order.ProductType.SUB_JP
            || type == com.garnebex.djcoretrade.data.order.ProductType.SUB_SHHK
            || type == com.garnebex.djcoretrade.data.order.ProductType.SUB_SZHK;
    }

    /**
     * 對obj做類型轉換, obj為null時Integer/Double回傳對應的無效值
     */
    @SuppressWarnings("unchecked")
    public static <T> T castOrDefault(Object obj, Class<T> cls) {
        // A null request for Integer or Double gets DataConstants' invalid values instead of null,
        // and other classes get null. The cast to T is unchecked and erased, so an object of the
        // wrong type is not caught here but fails where the caller uses it as T.
        if (obj == null) {
            if (cls == Integer.class) {
                return (T) DataConstants.INT_INVALID;
            }
            if (cls == Double.class) {
                return (T) DataConstants.INVALID_VALUE;
            }

            return null;
        }

        return (T) obj;
    }

    /**
     * 取得數量單位文字
     */
    public static String getTradeUnit(Context context, TradeAccount account,
                                      ProductType paType, com.garnebex.djcoretrade.data.order.ProductType productType,
                                      String qty, SymbolInfo baseInfo) {
        String unit = "";
        // A null account or product type gives "". For Stock accounts, normal, after-hours and
        // emerging orders use stock_unit for whole lots, but with base info present a quantity
        // that isn't a multiple of 1000 switches to getUnitText: "1500" takes the unit text while
        // "2000" takes stock_unit. Odd-lot stock orders and Sub accounts share odd_unit, Future
        // accounts use ftropt_unit, and other stock product types stay empty.
        if ((account != null) && (productType != null)) {
            if (account.getAccType() == AccountType.Stock) {
                if (productType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                    || productType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                    || productType == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
                    if (baseInfo != null && isOddQtyLot(qty)) {
                        unit = getUnitText(context, paType, baseInfo.getMarketType(), baseInfo.getSubType());
                    } else {
                        unit = ThemeManager.getInstance().getUIText(
                            ResourceIds.StringRes.stock_unit);
                    }
                } else if (productType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                    unit = ThemeManager.getInstance().getUIText(
                        ResourceIds.StringRes.odd_unit);
                }
            } else if (account.getAccType() == AccountType.Future) {
                unit = ThemeManager.getInstance().getUIText(
                    ResourceIds.StringRes.ftropt_unit);
            } else if (account.getAccType() == AccountType.Sub) {
                unit = ThemeManager.getInstance().getUIText(
                    ResourceIds.StringRes.odd_unit);
            }
        }
        return unit;
    }

    public static boolean isOddQtyLot(String qty) {
        boolean lotRet = false;
        // Only positive whole numbers are tested: "1500" leaves 500 after % 1000 and counts as
        // odd, "3000" does not, and "0" or non-numbers give false.
        if (isPositiveNumber(qty)) {
            int iqty = Integer.parseInt(qty);
            if (iqty % 1000 != 0) {
                lotRet = true;
            }
        }
        return lotRet;
    }

    public static boolean isEmgGoldStock(ProductType pa, int quote, int rank) {
        // All three must hold, including the exact rank 602; getUnitTextByType repeats the market
        // and rank test but keys on the order product type STK_EMG instead.
        return pa == ProductType.EmgStock
            && quote == MarketType.TW_EMGSTOCK.getVersionCode()
            && rank == 602;
    }
    
    public static String getUnitText(Context context, ProductType pa, int quote, int rank) {
    	// The gold-unit text is returned only in the isEmgGoldStock case; everything else gets the
    	// general unit text.
    	if(isEmgGoldStock(pa, quote, rank))
    		return ThemeManager.getInstance().getUIText(
                    ResourceIds.StringRes.string_GEN_GldUnit);
    	return ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_unit);
    }
    
    public static String getUnitTextByType(Context context, com.garnebex.djcoretrade.data.order.ProductType proType, int quote, int rank) {
    	if(proType == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG && quote == MarketType.TW_EMGSTOCK.getVersionCode() && rank == 602)
    		return ThemeManager.getInstance().getUIText(
                    ResourceIds.StringRes.string_GEN_GldUnit);
    	return ThemeManager.getInstance().getUIText(ResourceIds.StringRes.string_unit);
    }

    public static String getHoldingModelId(TradeAccount acct, SummaryMode mode) {
        // An account with no holding filter gives null. Futures accounts pass the requested
        // summary mode; all others pass null, which getModelId handles like any non-Sum mode and
        // so picks the detail model ID.
        FilterAccount filter = BrokerFilters.findAccountFilter(BrokerFilters.FilterType.Holding, acct);
        if (filter != null) {
            if (acct.getAccType() == AccountType.Future) {
                return getModelId(filter, mode);
            } else {
                return getModelId(filter, (SummaryMode) null);
            }
        }
        return null;
    }

    public static String getModelId(FilterAccount modelGroup, SummaryMode mode) {
        String modelId = "";
        if (modelGroup == null) {
            return modelId;
        }

        // If neither summary nor detail ID is configured, the first model list entry is used, or
        // "" when the list is null or empty. Otherwise Sum picks the summary ID, and any other
        // mode, null included, picks the detail ID even when that one is empty and the summary ID
        // is set.
        if (DjHelper.isNullOrEmpty(modelGroup.summaryModelID) && DjHelper.isNullOrEmpty(modelGroup.detailModelID)) {
            modelId = (modelGroup.modelList != null && modelGroup.modelList.size() > 0)
                ? modelGroup.modelList.get(0).modelID : "";
        } else {
            modelId = ((mode == SummaryMode.Sum) ? modelGroup.summaryModelID : modelGroup.detailModelID);
        }
        return modelId;
    }

    public static String getModelIdByType(BrokerFilters.FilterType type, TradeAccount accountFilter, SummaryMode summaryMode) {
        // The filter found may be null, in which case getModelId returns "".
        return getModelId(BrokerFilters.findAccountFilter(type, accountFilter), summaryMode);
    }

    public static String getModelIdByAccount(BrokerFilters.FilterType type, AccountType accountFilter, SummaryMode summaryMode, String brokerId) {
        // Same as getModelIdByType, but the filter is found by account type and broker ID rather
        // than by an account object.
        return getModelId(BrokerFilters.findAccountFilterByBroker(type, accountFilter, brokerId), summaryMode);
    }

    public static String getOrderModelId(TradeAccount acct) {
        FilterAccount filter = BrokerFilters.findAccountFilter(BrokerFilters.FilterType.Order, acct);
        // Orders always use the first model list entry; the summary and detail split does not
        // apply here.
        if (filter != null && filter.modelList != null && filter.modelList.size() > 0) {
            return filter.modelList.get(0).modelID;
        }
        return "";
    }

    /**
     * 找出自定義的"symbol filter"條件代碼
     */
    public static String getCustomSymbolFilter(TradeAccount account, BrokerFilters.FilterType type) {
        // Only the first model's customUIFilter is read, split into entries on '#'. For example
        // "a:{Other}#b:{filtersymbol}" returns "b", because the match ignores case. No match,
        // empty filter text, a missing filter or null arguments all give null.
        if (account != null && type != null) {
            FilterAccount filter = BrokerFilters.findAccountFilter(type, account);
            if (filter != null && filter.modelList != null && filter.modelList.size() != 0) {
                FilterAccount.FilterModel model = filter.modelList.get(0);
                if (DjHelper.isNullOrEmpty(model.customUIFilter)) {
                    return null;
                }
                final String objectModels[] = model.customUIFilter.split("#");
                for (String str : objectModels) {
                    if (!DjHelper.isNullOrEmpty(str)) {
                        // 以':'分隔, 第二段為{FilterSymbol}時回傳第一段
                        final String[] parts = str.split(":");
                        if (parts.length > 1 && parts[1].equalsIgnoreCase("{FilterSymbol}")) {
                            return parts[0];
                        }
                    }
                }
            }
        }

        return null;
    }

    public static boolean isSameMap(HashMap<String, String> oldMap, HashMap<String, String> map) {
        // Size is compared first, so extra keys in the new map are caught; then every old key must
        // be present with an equal string. A key mapped to null in the new map counts as missing
        // and gives false.
        if (oldMap.size() != map.size()) {
            return false;
        }
        for (Map.Entry<String, String> oldEntry : oldMap.entrySet()) {
            String key = oldEntry.getKey();
            String value = oldEntry.getValue();
            Object newValue = map.get(key);
            if (newValue == null) {
                return false;
            } else if ((value.compareTo((String) newValue)) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 依原字串的小數位數格式化
     */
    public static String formatDecimal(String number) {
        // Fraction digits are counted after the last '.', so "1234.50" keeps exactly two and
        // formats as "1,234.50" in a locale grouping with commas. Without a dot the NumberFormat
        // defaults apply, so "1234" gives "1,234". BigDecimal parses the text exactly, so no
        // digits are lost before formatting.
        int count = number.lastIndexOf('.');
        if (count != -1) {
            count = number.length() - count - 1;
        }

        NumberFormat f = NumberFormat.getInstance();
        if (count != -1) {
            f.setMinimumFractionDigits(count);
            f.setMaximumFractionDigits(count);
        }

        return f.format(new BigDecimal(number));
    }

    /**
     * calculate paired leg spread price:
     * 同方向相加, 不同方向為 oppo - base
     */
    public static String calcSpread(final QuoteFields base, final OrderSide baseType,
                                   final QuoteFields oppo, final OrderSide oppoType) {
        // Both legs must be given and each side must be B or S; anything else returns "".
        if (base != null && oppo != null && (baseType == OrderSide.B || baseType == OrderSide.S)
            && (oppoType == OrderSide.B || oppoType == OrderSide.S)) {
            double basePrice = 0.0;
            double oppoPrice = 0.0;

            if (!QuoteFormatUtil.isBlankValue(base.mPriceValue)) {
                basePrice = Double.parseDouble(base.mPriceValue);
            }
            if (!QuoteFormatUtil.isBlankValue(oppo.mPriceValue)) {
                oppoPrice = Double.parseDouble(oppo.mPriceValue);
            }
            // 沒有成交價時改用昨收
            if (basePrice == 0.0 && !QuoteFormatUtil.isBlankValue(base.mPreClose)) {
                // The previous close also replaces a last price that parsed to exactly 0. If
                // either leg is still 0 afterwards there is no spread and "" comes back.
                basePrice = Double.parseDouble(base.mPreClose);
            }
            if (oppoPrice == 0.0 && !QuoteFormatUtil.isBlankValue(oppo.mPreClose)) {
                oppoPrice = Double.parseDouble(oppo.mPreClose);
            }

            if (basePrice != 0.0 && oppoPrice != 0.0) {
                // Going through String.valueOf into BigDecimal keeps the sum exact in decimal, so
                // 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004.
                BigDecimal price1 = new BigDecimal(String.valueOf(basePrice));
                BigDecimal price2 = new BigDecimal(String.valueOf(oppoPrice));
                double result = 0.0;
                // Same sides add and opposite sides give oppo minus base: base B at 100.5 with
                // oppo S at 102 gives "1.5", while two B legs give "202.5".
                if (baseType == oppoType) {
                    result = price1.add(price2).doubleValue();
                } else {
                    result = price2.subtract(price1).doubleValue();
                }
                return Double.toString(result);
            }
        }
        return "";
    }

    public static boolean hasTradeableHolding() {
        // The current login is checked first, then every login, which can include the current one
        // again, until one account with a tradeable holding is found.
        LoginInfo login = AccountService.getInstance().getCurrentLogin();
        if (hasTradeableHoldingInMarket(login)) {
            return true;
        }

        for (LoginInfo info : AccountService.getInstance().getAllLogins()) {
            if (hasTradeableHoldingInMarket(info)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasTradeableHoldingInMarket(LoginInfo info) {
        UserAccountData data = AccountService.getInstance().getAccountData(info);

        // Null data or a null or empty account list give false; the first account whose broker is
        // enabled gives true.
        if (data != null && data.getAccounts() != null && !data.getAccounts().isEmpty()) {
            Iterator<TradeAccount> iterator = data.getAccounts().iterator();
            while (iterator.hasNext()) {
                TradeAccount account = iterator.next();
                if (isTradeableHolding(account)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 前端金額範圍轉換
     */
    public static String formatAmount(double origAmount) {
        double amount = origAmount;

        // Below 10,000 the plain double text is returned: 9999.5 gives "9999.5" and 500 gives
        // "500.0". From 10,000 the amount is divided by 10,000 and rounded with "%.0f", so 123456
        // gives "12" plus the ten-thousand text. From 100,000,000 it is divided by that, so
        // 250,000,000 gives "3" plus the hundred-million text, as 2.5 rounds half up. Negative
        // amounts fall in the first branch.
        if (amount < 10000.0) {
            return String.valueOf(amount);

        } else if (amount < 100000000.0) {
            amount /= 10000.0;
            return String.format("%.0f", amount) + ThemeManager.getInstance().getUIText(
                ResourceIds.StringRes.string_UNI_TenThousand);

        } else if (amount >= 100000000.0) {
            amount /= 100000000.0;
            return String.format("%.0f", amount) + ThemeManager.getInstance().getUIText(
                ResourceIds.StringRes.string_UNI_HundredMillion);
        }

        // Reached only when no comparison holds, which happens for NaN.
        return String.valueOf(amount);
    }

    /**
     * 檢查是否是零股類別
     */
    public static boolean isOddType(
        com.garnebex.djcoretrade.data.order.ProductType productType) {

        // Only STK_ODD and STK_QUOTE_ODD count as odd lots; STK_EMG_ODD does not.
        return productType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD
            || productType == com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD;
    }

    /**
     * 如果是顯示零股就回傳零股值, 否則回傳一般值
     */
    public static String getPriceOrOdd(QuoteFields quoteFields, boolean showOddName) {
        // A null QuoteFields gives an empty string; the flag picks the intraday odd-lot price
        // field instead of the regular one.
        if (quoteFields != null) {
            if (!showOddName) {
                return quoteFields.mPriceValue;
            } else {
                return quoteFields.mOddIntradayPriceValue;
            }
        } else {
            return "";
        }
    }

    /**
     * 如果是顯示零股就回傳零股值, 否則回傳一般值
     */
    public static String getPreCloseOrOdd(QuoteFields quoteFields, boolean showOddName) {
        if (quoteFields != null) {
            if (!showOddName) {
                return quoteFields.mPreClose;
            } else {
                return quoteFields.mOddPreCloseValue;
            }
        } else {
            return "";
        }
    }

    /**
     * 如果是顯示零股就回傳零股值, 否則回傳一般值
     */
    public static String getUpLimitOrOdd(QuoteFields quoteFields, boolean showOddName) {
        if (quoteFields != null) {
            if (!showOddName) {
                return quoteFields.mUpLimit;
            } else {
                return quoteFields.mOddUpLimitValue;
            }
        } else {
            return "";
        }
    }

    /**
     * 如果是顯示零股就回傳零股值, 否則回傳一般值
     */
    public static String getDownLimitOrOdd(QuoteFields quoteFields, boolean showOddName) {
        if (quoteFields != null) {
            if (!showOddName) {
                return quoteFields.mDownLimit;
            } else {
                return quoteFields.mOddDownLimitValue;
            }
        } else {
            return "";
        }
    }

    /**
     * 如果是顯示零股就回傳零股值, 否則回傳一般值
     */
    public static SettleState getSettleOrOdd(QuoteFields quoteFields, boolean showOddName) {
        // Unlike the four string getters above, a null QuoteFields gives null here.
        if (quoteFields != null) {
            if (!showOddName) {
                return quoteFields.mSettle;
            } else {
                return quoteFields.mOddSettlement;
            }
        } else {
            return null;
        }
    }

    /**
     * 找出適合委託單判斷用對的價格
     */
    public static String getOrderPrice(com.garnebex.djcoretrade.data.order.ProductType productType,
                                       PriceType priceType,
                                       OrderSide bsType,
                                       QuoteFields quoteFields,
                                       String priceStr) {

        // The odd flag is derived once and makes every quote lookup below read the odd-lot fields.
        // Exactly one branch runs, chosen first by product type and then by price type; when it
        // finds no usable value the method falls through to null.
        final boolean isOdd = TradeUtil.isOddType(productType);

        // 盤後定價
        if (productType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            // After-hours fixed-price orders ignore the price type and use the last price when
            // numeric, otherwise the previous close. With null quotes this branch finds nothing
            // and no other branch is tried, so null results.
            if (quoteFields != null) {
                String p = TradeUtil.getPriceOrOdd(quoteFields, isOdd);
                return (!TradeUtil.isNumeric(p)) ? TradeUtil.getPreCloseOrOdd(quoteFields, isOdd) : p;
            }
        }

        else if (priceType == PriceType.None || priceType == PriceType.LIMIT) {
            // Limit or unspecified price types return the typed price as is, without checking it
            // is numeric; an empty price gives null.
            if (!priceStr.equals(TradeUtil.DEFAULT_PRICE)) {
                return priceStr;
            }
        }

        else if (quoteFields != null && priceType == PriceType.DOWNLIMIT) {
            String p = TradeUtil.getDownLimitOrOdd(quoteFields, isOdd);
            if (!QuoteFormatUtil.isBlankValue(p)) {
                return p;
            }
        }

        else if (quoteFields != null && priceType == PriceType.UPLIMIT) {
            String p =  TradeUtil.getUpLimitOrOdd(quoteFields, isOdd);
            if (!QuoteFormatUtil.isBlankValue(p)) {
                return p;
            }
        }

        else if (quoteFields != null && priceType == PriceType.REFPRICE) {
            String p =  TradeUtil.getPreCloseOrOdd(quoteFields, isOdd);
            if (!QuoteFormatUtil.isBlankValue(p)) {
                return p;
            }
        }

        else if (quoteFields != null && priceType == PriceType.MARKET) {
            // Market orders map buy to the up limit and sell to the down limit, returned even if
            // blank; any other side uses the previous close when it is not blank.
            if (bsType == OrderSide.B) {
                return TradeUtil.getUpLimitOrOdd(quoteFields, isOdd);
            } else if (bsType == OrderSide.S) {
                return TradeUtil.getDownLimitOrOdd(quoteFields, isOdd);
            } else {
                String p = TradeUtil.getPreCloseOrOdd(quoteFields, isOdd);
                if (!QuoteFormatUtil.isBlankValue(p)) {
                    return p;
                }
            }
        }

        return null;
    }

    public static void fillOrderFields(TradeAccount account,
                                       OrderEntry orderEntry,
                                       NewOrder order) {
        // Copies the entry's fields onto the new order, while the account supplies only the
        // account type. The quantity comes from qtyOriginal, and the entry's payCurrency goes into
        // esCurrency.
        order.accType = account.getAccType();
        order.aid = orderEntry.aid;
        order.tdate = orderEntry.tdate;
        order.tt = orderEntry.tt;
        order.ot = orderEntry.ot;
        order.symbol = orderEntry.symbol;
        order.symbol2 = orderEntry.symbol2;
        order.bs = orderEntry.bs;
        order.bs1 = orderEntry.bs1;
        order.bs2 = orderEntry.bs2;
        order.tradeID = orderEntry.tradeID;
        order.tradeID2 = orderEntry.tradeID2;
        order.qty = orderEntry.qtyOriginal;
        order.pt = orderEntry.pt;
        order.price = orderEntry.price;
        order.cond = orderEntry.cond;
        // A null session becomes "0".
        order.session = (orderEntry.session != null) ? orderEntry.session : "0";

        order.esCurrency = orderEntry.payCurrency;
    }

    /**
     * 用來取得市場的最小單位
     */
    public static String getLotSize(ProductType type, Object lotSizeResult) {
        // Stock and emerging stock start at "1000", every futures and options variant and oversea
        // at "1", anything else at "-1". For non-oversea types a PairLotSizeResult with a positive
        // lotSize1 overrides the start value, so even None can get a size this way. For oversea
        // only an OverseaItem whose lotSize text is a positive number does; an object of the other
        // kind is ignored.
        String s = String.valueOf(INVALID_LOTSIZE);
        boolean isForeign = false;

        switch (type) {
            case Stock:
            case EmgStock:
                s = "1000";
                break;

            case Future:
            case Option:
            case FutureM:
            case OptionM:
                s = "1";
                break;

            case Oversea:
                isForeign = true;
                s = "1";
                break;
        }

        if (!isForeign) {
            if (lotSizeResult != null && lotSizeResult instanceof PairLotSizeResult) {
                PairLotSizeResult lot = (PairLotSizeResult) lotSizeResult;
                if (TradeUtil.isPositive(lot.lotSize1)) {
                    s = String.valueOf(lot.lotSize1);
                }
            }
        } else {
            if (lotSizeResult != null && lotSizeResult instanceof OverseaItem) {
                OverseaItem lot = (OverseaItem) lotSizeResult;
                if (TradeUtil.isPositiveNumber(lot.lotSize)) {
                    s = lot.lotSize;
                }
            }
        }

        return s;
    }

    /**
     * 在限價的情況下看要取第幾個欄位的價錢,
     * 如果抓不到會return 空白, 如果有抓到就return價格.
     */
    public static String getLimitPriceText(TradeAccount acct, QuoteFields quoteFields) {
        if (acct != null && quoteFields != null) {
            // A field ID of -1 means the account has no default field for limit prices; a
            // configured field whose value is blank also gives "".
            int limitId = TradeDefaults.getDefaultPtPriceFieldId(acct, PriceType.LIMIT);
            if (limitId != -1) {
                String text = quoteFields.getFieldValue(limitId);
                if (!QuoteFormatUtil.isBlankValue(text)) {
                    return text;
                }
            }
        }
        return "";
    }

    /**
     * 判斷此委託單是否為興櫃類別
     */
    public static boolean isEmgStockOrder(TradeAccount acct,
                                          ProductType pa,
                                          com.garnebex.djcoretrade.data.order.ProductType proType) {
        return (getEffectiveType(acct, pa, proType) == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG);
    }

    /**
     * 依帳號及是否為興櫃取得實際的交易類別
     */
    public static com.garnebex.djcoretrade.data.order.ProductType getEffectiveType(TradeAccount acct,
                                                  ProductType pa,
                                                  com.garnebex.djcoretrade.data.order.ProductType proType) {
        // The flag is "1" only when the price-area type is EmgStock and the order type is STK_EMG.
        // TradeDefaults maps the account and flag to a type tag, which is parsed back into a
        // product type, or None when no tag comes back. isEmgStockOrder compares this result with
        // STK_EMG.
        boolean isEmg = ((pa != null) && (proType != null)) &&
            (pa == ProductType.EmgStock) &&
            (proType == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG);
        String ttTag = TradeDefaults.getEmgTTType(acct, isEmg ? "1" : "0");
        if (!DjHelper.isNullOrEmpty(ttTag)) {
            return com.garnebex.djcoretrade.data.order.ProductType.fromString(ttTag);
        }
        return com.garnebex.djcoretrade.data.order.ProductType.None;
    }

    /**
     * 判斷帳號的券商是否為SysTrade或SysCampus
     */
    public static boolean isCertRelated(TradeAccount acct) {
        // Null accounts give false.
        return acct != null
            && (DjHelper.isSysTrade(acct.getTSID()) || DjHelper.isSysCampus(acct.getTSID()));
    }

    /**
     * 判斷兩個帳號是否為同一券商的同一帳號.
     */
    public static boolean isSameBroker(TradeAccount infoA, TradeAccount infoB) {
        // TSIDs are compared ignoring case before the accounts themselves are compared; a null on
        // either side gives false.
        if (infoA != null && infoB != null && infoA.getTSID().equalsIgnoreCase(infoB.getTSID())) {
            return infoA.isSameAccount(infoB);
        }
        return false;
    }

    /**
     * 回傳是否不是0跟負的
     */
    public static boolean isPositive(int qty) {
        // True for 1 and above; zero and every negative value give false.
        return (qty != 0) && (qty > 0);
    }

    /**
     * 回傳是否是負1
     */
    public static boolean isInvalid(int qty) {
        // Only -1, the shared invalid marker, matches; other negative values do not.
        return qty == -1;
    }

    /**
     * 是否開啟設定
     */
    public static boolean isTradeSettingEnabled() {
        // The static AppConfig flag is read on every call, so a later change to it shows up at
        // once.
        return AppConfig.mEnableTradeSetting;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        // Always true while isFeatureDisabled returns false.
        return !isFeatureDisabled();
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * 是否為一般股票類別
     */
    public static boolean isStockNormal(
        com.garnebex.djcoretrade.data.order.ProductType type) {
        return type == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
    }

    /**
     * 有商品代碼就回傳商品代碼, 否則回傳交易代號
     */
    public static String getSymbolOrTradeId(SymbolQuery info) {
        if (info != null) {
            // A null query gives null; a non-empty symbol ID wins, otherwise the trade ID is
            // returned, which may itself be null.
            return info.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(info.symbolBaseInfo.getSymbolId())
                ? info.symbolBaseInfo.getSymbolId() : info.tradeID;
        }
        return null;
    }

    public static String getSubmitCodeA(String account) {
        // A non-empty account for which TradeSystem.isXqOrMdj and isSystemTrade are both false
        // gets "600"; null or empty accounts, and accounts of those systems, get "0".
        // getSubmitCodeB and getSubmitCodeC follow the same rule, with each pair's codes differing
        // by 600.
        return (!DjHelper.isNullOrEmpty(account) && !TradeSystem.isXqOrMdj(account) && !TradeSystem.isSystemTrade(account)) ? "600" : "0";
    }

    public static String getSubmitCodeB(String account) {
        return (!DjHelper.isNullOrEmpty(account) && !TradeSystem.isXqOrMdj(account) && !TradeSystem.isSystemTrade(account)) ? "610" : "10";
    }

    public static String getSubmitCodeC(String account) {
        return (!DjHelper.isNullOrEmpty(account) && !TradeSystem.isXqOrMdj(account) && !TradeSystem.isSystemTrade(account)) ? "611" : "11";
    }

}
